/*
 * Appends an empty section to a chapter of the playbook open in the editor. It then marks the
 * playbook modified, refreshes the editor, selects and scrolls to the new section, and rebuilds
 * the library.
 */
package com.wellarel.fastdraw.actions.playbook;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;

import javax.swing.JOptionPane;

public class NewSectionAction extends Action {

    @Override
    protected void doAction() {
        final Playbook playbook = FastDrawGUI.currentPlaybookEditor().getCurrentPlaybook();

        if (playbook == null) {
            JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                    "Please select (or create) a playbook first.",
                    "New Section", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Add a new Section to the end of the selected chapter,
        // or to the last chapter of the playbook if no chapter is
        // selected; and, create a Chapter if necessary.
        PlaybookChapter chapter = FastDrawGUI.currentPlaybookEditor().getCurrentChapter();
        // For the fallback, a playbook with three chapters has size() - 1 = 2, which picks the
        // third chapter. An empty playbook first gets a chapter titled "New Chapter", so a target
        // always exists.
        if (chapter == null) {
            if (playbook.size() > 0) {
                chapter = playbook.get(playbook.size() - 1);
            } else {
                chapter = new PlaybookChapter("New Chapter", playbook);
                playbook.add(chapter);
            }
        }
        // Fast chapters do not take sections. This check applies to whichever chapter was picked,
        // including the last-chapter fallback, and the action stops with a notice.
        if (chapter instanceof FastChapter) {
            JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                    "Cannot add a Section to a FastChapter",
                    "New Section", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        PlaybookSection section = new PlaybookSection(chapter);
        chapter.add(section);
        playbook.setModified();
        // Selection and scrolling come after update(), once the editor has been refreshed with the
        // added section.
        FastDrawGUI.currentPlaybookEditor().update();
        FastDrawGUI.currentPlaybookEditor().getPlaybookComponent().select(section);
        FastDrawGUI.currentPlaybookEditor().scrollTo(section);
        FastDrawGUI.currentPlaybookLibrary().rebuild();
    }
}
