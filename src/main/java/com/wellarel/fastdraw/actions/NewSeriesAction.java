/*
 * Asks the user for a new series name and adds it to the current project's series set. The prompt
 * is either a caller-given message or a default built from the sport module's series wording. Only
 * trimmed, nonblank input changes anything: the label is added, the project is marked dirty, the
 * series filter is refreshed and, if the sport module allows it, the new series is selected.
 */
package com.wellarel.fastdraw.actions;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Create New Series in the Library Panel
 */
public class NewSeriesAction extends Action {
	String message;
	Component comp;

	public NewSeriesAction() {
		// Nothing
	}

	public NewSeriesAction(Component comp) {
		this.comp = comp;
	}

	public NewSeriesAction(String message) {
		this.message = message;
	}

	public NewSeriesAction(Component comp, String message) {
		this.comp = comp;
		this.message = message;
	}

	@Override
	protected void doAction() {
		String requestedSeason = null;

		// The default text is stored in the field, so later runs of this same action reuse the
		// wording from the first run.
		if (message == null) {
			message = "<html>A <i>"
					+ SportModule.getCurrent().getSeriesText()
					+ "</i> allows you to group similar plays together within your play library.<br>Because a <i>"
					+ SportModule.getCurrent().getSeriesText()
					+ "</i> is shared by all Teams, it needs to be created only once.<br><br>Enter New "
					+ SportModule.getCurrent().getSeriesText() + ":";
		}

		// The dialog is parented to the given component, or to the main window when none was
		// given, and starts with empty text.
		requestedSeason = (String) JOptionPane.showInputDialog(
																comp != null ? comp
																		: FastDrawGUI
																				.getUI()
																				.getFrame(),
																message,
																"FastDraw",
																JOptionPane.PLAIN_MESSAGE, null, null, "");

		// Cancelled or empty input, thus no action
		if (requestedSeason != null && requestedSeason.trim().length() > 0) {
			// The name is stored trimmed, so "  Motion " becomes "Motion".
			LabelSet.Label l = Project.getCurrent().getSeriesSet().add(requestedSeason.trim());

			Project.getCurrent().setDirty(true);
			FastDrawGUI.currentPlayLibrary().updateSeriesFilter();
			if (SportModule.getCurrent().isFilterChangedOnNewTeamSeries()) {
				FastDrawGUI.currentPlayLibrary().selectSeries(l);
			}
		}
	}

	@Override
	protected boolean isDoable() {
		// doAction calls Project.getCurrent() without a null check, so the action is only offered
		// when a project is open.
		return Project.getCurrent() != null;
	}
}
