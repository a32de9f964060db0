/*
 * Builds a row of image buttons that act on plays in the current play library. Each button's
 * action first returns when the license reports read-only or no project is open. It then either
 * runs a play operation directly or builds a popup menu, shown under the clicked button, whose
 * items run one. Each operation gets its plays from
 * FastDrawGUI.currentPlayLibrary().getOperablePlayList with a prompt string, builds an action
 * object and calls exec() on it. The FastView button is added only when the license is at least
 * the advanced product level, and that check is made once, when the toolbar is built.
 */
package com.wellarel.fastdraw.playlibrary;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.JScrollPopupMenu;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.TopLayout;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.ChangeSeriesAction;
import com.wellarel.fastdraw.actions.ChangeTeamAction;
import com.wellarel.fastdraw.actions.play.ClearFootballPlaysAction;
import com.wellarel.fastdraw.actions.play.CopyPlaysAction;
import com.wellarel.fastdraw.actions.play.CopyPlaysAdvancedAction;
import com.wellarel.fastdraw.actions.play.DeletePlaysAction;
import com.wellarel.fastdraw.actions.play.FlipFootballPlaysAction;
import com.wellarel.fastdraw.actions.play.MirrorPlaysAction;
import com.wellarel.fastdraw.fastview.FastViewDialog;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.util.FlatImageButton;
import com.wellarel.fastdraw.util.ValueAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class PlayLibraryToolbar extends JPanel {
	/**
	 * Public reference to the mirror/flip button, captured from add, which returns the component
	 * it was passed.
	 */
	public Component mirrorButton;
	public PlayLibraryToolbar() {
		super(new TopLayout(0, 2));
		setBackground(JTitledPanel.lighterBlue);
		add(new FlatImageButton(new ValueAction("Delete Play(s)", Resources
				.createImageIcon("icons/deleteplay32.png")) { // Delete Play(s) button
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Read-only guard, repeated in each button; the null-project check after it lets
				// later Project.getCurrent() calls in the handler dereference the project.
				if (License.getInstance().isReadonly(true))
					return;
				if (Project.getCurrent() == null)
					return;
				// The flag is true exactly when no plays are checked in the library, and false as
				// soon as any play is checked; DeletePlaysAction receives it alongside the
				// operable list.
				boolean selectedOnly = !FastDrawGUI.currentPlayLibrary().arePlaysChecked();
				new DeletePlaysAction(
						FastDrawGUI.currentPlayLibrary().getOperablePlayList("Delete Plays"), selectedOnly).exec();
			}
		}, 3));
		mirrorButton = add(new FlatImageButton(new ValueAction("Mirror/Flip Play(s)", Resources
				.createImageIcon("icons/mirrorplay32.png")) { // Mirror/Flip Play(s) button
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (License.getInstance().isReadonly(true))
					return;
				if (Project.getCurrent() == null)
					return;
				// A fresh menu is built on every click, so its items follow the current project's
				// sport: football gets per-unit flip and clear items, and every other sport gets
				// the two mirror directions.
				JPopupMenu popup = new JPopupMenu();
				if (Project.getCurrent().getSport() == Sport.FOOTBALL) {
					popup.add(new ValueAction("Flip Offense") {
						@Override
						public void actionPerformed(ActionEvent evt) {
							// Flip takes the unit to act on, so offense and defense are flipped
							// separately within the same plays.
							new FlipFootballPlaysAction(
									FastDrawGUI.currentPlayLibrary().getOperablePlayList("Flip Offense?"),
									Position.Unit.Offense).exec();
						}
					});
					popup.add(new ValueAction("Flip Defense") {
						@Override
						public void actionPerformed(ActionEvent evt) {
							new FlipFootballPlaysAction(
									FastDrawGUI.currentPlayLibrary().getOperablePlayList("Flip Defense?"),
									Position.Unit.Defense).exec();
						}
					});
					popup.add(new ValueAction("Flip Vertical") {
						@Override
						public void actionPerformed(ActionEvent evt) {
							// The unitless constructor is used for the vertical flip, unlike the
							// offense and defense items above.
							new FlipFootballPlaysAction(
									FastDrawGUI.currentPlayLibrary().getOperablePlayList("Flip Vertical?")).exec();
						}
					});
					popup.addSeparator();
					popup.add(new ValueAction("Clear Offense") {		
						@Override
						public void actionPerformed(ActionEvent evt) {
							// Clear items reuse the same unit values as the flip items, plus
							// Special_Teams, which has no flip counterpart.
							new ClearFootballPlaysAction(
									FastDrawGUI.currentPlayLibrary().getOperablePlayList("Clear Offense?"),
									Position.Unit.Offense).exec();
						}
					});
					popup.add(new ValueAction("Clear Defense") {	
						@Override
						public void actionPerformed(ActionEvent evt) {
							new ClearFootballPlaysAction(
									FastDrawGUI.currentPlayLibrary().getOperablePlayList("Clear Defense?"),
									Position.Unit.Defense).exec();
						}
					});
					popup.add(new ValueAction("Clear Special Teams") {	
						@Override
						public void actionPerformed(ActionEvent evt) {
							new ClearFootballPlaysAction(
									FastDrawGUI.currentPlayLibrary().getOperablePlayList("Clear Special Teams?"),
									Position.Unit.Special_Teams).exec();
						}
					});
						
				} else {
					popup.add(new ValueAction("Mirror Play(s) - Side-to-Side") {
						@Override
						public void actionPerformed(ActionEvent evt) {
							// The boolean picks the mirror axis: true for side-to-side, and false
							// for end-to-end in the item below.
							new MirrorPlaysAction(FastDrawGUI.currentPlayLibrary().getOperablePlayList(
									"Mirror Plays Side-to-Side?"), true).exec();
						}
					});
					popup
							.add(new ValueAction("Mirror Play(s) - End-to-End") {
								@Override
								public void actionPerformed(ActionEvent evt) {
									new MirrorPlaysAction(FastDrawGUI.currentPlayLibrary().getOperablePlayList(
											"Mirror Plays End-to-End?"), false).exec();
								}
							});
				}
				// Showing at x 0 and y equal to the button's height places the menu's top-left
				// corner at the button's bottom-left; a 40-pixel-tall button puts the menu 40
				// pixels below the button's top.
				JComponent comp = (JComponent) evt.getSource();
				popup.show(comp, 0, comp.getHeight());
			}
		}, 2));
		add(new FlatImageButton(new ValueAction("Copy Play(s) To ...", Resources
				.createImageIcon("icons/copyplay32.png")) { // Copy Play(s) To
														// button
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (License.getInstance().isReadonly(true))
					return;
				if (Project.getCurrent() == null)
					return;
				try {
					// The menu has one item per label in the project's team set, then a separator
					// and the advanced copy entry; each item keeps its own final team for the
					// copy.
					JScrollPopupMenu popup = new JScrollPopupMenu();
					for (final LabelSet.Label team : Project.getCurrent().getTeamSet().getLabels()) {
						popup.add(new ValueAction(team.toString()) {
							@Override
							public void actionPerformed(ActionEvent evt) {
								final JCheckBox mirror = new JCheckBox("Mirror plays side-to-side", false);
								mirror.setVisible(true);
								new CopyPlaysAction(
										FastDrawGUI.currentPlayLibrary().getOperablePlayList("Copy Plays?"), team,
										mirror.isSelected()).exec();
							}
						});
					}
					popup.addSeparator();
					popup.add(new ValueAction("Advanced Copy...") {
						@Override
						public void actionPerformed(ActionEvent evt) {
							new CopyPlaysAdvancedAction(
									FastDrawGUI.currentPlayLibrary().getOperablePlayList("Copy Plays?"), false).exec();
						}
					});
					JComponent comp = (JComponent) evt.getSource();
					popup.show(comp, 0, comp.getHeight());
				} catch (NullPointerException e) {

				}
			}
		}, 2));
		add(new FlatImageButton(new ValueAction("Check All Plays", Resources.createImageIcon("icons/checkplay32.png")) { // Check All Plays button
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (License.getInstance().isReadonly(true))
					return;
				if (Project.getCurrent() == null)
					return;
				// Checking is limited to plays that pass the library's current filter, while the
				// uncheck button clears checks without that limit.
				FastDrawGUI.currentPlayLibrary().checkAllInFilter();
			}
		}, 2));
		add(new FlatImageButton(new ValueAction("Uncheck All Plays", Resources.createImageIcon("icons/uncheckplay32.png")) { // Uncheck All Plays button
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (License.getInstance().isReadonly(true))
					return;
				if (Project.getCurrent() == null)
					return;
				FastDrawGUI.currentPlayLibrary().uncheckAll();
			}
		}, 1));
		
		add(new FlatImageButton(new ValueAction("Change Team To ...", Resources
				.createImageIcon("icons/chgteam32.png")) { // Change Team To button
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (License.getInstance().isReadonly(true))
					return;
				if (Project.getCurrent() == null)
					return;
				try {
					JPopupMenu popup = new JPopupMenu();
					for (final LabelSet.Label team : Project.getCurrent().getTeamSet().getLabels()) {
						popup.add(new ValueAction(team.toString()) {
							@Override
							public void actionPerformed(ActionEvent evt) {
								new ChangeTeamAction(FastDrawGUI.currentPlayLibrary().getOperablePlayList(
										"Change Team to " + team), team).exec();
							}
						});
						// The count is 1 only right after the first team is added, so the
						// separator goes after the first team alone; teams A, B, C give A,
						// separator, B, C. After the separator the count is at least 2, so no
						// second one is added.
						if(popup.getComponentCount() == 1){
							popup.addSeparator();
						}
					}
					JComponent comp = (JComponent) evt.getSource();
					popup.show(comp, 0, comp.getHeight());
				} catch (NullPointerException e) {
				}
			}
		}, 2));
		
		add(new FlatImageButton(new ValueAction(null, Resources
				.createImageIcon("icons/chgseries32.png")) { // Change Series To button
			// The name is computed on each call from the current sport module's series text, which
			// is why the action is built with a null name; a series text of X yields "Change X To
			// ...".
			@Override
			public String getName() {
				return "Change " + SportModule.getCurrent().getSeriesText() + " To ...";
			}
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (License.getInstance().isReadonly(true))
					return;
				if (Project.getCurrent() == null)
					return;
				try {
					JPopupMenu popup = new JPopupMenu();
					for (final LabelSet.Label series : Project.getCurrent().getSeriesSet().getLabels()) {
						popup.add(new ValueAction(series.toString()) {
							@Override
							public void actionPerformed(ActionEvent evt) {
								// The confirmation prompt also reads the series text at click
								// time, so it matches whatever sport module is current then.
								new ChangeSeriesAction(FastDrawGUI.currentPlayLibrary().getOperablePlayList(
										"Change " + SportModule.getCurrent().getSeriesText() + " to " + series),
										series).exec();
							}
						});
					}
					JComponent comp = (JComponent) evt.getSource();
					popup.show(comp, 0, comp.getHeight());
				} catch (NullPointerException e) {
				}
			}
		}, 2));

		// The product level is read only here, while the constructor runs, so the FastView
		// button's presence does not change later while this toolbar exists.
		if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
			add(new FlatImageButton(new ValueAction(null, Resources.createImageIcon("icons/FastView_32.png")) { // FastView button
				@Override
				public String getName() {
					return "FastView...";
				}
				@SuppressWarnings("serial")
				@Override
				public void actionPerformed(ActionEvent evt) {
					// Unlike the other buttons, this guard calls the no-argument isReadonly and
					// checks the project before the license.
					if (Project.getCurrent() == null || License.getInstance().isReadonly())
						return;
					final JPopupMenu popup = new JPopupMenu();
					
					popup.add(new AbstractAction("Open New FastView...") {
						public void actionPerformed(ActionEvent evt) {
							// The dialog is constructed on a later pass of the event queue, after
							// this menu action has returned.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									new FastViewDialog(FastDrawGUI.getUI().getFrame());
								}
							});
						}
					});
					
					popup.add(new AbstractAction("Close All FastViews") {
						public void actionPerformed(ActionEvent evt) {
							FastViewDialog.closeAll();
						}
					});
					
					// The menu gets one close item for each open dialog that currently shows a
					// play; dialogs whose current play is null get no item of their own.
					for (FastViewDialog d : FastViewDialog.getOpenDialogs()) {
						// A final local copy is needed so the anonymous action below can capture
						// this dialog.
						final FastViewDialog dialog = d;
						if (dialog.getCurrentPlay() == null)
							continue;
						popup.add(new AbstractAction("Close " + dialog.getCurrentPlay().getName()) {
							public void actionPerformed(ActionEvent evt) {
								dialog.close();
							}
						});
					}
					
					JComponent comp = (JComponent) evt.getSource();
					popup.show(comp, 0, comp.getHeight());
				}
			}, 2));
		}
	}
}
