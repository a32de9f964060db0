/*
 * Asks for confirmation, then replaces a play with the state held by the play component's restore
 * manager. When no play was given, it uses the one open in the editor.
 */
package com.wellarel.fastdraw.actions.play;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Play;

import javax.swing.JOptionPane;

/**
 * An action that reverts a play to its first-seen state
 */
public class RevertPlayAction extends Action {
	private Play play;

	public RevertPlayAction(Play play) {
		this.play = play;
	}

	@Override
	protected void doAction() {
		Play revertPlay = play;

		// if no play was given, use the play in the editor
		if (revertPlay == null) {
			revertPlay = FastDrawGUI.currentPlayEditor().getCurrentPlay();
		}

		if (revertPlay == null) {
			return;
		}

		// 0 is OK_OPTION; Cancel or closing the dialog returns another value and leaves the play
		// unchanged.
		if (0 == JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(),
				"<html>This will revert the play '" + revertPlay.getName() + "', " + "<br>including its Coaching Points"
						+ ", to the state it was when you first selected it." + "<br><br>"
						+ "This operation cannot be un-done.", "Revert Play", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE)) {
			Play restored = FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager()
					.restorePlay(revertPlay);

			// A null result means nothing was restored, so the library and editor are left as they
			// are.
			if (restored != null) {
				FastDrawGUI.currentPlayLibrary().updateView();
				FastDrawGUI.currentPlayEditor().setCurrentPlay(restored, true, true);
			}
		}
	}
}
