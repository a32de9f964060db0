/*
 * Follows the same color flow as the multi-stencil action but touches only the single selected
 * stencil. It checks the editor and selection, opens the chooser at the stencil's color or black,
 * records the stencil with the restore manager, sets the color, marks the play modified and
 * repaints.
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

public class FastSetAction extends Action {

    @Override
    protected void doAction() {
        final FrameEditor cfe = FrameEditor.getCurrent();

        // A missing frame editor gets the same notice as a missing stencil selection.
        if (cfe == null) {
            JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                    "Please select a stencil.",
                    "FastDraw", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        Stencil stencil = cfe.getSelectedStencil();
        // This acts only on the single selected stencil.
        if (stencil == null) {
            JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                    "Please select a stencil.",
                    "FastDraw", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        Color initialColor = stencil.getColor();
        if (initialColor == null) {
            initialColor = Color.black;
        }

        // The chooser is opened under the same "FastColors" name as the multi-stencil action. A
        // null result means the dialog was dismissed, and the stencil is left untouched.
        Color color = RecentColorChooser.showDialog("FastColors", initialColor);

        if (color == null) {
            return;
        }

        // Record the stencil's current state before it changes, so the edit can be restored.
        FastDrawGUI.currentPlayEditor().getPlayComponent()
                .getRestoreManager()
                .modifyingStencils(cfe.getFrame(), Arrays.asList(stencil));

        // As in the multi-stencil action, a color with getRGB() of 0 is stored as null rather than
        // as a color.
        stencil.setColor(color.getRGB() == 0 ? null : color);
        cfe.getFrame().getPlay().setModified();
        cfe.repaint();
    }

}
