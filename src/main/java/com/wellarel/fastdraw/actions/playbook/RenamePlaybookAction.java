/*
 * Renames the playbook open in the editor through an input dialog prefilled with its current
 * title. It then marks the playbook modified and repaints the library and the editor.
 */
package com.wellarel.fastdraw.actions.playbook;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.playbook.Playbook;

import javax.swing.JOptionPane;

public class RenamePlaybookAction extends Action {

    @Override
    protected void doAction() {
        final Playbook playbook = FastDrawGUI.currentPlaybookEditor().getCurrentPlaybook();
        if (playbook == null) {
            JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                    "Please select (or create) a playbook first.",
                    "FastDraw", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        Object newName = JOptionPane.showInputDialog(FastDrawGUI.getUI().getFrame(),
                "Rename Playbook:", "FastDraw", JOptionPane.PLAIN_MESSAGE, null, null,
                playbook.getTitle());
        // Cancel returns null, and a blank entry is ignored without any message, so the title
        // stays unchanged. Otherwise the trimmed text is stored, so " Zone " becomes "Zone". The
        // String cast holds because the dialog offers no selection values.
        if ((newName != null) && (((String) newName).trim().length() > 0)) {
            playbook.setTitle(((String) newName).trim());
            playbook.setModified();
            // Only a repaint is needed here, not a library rebuild.
            FastDrawGUI.currentPlaybookLibrary().repaint();
            FastDrawGUI.currentPlaybookEditor().repaint();
        }

    }

}
