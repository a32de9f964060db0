/*
 * Copies plays to a team: a given list, every play of one team, or a single play named through a
 * modal dialog, adding the copies to the current project. Each path copies with new Play(play),
 * sets the team, flips football copies or mirrors others when asked, adds them to the project,
 * marks it dirty, refreshes the play library and reports with a message box. copyAll never
 * mirrors, and only the list and single-play paths select the new play.
 */
package com.wellarel.fastdraw.actions.play;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Action to copy plays to another team.
 *
 */
public class CopyPlaysAction extends Action {

	List<Play> plays;
	LabelSet.Label team;
	/**
	 * When true, the copies are flipped or mirrored before they are added.
	 */
	boolean mirror;

	public CopyPlaysAction(List<Play> plays, LabelSet.Label team, boolean mirror) {
		this.plays = plays;
		this.team = team;
		this.mirror = mirror;
	}

	protected void doAction() {
		copyPlays(plays, team, mirror);
	}

	/**
	 * Copies every project play whose team is the same object as oldTeam, compared with != rather
	 * than equals, and gives the copies the team passed in. The copies are collected first and
	 * added after the loop, so the project's play list is not changed while it is being iterated.
	 */
	public static void copyAll(LabelSet.Label oldTeam, LabelSet.Label team) {
		ArrayList<Play> newPlays = new ArrayList<Play>();
		for (Play play : Project.getCurrent().getPlays()) {
			if(play.getTeam() != oldTeam) {
				continue;
			}
			Play newPlay = new Play(play);
			newPlay.setTeam(team);
			newPlays.add(newPlay);
		}
		if (newPlays.size() > 0) {
			for (Play play : newPlays) {
				Project.getCurrent().addPlay(play);
			}
			Project.getCurrent().setDirty(true);
			FastDrawGUI.currentPlayLibrary().updateView();
	    	JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
				"Plays copied.",
				"FastDraw",
				JOptionPane.INFORMATION_MESSAGE);
		} else {
	    	JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
				"There are no plays to copy.",
				"FastDraw",
				JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Copies each given play to team; an empty list only shows the "no plays to copy" message.
	 */
	public static void copyPlays(List<Play> plays, LabelSet.Label team, boolean mirror) {
		ArrayList<Play> newPlays = new ArrayList<Play>();
		for (Play play : plays) {
			Play newPlay = new Play(play);
			newPlay.setTeam(team);
			newPlays.add(newPlay);
		}
		if (newPlays.size() > 0) {
			// Runs on the copies before they join the project, so the source plays are never
			// passed to the flip or mirror action.
			if(mirror) {
				if(Project.getCurrent().getSport() == Sport.FOOTBALL) {
					new FlipFootballPlaysAction(newPlays).exec();
				} else {
					new MirrorPlaysAction(newPlays, true).exec();
				}
			}
			for (Play play : newPlays) {
				Project.getCurrent().addPlay(play);
			}
			Project.getCurrent().setDirty(true);
			FastDrawGUI.currentPlayLibrary().updateView();
			// The first copy is selected; on this branch the list is known to be non-empty.
			FastDrawGUI.currentPlayLibrary().setSelectedPlay(newPlays.get(0));
	    	JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
				"Plays copied.",
				"FastDraw",
				JOptionPane.INFORMATION_MESSAGE);
		} else {
	    	JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
				"There are no plays to copy.",
				"FastDraw",
				JOptionPane.INFORMATION_MESSAGE);
		}
	}

	public static Play copyPlay(Play play, LabelSet.Label useTeam) {
		return copyPlay(play, useTeam, null);
	}

	/**
	 * Returns the new play, or null when the dialog is cancelled or closed; a null team falls back
	 * to the play library's operable team.
	 */
	public static Play copyPlay(Play play, LabelSet.Label useTeam, Frame useFrame) {
		if(useTeam == null) {
			useTeam = FastDrawGUI.currentPlayLibrary().getOperableTeam();
		}
		// The dialog is modal and shows itself in its constructor, so this call returns only after
		// Ok, Cancel or closing, and only Ok sets name.
		CopyPlayDialog dialog = new CopyPlayDialog(FastDrawGUI.getUI().getFrame(), play.getName());
		if (dialog.name == null) {
			return null;	// canceled
		}
		Play newPlay = new Play(play);
		newPlay.setTeam(useTeam);
		newPlay.setName(dialog.name);
		// Every frame of the copy is emptied and its description blanked, then copies of
		// useFrame's stencils and its description go into frame 0; with four frames, frame 0 holds
		// useFrame's content and frames 1 to 3 are empty. The copy must have at least one frame.
		if(useFrame != null) {
			// First clear the frames
			for(Frame frame : newPlay) {
				frame.clear();
				frame.setDescription("");
			}
			// Copy useFrame's stencils into the new play's first frame
			Frame destination = newPlay.get(0);
			for (Stencil stencil: useFrame) {
				destination.add(stencil.copy());
			}
			destination.setDescription(useFrame.getDescription());
		}
		// The checkbox is read after the dialog is hidden; its state stays in the component.
		if(dialog.mirror.isSelected()) {
			if(Project.getCurrent().getSport() == Sport.FOOTBALL) {
				new FlipFootballPlaysAction(Arrays.asList(newPlay)).exec();
			} else {
				new MirrorPlaysAction(Arrays.asList(newPlay), true).exec();
			}
		}
		Project.getCurrent().addPlay(newPlay);
		Project.getCurrent().setDirty(true);
		FastDrawGUI.currentPlayLibrary().updateView();
		FastDrawGUI.currentPlayLibrary().setSelectedPlay(newPlay);
		JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
				"Play copied.",
				"FastDraw",
				JOptionPane.INFORMATION_MESSAGE);
		return newPlay;
	}

	/**
	 * Copy dialog box
	 */
	static class CopyPlayDialog extends JDialog {
		JTextField nameField = new JTextField("", 25);
		JCheckBox mirror = new JCheckBox("Mirror plays side-to-side" , false);
		JButton ok = new JButton("Ok");
		JButton cancel = new JButton("Cancel");

		/**
		 * Stays null unless Ok is pressed; copyPlay treats null as a cancel.
		 */
		String name = null;

		CopyPlayDialog(java.awt.Frame parent, String defaultName) throws HeadlessException {
			super(parent, "FastDraw", true);

			nameField.setText(defaultName);
			mirror.setVisible(true);

			// Ok stores the field's text, even if blank, then hides the modal dialog, which lets
			// the constructor return.
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					name = nameField.getText();
					setVisible(false);
				}
			});

			// Cancel hides the dialog without setting name.
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});

		    getContentPane().add(
		    	new LeftSidePanel(true, new Object[]{
					"New play name:",
					nameField,
					10,
					new FlowPanel(FlowLayout.CENTER, 10, 0, new Object[]{mirror}),
					10,
					new FlowPanel(FlowLayout.CENTER, 10, 0, new Object[]{ok, cancel})
		    	}).setInsets(10));

		    // Closing the window disposes the dialog and leaves name null, the same as Cancel.
		    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		    pack();
			// Centres the dialog on the screen: a 400-wide dialog on a 1920-wide screen sits at x
			// = 760.
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			setLocation(
				(screenSize.width - getWidth()) / 2,
				(screenSize.height - getHeight()) / 2);
			setResizable(false);
		    // This is the last step because, on a modal dialog, it blocks until the dialog is
		    // hidden.
		    setVisible(true);
		}
	}
}
