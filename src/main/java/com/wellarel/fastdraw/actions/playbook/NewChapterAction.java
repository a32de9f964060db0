/*
 * Asks for a chapter name and appends a new chapter to the playbook open in the editor. It then
 * refreshes the editor, rebuilds the library and marks the playbook modified.
 */
package com.wellarel.fastdraw.actions.playbook;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;

import javax.swing.JOptionPane;

public class NewChapterAction extends Action {

    @Override
    protected void doAction() {
        final Playbook playbook = FastDrawGUI.currentPlaybookEditor().getCurrentPlaybook();

        if (playbook == null) {
            JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                    "Please select (or create) a playbook first.",
                    "New Chapter", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        String name = (String) JOptionPane.showInputDialog(
                FastDrawGUI.getUI().getFrame(), "Enter Chapter Name:", "New Chapter",
                JOptionPane.PLAIN_MESSAGE, null, null, "");
        // A null name means the dialog was cancelled, so nothing happens. A name that is blank
        // after trimming, such as "   ", gets a warning instead. Names are stored trimmed, so "
        // Offense " becomes "Offense".
        if ((name != null) && (name.trim().length() > 0)) {
            // The chapter receives its parent playbook in its constructor as well as being added
            // to that playbook's list.
            playbook.add(new PlaybookChapter(name.trim(), playbook));
            FastDrawGUI.currentPlaybookEditor().update();
            FastDrawGUI.currentPlaybookLibrary().rebuild();
            playbook.setModified();
        } else if (name != null) {
            JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                    "The chapter name cannot be empty.",
                    "New Chapter", JOptionPane.INFORMATION_MESSAGE);
        }

    }

}
