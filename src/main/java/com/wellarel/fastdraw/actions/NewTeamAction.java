/*
 * Asks the user for a new team name and adds it to the current project's team set. The prompt is
 * the default text below unless a constructor supplies one. A cancelled or blank entry does
 * nothing; otherwise the trimmed name is added, the project is marked dirty, the team filter is
 * refreshed, and the sport module decides whether the new team is selected.
 */
package com.wellarel.fastdraw.actions;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Create New Team in the Library Panel
 */
public class NewTeamAction extends Action {
	/**
	 * Default prompt, replaced by the constructors that take a message.
	 */
	String message = "<html>Organize your FastDraw play library by <i>Team</i>, which is your highest level of organization.<br>Create a <i>Team</i> for yourself and for each new opponent.<br><br>Enter New Team:";

	Component comp;

	public NewTeamAction() {
		// Nothing
	}

	public NewTeamAction(Component comp) {
		this.comp = comp;
	}

	public NewTeamAction(String message) {
		this.message = message;
	}

	public NewTeamAction(Component comp, String message) {
		this.comp = comp;
		this.message = message;
	}

	@Override
	protected void doAction() {
		String requestedTeam = null;

		requestedTeam = (String) JOptionPane.showInputDialog(
																comp != null ? comp : FastDrawGUI.getUI().getFrame(),
																message, "FastDraw", JOptionPane.PLAIN_MESSAGE,
																null, null, "");

		// Cancelled or empty input, thus no action
		if (requestedTeam != null && requestedTeam.trim().length() > 0) {
			// The label returned by the set is kept so it can be selected below.
			LabelSet.Label l = Project.getCurrent().getTeamSet().add(requestedTeam.trim());

			Project.getCurrent().setDirty(true);
			FastDrawGUI.currentPlayLibrary().updateTeamFilter();
			if (SportModule.getCurrent().isFilterChangedOnNewTeamSeries()) {
				FastDrawGUI.currentPlayLibrary().selectTeam(l);
			}
		}
	}

	@Override
	protected boolean isDoable() {
		// An open project is required because doAction uses it without a null check.
		return Project.getCurrent() != null;
	}
}
