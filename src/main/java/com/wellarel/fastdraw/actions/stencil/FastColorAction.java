/*
 * Applies a color picked from a recent-colors chooser to every stencil selected in the current
 * frame editor. The stencils are first recorded with the play's restore manager. The play is then
 * marked modified and the editor repainted. A missing editor or an empty selection shows the same
 * notice.
 */
package com.wellarel.fastdraw.actions.stencil;

import com.wellarel.commons.ui.RecentColorChooser;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.JOptionPane;

public class FastColorAction extends Action {

    @Override
    protected void doAction() {
        final FrameEditor cfe = FrameEditor.getCurrent();

        if (cfe == null) {
            JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                    "Please select a stencil.",
                    "FastDraw", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        final Stencil[] stencils = cfe.getSelectedStencils();
        if (stencils.length == 0) {
            JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                    "Please select a stencil.",
                    "FastDraw", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The chooser opens at the first selected stencil's color, or at black when that stencil
        // has none.
        Color initialColor = stencils[0].getColor();
        if (initialColor == null) {
            initialColor = Color.black;
        }

        final Color color = RecentColorChooser.showDialog("FastColors", initialColor);

        if (color == null) {
            return;
        }

        // Recording happens before any setColor call, so the restore manager captures the colors
        // as they were. Doing it after the loop would capture the new colors instead.
        FastDrawGUI.currentPlayEditor().getPlayComponent()
                .getRestoreManager()
                .modifyingStencils(cfe.getFrame(),
                        Arrays.asList(stencils));

        for (Stencil s : stencils) {
            // A color whose getRGB() is 0 (alpha 0 and RGB 0) clears the stencil's color to null
            // instead of being stored.
            s.setColor(color.getRGB() == 0 ? null : color);
        }
        cfe.getFrame().getPlay().setModified();
        cfe.repaint();

    }

}
