/*
 * Shows a modal dialog where the user ticks which properties to override (season, team, series and
 * each of the project's flex fields) and whether to mirror the result. Once the dialog closes with
 * Ok, each given play is copied and the ticked values are applied to the copy. The copies are
 * mirrored if asked, then added to the current project, and the first copy is selected in the
 * library. The inner dialog writes the outer fields (the team and series combos, the flex lists
 * and the ok flag), and doAction reads them only after the modal dialog has returned.
 */
package com.wellarel.fastdraw.actions.play;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * An action that displays an advanced Copy dialog for plays
 */
public class CopyPlaysAdvancedAction extends Action {

	// the plays to copy
	List<Play> plays;

	/**
	 * When true, the dialog opens with season, team and series already ticked and set to the play
	 * library's current selections.
	 */
	boolean preEnableTeamSeries;

	/**
	 * Created by the dialog from the project's team set each time it is built, so it is null until
	 * then.
	 */
	JComboBox teamCombo;

	JComboBox seriesCombo;

	/**
	 * Items are season display labels, which doAction converts back to a year with
	 * SeasonComboBox.getYear.
	 */
	JComboBox seasonCombo = new JComboBox(SeasonComboBox.getSeasonsVector(false));

	// These fields hold the values that the duplicated plays should get
	ArrayList<JTextField> flexFields = new ArrayList<JTextField>();

	JCheckBox teamCheck = new JCheckBox("Team:", false);

	/**
	 * The label text is taken from the current sport module when the action is constructed.
	 */
	JCheckBox seriesCheck = new JCheckBox(SportModule.getCurrent().getSeriesText() + ":", false);

	JCheckBox seasonCheck = new JCheckBox("Season:", false);

	JCheckBox mirrorCheck = new JCheckBox("Mirror plays side-to-side", false);

	/**
	 * Kept parallel to flexFields and to the project's flexfields list, so index i in all three
	 * refers to the same flex field.
	 */
	ArrayList<JCheckBox> flexChecks = new ArrayList<JCheckBox>();

	/**
	 * Set by the Ok and Cancel buttons; closing the window any other way leaves it false, so
	 * nothing is copied.
	 */
	boolean ok = false;

	public CopyPlaysAdvancedAction(List<Play> plays, boolean preEnableTeamSeries) {
		this.plays = plays;

		this.preEnableTeamSeries = preEnableTeamSeries;

		mirrorCheck.setVisible(true);
	}

	@Override
	protected void doAction() {
		try {
			// The dialog is modal, so this call returns only after the dialog is disposed, and the
			// fields then hold the user's choices.
			new AdvancedCopyDialog();
		} catch (NullPointerException npe) {
			// ignore this
		}

		if (ok) {
			ArrayList<Play> newPlays = new ArrayList<Play>();

			for (Play play : plays) {
				// Each copy starts from Play's copy constructor, so any unticked property keeps
				// the source play's value.
				Play newPlay = new Play(play);

				// do Season
				if (seasonCheck.isSelected()) {
					newPlay.setSeason(SeasonComboBox.getYear((String) seasonCombo.getSelectedItem()));
				}

				// do Team
				if (teamCheck.isSelected()) {
					newPlay.setTeam((LabelSet.Label) teamCombo.getSelectedItem());
				}

				// do Series
				if (seriesCheck.isSelected()) {
					newPlay.setSeries((LabelSet.Label) seriesCombo.getSelectedItem());
				}

				// do Flex Fields
				for (int i = 0; i < flexChecks.size(); i++) {
					if (flexChecks.get(i).isSelected()) {
						// The slot of project flex field i decides which field of the play
						// receives the text, which is applied as typed, even when empty.
						newPlay.setField(flexFields.get(i).getText(), Project.getCurrent().flexfields.get(i).getSlot());
					}
				}

				newPlays.add(newPlay);
			}

			// Mirror all the plays if asked
			if (newPlays.size() > 0) {
				if (mirrorCheck.isSelected()) {
					// Football copies go through FlipFootballPlaysAction with no unit, which flips
					// and mirrors every frame; other sports mirror left-right. Only the copies are
					// changed, before they join the project.
					if (Project.getCurrent().getSport() == Sport.FOOTBALL) {
						new FlipFootballPlaysAction(newPlays).exec();
					} else {
						new MirrorPlaysAction(newPlays, true).exec();
					}
				}

				// Add all the plays to the current project
				for (Play play : newPlays) {
					Project.getCurrent().addPlay(play);
				}

				// Flags the project as changed, then refreshes the library and selects the first
				// copy so the result is visible.
				Project.getCurrent().setDirty(true);
				FastDrawGUI.currentPlayLibrary().updateView();
				FastDrawGUI.currentPlayLibrary().setSelectedPlay(newPlays.get(0));
			} else {
				JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "There are no plays to copy.", "FastDraw",
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	/**
	 * Builds its whole UI in the constructor and blocks there until Ok or Cancel disposes it.
	 */
	class AdvancedCopyDialog extends JDialog {
		JButton okButton = new JButton("Ok");

		JButton cancelButton = new JButton("Cancel");

		public AdvancedCopyDialog() {
			super(FastDrawGUI.getUI().getFrame(), "Advanced Copy", true);

			// The team and series lists are re-read from the project every time the dialog is
			// built.
			Vector teamVec = new Vector(Project.getCurrent().getTeamSet().getList());

			teamCombo = new JComboBox(teamVec);

			Vector seriesVec = new Vector(Project.getCurrent().getSeriesSet().getList());

			seriesCombo = new JComboBox(seriesVec);

			teamCombo.setMaximumRowCount(30);
			seriesCombo.setMaximumRowCount(30);
			seasonCombo.setMaximumRowCount(30);

			seasonCheck.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					seasonCombo.setEnabled(seasonCheck.isSelected());
				}
			});

			teamCheck.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					teamCombo.setEnabled(teamCheck.isSelected());
				}
			});

			seriesCheck.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					seriesCombo.setEnabled(seriesCheck.isSelected());
				}
			});

			// The matrix has three fixed rows (season, team, series) plus one per flex field, in
			// two columns: checkbox, then editor. For example, two flex fields give five rows.
			JInsetPanel propsPanel = new JInsetPanel(new MatrixLayout(3 + Project.getCurrent().flexfields.size(), 2, 20,
					10));

			propsPanel.add(seasonCheck);
			propsPanel.add(seasonCombo);

			propsPanel.add(teamCheck);
			propsPanel.add(teamCombo);

			propsPanel.add(seriesCheck);
			propsPanel.add(seriesCombo);

			// Each pair is appended in project order, which keeps the index match that doAction
			// relies on.
			for (final FlexField flex : Project.getCurrent().flexfields) {
				final JTextField tf = new JTextField(20);
				final JCheckBox chk = new JCheckBox(flex.getLabel(), false);

				flexFields.add(tf);
				flexChecks.add(chk);

				chk.addItemListener(new ItemListener() {
					@Override
					public void itemStateChanged(ItemEvent e) {
						tf.setEnabled(chk.isSelected());
					}
				});

				tf.setEnabled(false);

				propsPanel.add(chk);
				propsPanel.add(tf);
			}

			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Set before dispose so the flag is already in place when the modal call in
					// doAction returns.
					ok = true;
					AdvancedCopyDialog.this.dispose();
				}
			});

			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ok = false;
					AdvancedCopyDialog.this.dispose();
				}
			});

			LeftSidePanel buttonsPanel = new LeftSidePanel(true, new Object[] {
					new FlowPanel(1, 10, 10, new Object[] { mirrorCheck }),
					new FlowPanel(1, 10, 10, new Object[] { okButton, cancelButton }), });

			JInsetPanel dialogPanel = new BorderPanel(20, 20, new Component[] {
					propsPanel,
					new JLabel(
							"<html><i>Advanced Copy</i> makes a new copy of the selected plays. For each"
									+ "<br>play, the checked properties below will be changed to the value specified."
									+ "<br><b>You may also mirror the copied plays."), null, buttonsPanel, null });

			dialogPanel.setInsets(15);

			if (preEnableTeamSeries == true) {
				// Pre-enable season, team and series
				seasonCombo.setEnabled(true);
				teamCombo.setEnabled(true);
				seriesCombo.setEnabled(true);

				seasonCheck.setSelected(true);
				teamCheck.setSelected(true);
				seriesCheck.setSelected(true);

				// On a non-editable JComboBox, selecting an item that is not in the list leaves
				// the current selection unchanged.
				teamCombo.setSelectedItem(FastDrawGUI.currentPlayLibrary().getSelectedTeam());
				seriesCombo.setSelectedItem(FastDrawGUI.currentPlayLibrary().getSelectedSeries());
				// The library's season is a year; getLabel turns it into the combo's label form,
				// the reverse of getYear in doAction.
				seasonCombo.setSelectedItem(SeasonComboBox.getLabel(FastDrawGUI.currentPlayLibrary().getSelectedSeason()));
			} else {
				// make sure everything starts unchecked and disabled
				seasonCheck.setSelected(false);
				teamCheck.setSelected(false);
				seriesCheck.setSelected(false);

				seasonCombo.setEnabled(false);
				teamCombo.setEnabled(false);
				seriesCombo.setEnabled(false);
			}

			getContentPane().add(dialogPanel);

			// Packing first gives the dialog its size, which the centering below needs.
			pack();

			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

			// Centers on the screen: a 1920x1080 screen and a 600x400 dialog give a location of
			// (660, 340).
			setLocation((dim.width - getWidth()) / 2, (dim.height - getHeight()) / 2);

			setResizable(false);

			setVisible(true);
		}
	}
}
