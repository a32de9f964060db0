/*
 * Shows a non-modal play browser: a library table with a search field on the left and a play
 * viewer on the right, inside a horizontal split pane. A static list records every dialog that is
 * built. closeAll closes each one through that list, and each new dialog is placed 25 pixels down
 * and right of the last. Window bounds, divider position, zoom and small/large mode are read from
 * per-class preferences in the constructor and written back by setSmallMode and close. The
 * constructor shows the dialog itself, so constructing it is enough to display it.
 */
package com.wellarel.fastdraw.fastview;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.play.CopyPlaysAdvancedAction;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.drawing.PlayEditor;
import com.wellarel.fastdraw.playlibrary.TablePlayLibraryPanel;
import com.wellarel.fastdraw.util.Clipboard;
import com.wellarel.fastdraw.util.FlatImageButton;
import com.wellarel.fastdraw.util.SearchTextField;
import com.wellarel.fastdraw.util.ValueAction;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JSplitPane;

public class FastViewDialog extends JDialog {

	/**
	 * Registry of dialogs in creation order; the constructor appends and close removes, so a
	 * dialog stays listed until it is closed.
	 */
	private static ArrayList<FastViewDialog> openDialogs = new ArrayList<FastViewDialog>();

	public static void closeAll() {
		// Counts down because close removes the dialog from this same list; counting up would skip
		// entries as indices shift. With three dialogs, i runs 2, 1, 0 and the list ends empty.
		for (int i = openDialogs.size() - 1; i >= 0; i--) {
			openDialogs.get(i).close();
		}
	}

	/**
	 * Returns the live static list itself, so callers see later additions and removals.
	 */
	public static ArrayList<FastViewDialog> getOpenDialogs() {
		return openDialogs;
	}

	/**
	 * True while only the viewer is shown; modeButton toggles it and the constructor restores it
	 * from the smallMode preference.
	 */
	boolean smallMode = false;
	FlatImageButton modeButton = new FlatImageButton(new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			setSmallMode(!smallMode);
		}
	}, Resources.createImageIcon("icons/FastView_Resize16.png"), "Switch Mode (Small/Large)");
	PlayEditor playViewer = new PlayEditor("Play Viewer", modeButton, 16);
	JInsetPanel playViewerPanel = new BorderPanel(playViewer);
	/**
	 * The library panel is built on the same viewer, so library and viewer work on one PlayEditor.
	 */
	FastViewLibraryPanel library = new FastViewLibraryPanel(playViewer);
	JSplitPane split;
	/** Search */
	SearchTextField searchField = new SearchTextField(10);

	public FastViewDialog(Frame parent) throws HeadlessException {
		super(parent, "FastView", false);
		((GridLayout) playViewer.getPlayComponent().getLayout()).setHgap(6);
		playViewerPanel.setBackground(Color.white);
		playViewerPanel.setInsets(7);
		playViewerPanel.setMinimumSize(new Dimension(100, 100));
		setResizable(true);

		// initialize the Search field
		searchField.setSendsNotificationForEachKeystroke(true);
		// Because notifications fire on each keystroke, the library's global search follows the
		// field's full text as the user types.
		searchField.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ae) {
				final SearchTextField field = (SearchTextField) ae.getSource();
				library.setGlobalSearchString(field.getText());
			}
		});

		// Window closing is routed to close() so bounds and mode are saved and the dialog leaves
		// openDialogs.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});

		/** bottomSearch */
		BottomPanel bottomSearch = new BottomPanel(new FlatImageButton(new ValueAction("Synchronize Filters",
				Resources.createImageIcon("icons/FastView_SyncFilter16.png")) {

			public void actionPerformed(ActionEvent e) {

				// Copies the main library's sorted-column setting for the current project, keyed
				// by project UUID, into this dialog's preferences node.
				String key = "playlibrary.sortedColumns." + Project.getCurrent().getUUID();
				String value = ProgramSettings.getPreferences(TablePlayLibraryPanel.class).get(key, null);
				// With no stored value nothing is copied, but the structure refresh and selection
				// mirroring below still run.
				if (value != null) {
					Preferences prefs = FastViewDialog.this.getPreferences();
					prefs.put(key, value);
					try {
						prefs.flush();
					} catch (BackingStoreException e1) {
						// ignore
					}
				}

				// After the refresh, the main library's series, team and season selections are
				// mirrored here.
				library.updateStructure();
				library.selectSeries(FastDrawGUI.currentPlayLibrary().getSelectedSeries());
				library.selectTeam(FastDrawGUI.currentPlayLibrary().getSelectedTeam());
				library.selectSeason(FastDrawGUI.currentPlayLibrary().getSelectedSeason());
			}
		}, 3), new FlatImageButton(new ValueAction("Copy Plays...",
				Resources.createImageIcon("icons/FastView_Copy16.png")) {

			public void actionPerformed(ActionEvent e) {
				// getOperablePlayList receives the prompt "Copy Plays?" and returns the plays that
				// are passed to the copy action.
				new CopyPlaysAdvancedAction(library.getOperablePlayList("Copy Plays?"), true).exec();
			}
		}, 3), 4);

		// The left side stacks the library above the search field and the bottom button bar; the
		// right side is the white, inset viewer panel with a 100x100 minimum.
		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, new BorderPanel(library, new BorderPanel(
				searchField, null, null, null, bottomSearch)), playViewerPanel);
		getContentPane().add(split);

		// Defaults when nothing is saved: 50% zoom, large mode, 500x400 at (0,0), and the divider
		// at 150.
		Preferences prefs = getPreferences();
		playViewer.setZoom(prefs.get("zoom", "50%"));
		smallMode = prefs.getBoolean("smallMode", false);
		split.setDividerSize(smallMode ? 0 : 10);
		split.getLeftComponent().setVisible(!smallMode);
		if (smallMode) {
			// Small mode takes its size from the _SMALL keys and leaves the divider alone, since
			// the divider and the left side are hidden.
			setBounds(new Rectangle(prefs.getInt("win.x", 0), prefs.getInt("win.y", 0), prefs.getInt(
					"win.width_SMALL", 500), prefs.getInt("win.height_SMALL", 400)));
		} else {
			setBounds(new Rectangle(prefs.getInt("win.x", 0), prefs.getInt("win.y", 0),
					prefs.getInt("win.width", 500), prefs.getInt("win.height", 400)));
			split.setDividerLocation(prefs.getInt("split", 150));
		}
		// Cascading overrides the saved position. If another dialog is open, this one sits 25 px
		// right and down from the most recent one, so (100,80) becomes (125,105).
		if (!openDialogs.isEmpty()) {
			Point loc = openDialogs.get(openDialogs.size() - 1).getLocation();
			loc.translate(25, 25);
			setLocation(loc);
		}
		// Registered only after placement, so the cascade above reads the previous dialog rather
		// than this one.
		openDialogs.add(this);

		JButton copyBtn = new JButton("Copy Frame");
		copyBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				Clipboard.copy(playViewer.getPlayComponent().getHoverFrame());
			}
		});
		// The Copy Frame button copies the frame that getHoverFrame reports at click time.
		playViewer.getPlayComponent().addHover(copyBtn);
		setVisible(true);
	}

	private Preferences getPreferences() {
		// Keyed by the runtime class, so a subclass would read and write its own preferences node.
		return ProgramSettings.getPreferences(getClass());
	}

	/**
	 * Saves the bounds of the mode being left, switches the layout, then applies the bounds saved
	 * for the mode being entered, and flushes.
	 */
	private void setSmallMode(boolean small) {
		Preferences prefs = getPreferences();
		Rectangle bounds = getBounds();
		// smallMode still holds the old mode here, which selects the keys to write.
		if (smallMode) {
			prefs.putInt("win.x", bounds.x);
			prefs.putInt("win.y", bounds.y);
			prefs.putInt("win.width_SMALL", bounds.width);
			prefs.putInt("win.height_SMALL", bounds.height);
		} else {
			prefs.putInt("win.x", bounds.x);
			prefs.putInt("win.y", bounds.y);
			prefs.putInt("win.width", bounds.width);
			prefs.putInt("win.height", bounds.height);
			prefs.putInt("split", split.getDividerLocation());
		}
		smallMode = small;
		split.setDividerSize(smallMode ? 0 : 10);
		split.getLeftComponent().setVisible(!smallMode);
		if (smallMode) {
			// With no saved small size, the default is the first child's preferred size plus
			// 60x80; for example 300x200 becomes 360x280.
			Dimension pref = playViewer.getPlayComponent().getComponent(0).getPreferredSize();
			pref.width += 60;
			pref.height += 80;
			setBounds(new Rectangle(prefs.getInt("win.x", 0), prefs.getInt("win.y", 0), prefs.getInt(
					"win.width_SMALL", pref.width), prefs.getInt("win.height_SMALL", pref.height)));
		} else {
			setBounds(new Rectangle(prefs.getInt("win.x", 0), prefs.getInt("win.y", 0),
					prefs.getInt("win.width", 500), prefs.getInt("win.height", 400)));
			split.setDividerLocation(prefs.getInt("split", 150));
		}
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			// ignore
		}
	}

	public Play getCurrentPlay() {
		return playViewer.getCurrentPlay();
	}

	/**
	 * Saves bounds for the current mode, plus zoom and the mode flag, flushes, then unregisters
	 * the dialog and hides it with setVisible(false), not dispose.
	 */
	public void close() {
		Preferences prefs = getPreferences();
		Rectangle bounds = getBounds();
		if (smallMode) {
			prefs.putInt("win.x_SMALL", bounds.x);
			prefs.putInt("win.y_SMALL", bounds.y);
			prefs.putInt("win.width_SMALL", bounds.width);
			prefs.putInt("win.height_SMALL", bounds.height);
		} else {
			prefs.putInt("win.x", bounds.x);
			prefs.putInt("win.y", bounds.y);
			prefs.putInt("win.width", bounds.width);
			prefs.putInt("win.height", bounds.height);
			prefs.putInt("split", split.getDividerLocation());
		}
		prefs.put("zoom", playViewer.getZoom());
		prefs.putBoolean("smallMode", smallMode);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			// ignore
		}
		// The dialog is removed before hiding, so closeAll's countdown loop shrinks the list by
		// one per call.
		openDialogs.remove(this);
		setVisible(false);
	}
}
