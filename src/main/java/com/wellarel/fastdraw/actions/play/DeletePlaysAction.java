package com.wellarel.fastdraw.actions.play;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;

import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * An action that deletes plays from the project
 */
public class DeletePlaysAction extends Action {
	List<Play> plays;

	boolean prompt;

	public DeletePlaysAction(List<Play> plays, boolean prompt) {
		this.plays = plays;
		this.prompt = prompt;
	}

	@Override
	protected void doAction() {
		// With prompt on, each play gets its own confirmation, and a "No" skips only that play.
		for (Play play : plays) {
			if (prompt) {
				delete(play);
			} else {
				deleteSilently(play);
			}
		}

		// Update the library and the playbook editor
		FastDrawGUI.currentPlayLibrary().updateView();

		// The playbook editor is refreshed only while it is showing.
		if (FastDrawGUI.getUI().isPlaybookEditorShowing()) {
			FastDrawGUI.currentPlaybookEditor().update();
		}
	}

	/*
	 * Static play delete method that prompts first
	 */
	public static boolean delete(Play play) {
		// 0 is the Yes choice of the confirm dialog; No or closing the dialog leaves the play
		// alone.
		if (0 == JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(),
				"<html>Are you sure you want to delete Play <i>" + play.getName() + "</i> from Team <i>"
						+ play.getTeam() + "</i>?", "FastDraw", JOptionPane.YES_NO_OPTION)) {
			deleteSilently(play);

			return true;
		}

		return false;
	}

	/*
	 * Static play delete method that does it without asking
	 */
	public static void deleteSilently(Play play) {
		deleteSilently(play, true);
	}

	/**
	 * With fromProject false, the play leaves the playbooks but stays in the project.
	 */
	public static void deleteSilently(Play play, boolean fromProject) {
		// delete play from the playbooks
		for (Playbook pb : Project.getCurrent().getPlaybooks()) {
			for (PlaybookChapter chap : pb) {
				// if it's a FastChapter, skip it... we never want to
				// delete plays from the "Fast" chapter
				if (chap instanceof FastChapter) {
					continue;
				}

				for (PlaybookSection sec : chap.getSections()) {
					Iterator<Play> it = sec.getPlays().iterator();

					while (it.hasNext()) {
						// Plays are matched by identity, not equals, so an equal copy of the play
						// is kept.
						if (it.next() == play) {
							// Removal goes through the iterator so the section's list can be
							// changed while it is walked.
							it.remove();
						}
					}
				}
			}
		}

		if (fromProject) {
			// delete play from the proj
			Project.getCurrent().deletePlay(play);
		}
	}

}
