/*
 * Guards the creation of a fast chapter. With no playbook open in the editor, it shows a notice
 * and stops; otherwise it hands the work to the current project.
 */
package com.wellarel.fastdraw.actions.playbook;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.Action;

import javax.swing.JOptionPane;

/**
 * NewFastChapterAction adds a new FastChapter via the current project
 */
public class NewFastChapterAction extends Action {

    @Override
    protected void doAction() {
        if (FastDrawGUI.currentPlaybookEditor().getCurrentPlaybook() == null) {
            JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                    "Please select (or create) a playbook first.",
                    "FastDraw", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Project.getCurrent().newFastChapter();
    }

}
