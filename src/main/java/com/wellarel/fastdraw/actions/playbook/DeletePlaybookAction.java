/*
 * Deletes the playbook open in the editor once the user confirms, then clears the editor's
 * playbook and rebuilds the playbook library. With no playbook open, it shows a notice and
 * returns.
 */
package com.wellarel.fastdraw.actions.playbook;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.playbook.Playbook;

import javax.swing.JOptionPane;

public class DeletePlaybookAction extends Action {

    @Override
    protected void doAction() {
        final Playbook playbook = FastDrawGUI.currentPlaybookEditor().getCurrentPlaybook();

        if (playbook == null) {
            JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                    "Please select (or create) a playbook first.",
                    "FastDraw", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // showConfirmDialog returns 0 (YES_OPTION) only for Yes. No, or closing the dialog,
        // returns a nonzero value and leaves everything unchanged.
        if (0 == JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(),
                "<html>Are you sure you want to delete playbook <i>" +
                        playbook.getTitle() + "</i>? (This will not delete any plays from the file.)",
                "FastDraw", JOptionPane.YES_NO_OPTION)) {
            Project.getCurrent().deletePlaybook(playbook);
            // The editor is set to no playbook so it stops showing the deleted one. The library is
            // rebuilt afterwards to reflect the project's remaining playbooks.
            FastDrawGUI.currentPlaybookEditor().setCurrentPlaybook(null);
            FastDrawGUI.currentPlaybookLibrary().rebuild();
        }
    }
}
