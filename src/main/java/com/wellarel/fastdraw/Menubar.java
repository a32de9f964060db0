/*
 * Builds the application's main menu bar and connects each item to its handler. Most handlers look
 * up the current project, play editor, frame editor or library through static accessors at click
 * time, then run an action object or open a dialog. The recent-files, zoom, copy-to, change-team
 * and change-series submenus are emptied and refilled each time they open, so they always reflect
 * the current project. Enabling is table-driven: each MenuState row pairs one item with a flag per
 * mode, and the enable*Mode methods walk the rows and apply one column. The static file handlers
 * all go through closeAction, which saves a dirty project, unlocks its file and resets the UI
 * before new, open, quit or deactivate continue.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.support.FastSupportDialog;
import com.wellarel.commons.ui.JScrollMenu;
import com.wellarel.commons.ui.LinkMenu;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.commons.util.FileUtil;
import com.wellarel.commons.util.HTTPUtils;
import com.wellarel.commons.util.RecentFiles;
import com.wellarel.commons.util.Resources;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.actions.ChangeSeriesAction;
import com.wellarel.fastdraw.actions.ChangeTeamAction;
import com.wellarel.fastdraw.actions.DeleteSeriesAction;
import com.wellarel.fastdraw.actions.DeleteTeamAction;
import com.wellarel.fastdraw.actions.FastBuildAction;
import com.wellarel.fastdraw.actions.FastPrintAction;
import com.wellarel.fastdraw.actions.NewSeriesAction;
import com.wellarel.fastdraw.actions.NewTeamAction;
import com.wellarel.fastdraw.actions.frame.ClearFrameAction;
import com.wellarel.fastdraw.actions.frame.DeleteFrameAction;
import com.wellarel.fastdraw.actions.frame.InsertAfterFrameAction;
import com.wellarel.fastdraw.actions.frame.InsertBeforeFrameAction;
import com.wellarel.fastdraw.actions.frame.RevertFrameAction;
import com.wellarel.fastdraw.actions.play.CopyPlaysAction;
import com.wellarel.fastdraw.actions.play.CopyPlaysAdvancedAction;
import com.wellarel.fastdraw.actions.play.DeletePlaysAction;
import com.wellarel.fastdraw.actions.play.RevertPlayAction;
import com.wellarel.fastdraw.actions.playbook.DeletePlaybookAction;
import com.wellarel.fastdraw.actions.playbook.RenamePlaybookAction;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.drawing.undo.RedoAction;
import com.wellarel.fastdraw.drawing.undo.UndoAction;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.position.PositionEditorDialog;
import com.wellarel.fastdraw.print.FastDrawPrinter;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.trade.InboxMenuModel;
import com.wellarel.fastdraw.trade.ListManager;
import com.wellarel.fastdraw.trade.Message;
import com.wellarel.fastdraw.trade.SendTrade;
import com.wellarel.fastdraw.trade.ValidateEmailDialog;
import com.wellarel.fastdraw.util.Clipboard;
import com.wellarel.fastdraw.util.SplashScreen;
import com.install4j.api.Util;

import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/** Main menu bar of the application. */
public class Menubar extends JMenuBar {
	/**
	 * One row of the enable table. Its constructor appends the row to the enclosing menubar's
	 * menuStates list, so creating a row is all that registering an item takes. Because the class
	 * is an inner class, rows can only be created from a Menubar instance, and the constructor
	 * here does exactly that. The false defaults on the fields are always overwritten by the
	 * constructor.
	 */
	class MenuState {
		JMenuItem mi;
		boolean noFileMode = false;
		boolean drawMode = false;
		boolean playbookMode = false;
		boolean previewMode = false;
		boolean readOnlyMode = false;

		MenuState(JMenuItem mi, boolean noFileMode, boolean drawMode, boolean playbookMode, boolean previewMode,
				boolean readOnlyMode) {
			this.mi = mi;
			this.noFileMode = noFileMode;
			this.drawMode = drawMode;
			this.playbookMode = playbookMode;
			this.previewMode = previewMode;
			this.readOnlyMode = readOnlyMode;
			menuStates.add(this);
		}
	}

	/**
	 * Holds the rows in creation order, and the enable*Mode methods iterate over it. Items that
	 * never get a row, such as Open, Save, Quit, Undo and the recent-files menu, are left
	 * untouched by those loops. Their state either stays fixed or is set by
	 * updateMultiProjectMenuItems.
	 */
	ArrayList<MenuState> menuStates = new ArrayList<Menubar.MenuState>();

	/**
	 * Project file extension. The open, save-as and import dialogs lower-case each file name
	 * before comparing it with this, so "PLAYS.FDB" passes their filters. WILDCARD_EXTENSION is
	 * the pattern they preselect in the file-name field.
	 */
	public static final String EXTENSION = ".fdb";
	public static final String WILDCARD_EXTENSION = "*" + EXTENSION;

	JMenu
			fileMenu = new JMenu("File"),
			recentMenu = new JMenu("Recent Files"),
			editMenu = new JMenu("Edit"),
			teamMenu = new JMenu("Team"),
			seriesMenu = new JMenu("Series"),
			playMenu = new JMenu("Play"),
			frameMenu = new JMenu("Frame"),
			stencilMenu = new JMenu("Stencil"),
			playbookMenu = new JMenu("Playbook"),
			fastshareMenu = new JMenu("FastShare");
	public JMenu fasttradeMenu = new JMenu("FastTrade");
	LinkMenu videosMenu = new LinkMenu("How-To Videos",
			"http://videos.example/howtovideos/drawvideos.txt", 0, 0);
	JMenu helpMenu = new JMenu("Help");

	JMenuItem
			syncMenuItem = new JMenuItem("Open FastShare...", Resources.createImageIcon("images/sync.png")),
			newPlayFileMenuItem = new JMenuItem("New Play..."),
			newTeamFileMenuItem = new JMenuItem("New Team..."),
			newSeriesFileMenuItem = new JMenuItem("New Series..."),

			newMenuItem = new JMenuItem("New File..."),
			openMenuItem = new JMenuItem("Open File..."),
			closeMenuItem = new JMenuItem("Close File"),
			saveMenuItem = new JMenuItem("Save File"),
			saveAsMenuItem = new JMenuItem("Save File As..."),
			exportMenuItem = new JMenuItem("Export..."),
			importMenuItem = new JMenuItem("Import From File..."),
			importBackupMenuItem = new JMenuItem("Import From Backup..."),
			settingsMenuItem = new JMenuItem("Program Settings..."),
			fastprintMenuItem = new JMenuItem("FastPrint"),
			quitMenuItem = new JMenuItem("Quit"),

			undoMenuItem = new JMenuItem(new UndoAction()),
			redoMenuItem = new JMenuItem(new RedoAction()),

			drawModeMenuItem = new JMenuItem("Draw Mode"),
			playbookModeMenuItem = new JMenuItem("Playbook Mode"),
			previewModeMenuItem = new JMenuItem("Preview Mode");

	JMenu zoomMenu = new JMenu("Zoom");

	JCheckBoxMenuItem
			showGridCheckBoxMenuItem = new JCheckBoxMenuItem("View Grid"),
			snapToGridCheckBoxMenuItem = new JCheckBoxMenuItem("Snap Positions to Grid"),
			showColorBGCheckBoxMenuItem = new JCheckBoxMenuItem("View Color Background"),
			showLOSCheckBoxMenuItem = new JCheckBoxMenuItem("View Line of Scrimmage"),
			showBallCheckBoxMenuItem = new JCheckBoxMenuItem("View Ball");

	JMenuItem
			flexFieldsMenuItem = new JMenuItem("FlexFields..."),
			positionsEditorMenuItem = new JMenuItem("Positions Editor..."),

			newTeamMenuItem = new JMenuItem("New Team..."),
			newSeriesMenuItem = new JMenuItem("New Series..."),
			renameTeamMenuItem = new JMenuItem("Rename Current Team..."),
			renameSeriesMenuItem = new JMenuItem("Rename Current Series..."),
			deleteTeamMenuItem = new JMenuItem("Delete Current Team..."),
			deleteSeriesMenuItem = new JMenuItem("Delete Current Series..."),
			modifyTeamMenuItem = new JMenuItem("Modify Team List..."),
			modifySeriesMenuItem = new JMenuItem("Modify Series List..."),

			newPlayMenuItem = new JMenuItem("New Play..."),
			renamePlayMenuItem = new JMenuItem("Rename..."),
			deletePlayMenuItem = new JMenuItem("Delete...");

	/**
	 * The os.name property is read once, when the menu bar is built. Names starting with "Mac" get
	 * a plain JMenu; every other platform gets the commons JScrollMenu. The same test is repeated
	 * for the change-team and change-series menus below.
	 */
	JMenu copyPlayToMenu = (System.getProperty("os.name").startsWith("Mac") ? new JMenu("Copy Play To")
			: new JScrollMenu("Copy Play To"));

	JMenuItem
			advancedCopyMenuItem = new JMenuItem("Advanced Copy..."),
			revertPlayMenuItem = new JMenuItem("Revert Current Play");

	JMenu
			changeTeamMenu = (System.getProperty("os.name").startsWith("Mac") ? new JMenu("Change Team To")
					: new JScrollMenu("Change Team To")),
			changeSeriesMenu = (System.getProperty("os.name").startsWith("Mac") ? new JMenu("Change Series To")
					: new JScrollMenu("Change Series To")),
			sortByMenu = new JMenu("Sort By");

	JMenuItem
			clearFrameMenuItem = new JMenuItem("Clear Frame"),
			deleteFrameMenuItem = new JMenuItem("Delete Frame"),
			insertFrameBeforeMenuItem = new JMenuItem("Insert Before Frame"),
			insertFrameAfterMenuItem = new JMenuItem("Insert After Frame"),
			copyFrameMenuItem = new JMenuItem("Copy Frame"),
			pasteFrameMenuItem = new JMenuItem("Paste Frame"),
			fastbuildFrameMenuItem = new JMenuItem("FastBuild Frame"),
			revertFrameMenuItem = new JMenuItem("Revert Current Frame"),
			deleteStencilMenuItem = new JMenuItem("Delete Selected Stencil"),

			newPlaybookMenuItem = new JMenuItem("New Playbook..."),
			newPlaybookWizardMenuItem = new JMenuItem("New Playbook Wizard..."),
			renamePlaybookMenuItem = new JMenuItem("Rename Playbook..."),
			newChapterPlaybookMenuItem = new JMenuItem("New Chapter..."),
			newFastChapterPlaybookMenuItem = new JMenuItem("New FastChapter..."),
			deletePlaybookMenuItem = new JMenuItem("Delete Playbook..."),
			exportPlaybookMenuItem = new JMenuItem("Export Playbook into Excel..."),

			knowledgebaseMenuItem = new JMenuItem("FastQuestions..."),
			deactivateMenuItem = new JMenuItem("Deactivate Software..."),
			testConnectionMenuItem = new JMenuItem("Test Connection to Server..."),
			fastmodelsoftwareMenuItem = new JMenuItem("Visit our Website"),
			purchaseSoftwareMenuItem = new JMenuItem("Purchase or Renew Licenses..."),
			checkForUpdatesMenuItem = new JMenuItem("Check for Updates..."),
			aboutMenuItem = new JMenuItem("About FastDraw..."),
			updatePropertiesMenuItem = new JMenuItem("Update Activation Info..."),

			inboxMenuItem = new JMenuItem("FastTrade Manager"),
			sendCheckedPlaysMenuItem = new JMenuItem("Send Plays..."),
			sendPlaybookMenuItem = new JMenuItem("Send Playbook..."),
			listManagerMenuItem = new JMenuItem("List Manager..."),
			validateEmailMenuItem = new JMenuItem("Setup Fast Trade Account...");

	public JCheckBoxMenuItem getShowGridCheckBoxMenuItem() {
		return showGridCheckBoxMenuItem;
	}

	/**
	 * Work happens in three phases: items are placed into menus, listeners are attached, then
	 * enable rows are registered. License level, license features and portal availability are read
	 * only here while menus are assembled. An item that was left out stays absent for the lifetime
	 * of this Menubar, even though its listener and row are still set up.
	 */
	public Menubar() {
		/** Menu assembly */
		fileMenu.add(newPlayFileMenuItem);
		fileMenu.add(newTeamFileMenuItem);
		fileMenu.add(newSeriesFileMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(saveMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(saveAsMenuItem);
		fileMenu.add(recentMenu);
		fileMenu.add(newMenuItem);
		fileMenu.add(openMenuItem);
		fileMenu.add(closeMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(fastprintMenuItem);
		fileMenu.add(exportMenuItem);
		fileMenu.add(importMenuItem);
		fileMenu.add(importBackupMenuItem);
		fileMenu.add(settingsMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(quitMenuItem);
		add(fileMenu);

		editMenu.add(drawModeMenuItem);
		editMenu.add(playbookModeMenuItem);
		editMenu.add(previewModeMenuItem);
		// Undo and redo, with the menu-shortcut modifier plus Z and Y, appear only at the ADVANCED
		// product level or above. getMenuShortcutKeyMask gives Ctrl on Windows and Linux and
		// Command on macOS, so the same code gives native shortcuts on each platform.
		if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
			editMenu.addSeparator();
			editMenu.add(undoMenuItem);
			editMenu.add(redoMenuItem);
			undoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			redoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y,
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		editMenu.addSeparator();
		editMenu.add(zoomMenu);
		editMenu.add(showGridCheckBoxMenuItem);
		editMenu.add(snapToGridCheckBoxMenuItem);
		editMenu.add(showColorBGCheckBoxMenuItem);
		editMenu.add(showLOSCheckBoxMenuItem);
		editMenu.add(showBallCheckBoxMenuItem);
		// Flex fields are added only at the ADVANCED level. The item still gets an enable row
		// further down, but setEnabled on an item that is not in any menu has no visible effect.
		if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
			editMenu.add(flexFieldsMenuItem);
		}
		editMenu.add(positionsEditorMenuItem);

		teamMenu.add(newTeamMenuItem);
		teamMenu.add(renameTeamMenuItem);
		teamMenu.add(deleteTeamMenuItem);
		// Modify Team List and Modify Series List are gated the same way. Their listeners and rows
		// are created whatever the license level.
		if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
			teamMenu.add(modifyTeamMenuItem);
		}

		seriesMenu.add(newSeriesMenuItem);
		seriesMenu.add(renameSeriesMenuItem);
		seriesMenu.add(deleteSeriesMenuItem);
		if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
			seriesMenu.add(modifySeriesMenuItem);
		}

		add(editMenu);
		add(teamMenu);
		add(seriesMenu);

		playMenu.add(newPlayMenuItem);
		playMenu.addSeparator();
		playMenu.add(renamePlayMenuItem);
		playMenu.add(deletePlayMenuItem);
		playMenu.add(revertPlayMenuItem);
		playMenu.addSeparator();
		playMenu.add(copyPlayToMenu);
		playMenu.add(advancedCopyMenuItem);
		playMenu.add(changeTeamMenu);
		playMenu.add(changeSeriesMenu);
		playMenu.add(sortByMenu);
		playMenu.addSeparator();
		add(playMenu);

		frameMenu.add(clearFrameMenuItem);
		frameMenu.add(deleteFrameMenuItem);
		frameMenu.add(revertFrameMenuItem);
		frameMenu.add(insertFrameBeforeMenuItem);
		frameMenu.add(insertFrameAfterMenuItem);
		frameMenu.add(fastbuildFrameMenuItem);
		frameMenu.add(copyFrameMenuItem);
		frameMenu.add(pasteFrameMenuItem);
		frameMenu.addSeparator();
		add(frameMenu);

		playbookMenu.add(newPlaybookMenuItem);
		playbookMenu.add(newPlaybookWizardMenuItem);
		playbookMenu.addSeparator();
		playbookMenu.add(renamePlaybookMenuItem);
		playbookMenu.add(deletePlaybookMenuItem);
		playbookMenu.addSeparator();
		playbookMenu.add(newChapterPlaybookMenuItem);
		playbookMenu.add(newFastChapterPlaybookMenuItem);
		add(playbookMenu);

		// Below the ADVANCED level the FastShare menu is never added to the bar at all, so the
		// Open FastShare item cannot be reached from the menus.
		if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
			fastshareMenu.add(syncMenuItem);
			add(fastshareMenu);
		}

		fasttradeMenu.add(inboxMenuItem);
		fasttradeMenu.add(sendCheckedPlaysMenuItem);
		fasttradeMenu.add(sendPlaybookMenuItem);
		// The list manager is offered only when the license returns a non-null feature named
		// "MassTrader". The separator is added inside the same branch, so no stray separator
		// appears without the feature.
		if (License.getInstance().getFeature("MassTrader") != null) {
			fasttradeMenu.addSeparator();
			fasttradeMenu.add(listManagerMenuItem);
		}
		fasttradeMenu.addSeparator();
		fasttradeMenu.add(validateEmailMenuItem);
		add(fasttradeMenu);

		add(videosMenu);

		helpMenu.add(videosMenu);
		helpMenu.addSeparator();
		// Contact Support is built straight from an AbstractAction. It has no field and no enable
		// row, so it stays enabled in every mode, including when no file is open.
		helpMenu.add(new AbstractAction("Contact FastSupport...") {
			public void actionPerformed(ActionEvent e) {
				new FastSupportDialog(FastDrawGUI.getUI().getFrame());
			}
		});
		// The purchase item is shown only when the portal is reachable at construction time. Its
		// listener checks again at click time.
		if (ReadOnly.isPortalAvailable())
			helpMenu.add(purchaseSoftwareMenuItem);
		helpMenu.add(updatePropertiesMenuItem);
		// Deactivate is hidden when getProductLevelIncludeExpired reports TRIAL. The export
		// handler below uses the same test to refuse exporting.
		if (License.getInstance().getProductLevelIncludeExpired() != ProductLevel.TRIAL)
			helpMenu.add(deactivateMenuItem);
		helpMenu.add(testConnectionMenuItem);
		helpMenu.add(checkForUpdatesMenuItem);
		helpMenu.addSeparator();
		helpMenu.add(fastmodelsoftwareMenuItem);
		helpMenu.add(aboutMenuItem);
		add(helpMenu);

		/** Action Assignments */
		purchaseSoftwareMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ReadOnly.isPortalAvailable()) {
					BrowserLauncher
							.openURL(LicenseManager.getInstance().getServerName() + "portal/login.jsp?acctId=" +
									HTTPUtils.urlEncode(
											License.getInstance().getSalesforceID()) +
									"&hash=" + HTTPUtils
											.urlEncode(License.getInstance().getSalesforceHash()) +
									"&product=FastDraw");
				} else {
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
							"Please call us at (555)010-0199.",
							"FastDraw",
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});

		syncMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new FastShareDialog(FastDrawGUI.getUI().getFrame());
			}
		});

		// New, Open, Close, Save and Save As delegate to the static handlers below, passing the
		// main frame. The boolean each handler returns is ignored here, since the handlers report
		// their own failures in dialogs.
		newMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newAction(FastDrawGUI.getUI().getFrame());
			}
		});

		openMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openAction(FastDrawGUI.getUI().getFrame());
			}
		});

		closeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeAction(FastDrawGUI.getUI().getFrame());
			}
		});

		saveMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAction(FastDrawGUI.getUI().getFrame());
			}
		});

		saveAsMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAsAction(FastDrawGUI.getUI().getFrame());
			}
		});

		exportMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The trial check runs at click time rather than when the menu is built, so the
				// item is visible but refuses to open the export dialog at the TRIAL level.
				if (License.getInstance().getProductLevelIncludeExpired() == ProductLevel.TRIAL) {
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
							"This feature is not available in Trial mode.", "FastDraw",
							JOptionPane.INFORMATION_MESSAGE);
				} else {
					new ExportDialog(FastDrawGUI.getUI().getFrame()).setVisible(true);
				}
			}
		});

		importMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importAction(FastDrawGUI.getUI().getFrame());
			}
		});
		importBackupMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importBackupAction(FastDrawGUI.getUI().getFrame());
			}
		});

		settingsMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The play editor is repainted right after the settings dialog is constructed, so
				// display settings changed there show up on the canvas.
				new ProgramSettingsDialog(FastDrawGUI.getUI().getFrame());
				FastDrawGUI.currentPlayEditor().repaint();
			}
		});

		positionsEditorMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Without a current project the click does nothing, because the positions editor
				// needs a project to edit.
				if (Project.getCurrent() != null)
					new PositionEditorDialog(FastDrawGUI.getUI().getFrame());
			}
		});

		recentMenu.addMenuListener(new MenuListener() {
			public void menuCanceled(MenuEvent e) {
			}

			public void menuDeselected(MenuEvent e) {
			}

			// The submenu is rebuilt from the stored preferences every time it opens, so files
			// recorded by open, save or save-as show up at once. Each entry captures its own path
			// string s. Picking an entry goes through openAction(frame, file), which closes the
			// current project first and then skips the file dialog.
			public void menuSelected(MenuEvent e) {
				recentMenu.removeAll();
				for (final String s : RecentFiles.getRecentFiles(ProgramSettings.getPreferences()))
					recentMenu.add(new AbstractAction(s) {
						public void actionPerformed(ActionEvent e) {
							openAction(FastDrawGUI.getUI().getFrame(), new File(s));
						}
					});
			}
		});

		fastprintMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// FastPrint runs only when a project is open. Otherwise the click is silently
				// ignored.
				if (Project.getCurrent() != null)
					new FastPrintAction().exec();
			}
		});

		quitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The application exits only when closeAction returns true. If the user cancels a
				// save prompt or the save fails, the program keeps running with the project still
				// open.
				if (closeAction(FastDrawGUI.getUI().getFrame()))
					FastDrawGUI.getInstance().exit();
			}
		});

		drawModeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FastDrawGUI.getUI().showPlayEditor(false);
			}
		});

		playbookModeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FastDrawGUI.getUI().showPlaybookEditor(false);
			}
		});

		previewModeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FastDrawGUI.getUI().showPreview(false);
			}
		});

		/*
		 * Zoom submenu. It is rebuilt each time it is opened so that it matches the
		 * zoom choices of the play editor combobox.
		 */
		zoomMenu.addMenuListener(new MenuListener() {
			public void menuCanceled(MenuEvent e) {
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuSelected(MenuEvent e) {
				zoomMenu.removeAll();
				// Choices are read from the current play editor's zoom combo on every open, so the
				// menu never holds entries that are out of date. Each element's toString is used
				// both as the item label and as the value passed to setZoom.
				ListModel model = FastDrawGUI.currentPlayEditor().getZoomCombo().getModel();
				for (int i = 0; i < model.getSize(); i++) {
					final String pct = model.getElementAt(i).toString();
					final JMenuItem item = zoomMenu.add(new JRadioButtonMenuItem(new AbstractAction(pct) {
						public void actionPerformed(ActionEvent e) {
							FastDrawGUI.currentPlayEditor().setZoom(pct);
						}
					}));
					// Selection is decided by exact string equality with getZoom. For example, if
					// getZoom returns the same text as the third combo entry, only that entry is
					// shown as selected.
					if (pct.equals(FastDrawGUI.currentPlayEditor().getZoom()))
						item.setSelected(true);
				}
			}
		});

		getShowGridCheckBoxMenuItem().addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// The menu checkbox is mirrored into the play editor's own grid checkbox rather
				// than into renderProps. This keeps the two controls in step when the menu item
				// changes.
				FastDrawGUI.currentPlayEditor().getGridCheckbox()
						.setSelected(getShowGridCheckBoxMenuItem().isSelected());
			}
		});

		snapToGridCheckBoxMenuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Snapping is stored as a flag in the editor's render properties without a
				// repaint. The other view options below set their flag and then repaint
				// immediately.
				FastDrawGUI.currentPlayEditor().renderProps.snapToGrid = snapToGridCheckBoxMenuItem.isSelected();
			}
		});

		showColorBGCheckBoxMenuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				FastDrawGUI.currentPlayEditor().renderProps.fillColorBackground = showColorBGCheckBoxMenuItem
						.isSelected();
				FastDrawGUI.currentPlayEditor().repaint();
			}
		});

		showLOSCheckBoxMenuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				FastDrawGUI.currentPlayEditor().renderProps.drawLineOfScrimmage = showLOSCheckBoxMenuItem
						.isSelected();
				FastDrawGUI.currentPlayEditor().repaint();
			}
		});

		showBallCheckBoxMenuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				FastDrawGUI.currentPlayEditor().renderProps.drawBallLocation = showBallCheckBoxMenuItem
						.isSelected();
				FastDrawGUI.currentPlayEditor().repaint();
			}
		});

		flexFieldsMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new FlexFieldsDialog(FastDrawGUI.getUI().getFrame());
			}
		});

		// Each item gets its own NewTeamAction or NewSeriesAction instance, and its
		// createActionListener supplies the listener. The Team menu and File menu versions
		// therefore behave alike but share no action object.
		newTeamMenuItem.addActionListener(new NewTeamAction().createActionListener());
		newTeamFileMenuItem.addActionListener(new NewTeamAction().createActionListener());

		newSeriesMenuItem.addActionListener(new NewSeriesAction().createActionListener());
		newSeriesFileMenuItem.addActionListener(new NewSeriesAction().createActionListener());

		renameTeamMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				renameCurrentTeam();
			}
		});

		deleteTeamMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DeleteTeamAction.deleteCurrentTeam();
			}
		});

		modifyTeamMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens the label-set editor on the project's team set, with its title and labels.
				// DeleteTeamAction.class is passed in for the editor's deletions. The series
				// version below passes the series set and DeleteSeriesAction.class.
				new LabelSetEditor(FastDrawGUI.getUI().getFrame(), Project.getCurrent().getTeamSet(),
						"Modify Team List", "Teams",
						"Team", DeleteTeamAction.class);
			}
		});

		renameSeriesMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				renameCurrentSeries();
			}
		});

		deleteSeriesMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DeleteSeriesAction.deleteCurrentSeries();
			}
		});

		modifySeriesMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new LabelSetEditor(FastDrawGUI.getUI().getFrame(), Project.getCurrent().getSeriesSet(),
						"Modify Series List", "Series", "Series", DeleteSeriesAction.class);
			}
		});

		// One listener instance is shared by the Play menu and File menu "New Play" items, so both
		// go through the same NullPointerException guard.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Project.getCurrent().newPlay();
				} catch (NullPointerException ex) {
				} // no project
			}
		};
		newPlayMenuItem.addActionListener(al);
		newPlayFileMenuItem.addActionListener(al);

		renamePlayMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Play play = FastDrawGUI.currentPlayEditor().getCurrentPlay();
				if (play == null)
					return;
				// The dialog is seeded with the current name. Cancel returns null and leaves the
				// play untouched. On success both the library view and the editor fields are
				// refreshed, since each shows the name.
				String s = (String) JOptionPane.showInputDialog(FastDrawGUI.getUI().getFrame(),
						"Rename play:", "FastDraw", JOptionPane.PLAIN_MESSAGE, null, null, play.getName());
				if (s != null) {
					play.setName(s);
					FastDrawGUI.currentPlayLibrary().updateView();
					FastDrawGUI.currentPlayEditor().updateFields();
				}
			}
		});

		deletePlayMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The operable play list is built with the title "Delete Plays". The second
				// argument is true exactly when no plays are checked in the library.
				DeletePlaysAction action = new DeletePlaysAction(
						FastDrawGUI.currentPlayLibrary().getOperablePlayList("Delete Plays"),
						!FastDrawGUI.currentPlayLibrary().arePlaysChecked());
				action.exec();
			}
		});

		revertPlayMenuItem.addActionListener(new RevertPlayAction(null).createActionListener());

		changeTeamMenu.addMenuListener(new MenuListener() {
			public void menuCanceled(MenuEvent e) {
			}

			public void menuDeselected(MenuEvent e) {
			}

			// The submenu is cleared before the null check, so with no current play it opens empty
			// instead of showing a previous play's teams. Each entry captures its label and builds
			// a ChangeTeamAction over the library's operable play list, with a title such as
			// "Change Team to " followed by the label.
			public void menuSelected(MenuEvent e) {
				final Play play = FastDrawGUI.currentPlayEditor().getCurrentPlay();
				changeTeamMenu.removeAll();
				if (play == null)
					return;
				for (final LabelSet.Label team : Project.getCurrent().teamSet.getLabels()) {
					changeTeamMenu.add(new AbstractAction(team.toString()) {
						@Override
						public void actionPerformed(ActionEvent e) {
							ChangeTeamAction action = new ChangeTeamAction(
									FastDrawGUI.currentPlayLibrary().getOperablePlayList("Change Team to " + team),
									team);
							action.exec();
						}
					});
					// After the first team label is added, the item count is 1, so a separator
					// goes in right after it. With teams A, B and C the menu reads A, separator,
					// B, C.
					if (changeTeamMenu.getItemCount() == 1)
						changeTeamMenu.addSeparator();
				}
			}
		});

		changeSeriesMenu.addMenuListener(new MenuListener() {
			public void menuCanceled(MenuEvent e) {
			}

			public void menuDeselected(MenuEvent e) {
			}

			// This works like the team submenu, but without a separator. The action title uses the
			// sport module's series wording, so a sport that names series differently gets a
			// different title.
			public void menuSelected(MenuEvent e) {
				final Play play = FastDrawGUI.currentPlayEditor().getCurrentPlay();
				changeSeriesMenu.removeAll();
				if (play == null)
					return;
				for (final LabelSet.Label series : Project.getCurrent().seriesSet.getLabels()) {
					changeSeriesMenu.add(new AbstractAction(series.toString()) {
						@Override
						public void actionPerformed(ActionEvent e) {
							ChangeSeriesAction action = new ChangeSeriesAction(FastDrawGUI.currentPlayLibrary()
									.getOperablePlayList("Change " +
											SportModule.getCurrent().getSeriesText() + " to " +
											series),
									series);
							action.exec();
						}
					});
				}
			}
		});

		advancedCopyMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Advanced copy works on the library's operable play list titled "Copy Plays?" and
				// passes false as its second argument, unlike delete, which passes the checked
				// state.
				CopyPlaysAdvancedAction action = new CopyPlaysAdvancedAction(
						FastDrawGUI.currentPlayLibrary().getOperablePlayList("Copy Plays?"),
						false);
				action.exec();
			}
		});

		copyPlayToMenu.addMenuListener(new MenuListener() {
			public void menuCanceled(MenuEvent e) {
			}

			public void menuDeselected(MenuEvent e) {
			}

			// The first entry copies the current play into its own team. Then one entry is added
			// per team label, and a separator is added once the count reaches 2. With teams A and
			// B the menu reads "This Team (A)", A, separator, B. If the submenu opens with no
			// current play, it stays empty.
			public void menuSelected(MenuEvent e) {
				final Play play = FastDrawGUI.currentPlayEditor().getCurrentPlay();
				copyPlayToMenu.removeAll();
				if (play == null)
					return;
				copyPlayToMenu.add(new AbstractAction("This Team (" + play.getTeam() + ")") {
					public void actionPerformed(ActionEvent e) {
						CopyPlaysAction.copyPlay(play, play.getTeam());
					}
				});
				for (final LabelSet.Label team : Project.getCurrent().teamSet.getLabels()) {
					copyPlayToMenu.add(new AbstractAction(team.toString()) {
						public void actionPerformed(ActionEvent e) {
							CopyPlaysAction.copyPlay(play, team);
						}
					});
					if (copyPlayToMenu.getItemCount() == 2)
						copyPlayToMenu.addSeparator();
				}
			}
		});

		// The label is supplied by overriding getValue for the "Name" key (Action.NAME) instead of
		// passing it to the constructor. Swing reads it when the menu item is built from the
		// action, so the sport's series wording is used. If SportModule lookup throws at that
		// moment, the plain "Team, Series, Name" text is used instead. Every other key returns
		// null.
		sortByMenu.add(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Project.getCurrent().sortPlays(4, true);
				FastDrawGUI.currentPlayLibrary().updateView();
			}

			public Object getValue(String key) {
				if (!"Name".equals(key))
					return null;
				try {
					return "Team, " + SportModule.getCurrent().getSeriesText() + ", Name (A-Z)";
				} catch (Exception ex) {
					return "Team, Series, Name (A-Z)";
				}
			}
		});
		// Each sort item pairs a sortPlays key with its label and refreshes the library view
		// afterwards. Items above the separator pass true; the mirrored items below it pass false
		// with the same keys.
		sortByMenu.add(new AbstractAction("Name (A-Z)") {
			public void actionPerformed(ActionEvent e) {
				Project.getCurrent().sortPlays(1, true);
				FastDrawGUI.currentPlayLibrary().updateView();
			}
		});
		sortByMenu.add(new AbstractAction("Created Date (First on top)") {
			public void actionPerformed(ActionEvent e) {
				Project.getCurrent().sortPlays(2, true);
				FastDrawGUI.currentPlayLibrary().updateView();
			}
		});
		sortByMenu.add(new AbstractAction("Modified Date (First on top)") {
			public void actionPerformed(ActionEvent e) {
				Project.getCurrent().sortPlays(3, true);
				FastDrawGUI.currentPlayLibrary().updateView();
			}
		});
		sortByMenu.addSeparator();
		sortByMenu.add(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Project.getCurrent().sortPlays(4, false);
				FastDrawGUI.currentPlayLibrary().updateView();
			}

			public Object getValue(String key) {
				if (!"Name".equals(key))
					return null;
				try {
					return "Team, " + SportModule.getCurrent().getSeriesText() + ", Name (Z-A)";
				} catch (Exception ex) {
					return "Team, Series, Name (Z-A)";
				}
			}
		});
		sortByMenu.add(new AbstractAction("Name (Z-A)") {
			public void actionPerformed(ActionEvent e) {
				Project.getCurrent().sortPlays(1, false);
				FastDrawGUI.currentPlayLibrary().updateView();
			}
		});
		sortByMenu.add(new AbstractAction("Created Date (Last on top)") {
			public void actionPerformed(ActionEvent e) {
				Project.getCurrent().sortPlays(2, false);
				FastDrawGUI.currentPlayLibrary().updateView();
			}
		});
		sortByMenu.add(new AbstractAction("Modified Date (Last on top)") {
			public void actionPerformed(ActionEvent e) {
				Project.getCurrent().sortPlays(3, false);
				FastDrawGUI.currentPlayLibrary().updateView();
			}
		});

		deleteStencilMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// deleteSelectedStencils reports whether anything was removed. A false result
				// produces the "Nothing selected" message instead of a silent no-op.
				if (!FrameEditor.getCurrent().deleteSelectedStencils())
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "Nothing selected to delete!",
							"FastDraw",
							JOptionPane.INFORMATION_MESSAGE);
			}
		});

		copyFrameMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Clipboard.copy(FrameEditor.getCurrent().getFrame());
				} catch (NullPointerException ex) {
				} // no frame selected
			}
		});

		pasteFrameMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The clipboard is checked before the frame editor is touched, so an empty
					// clipboard produces a message rather than falling into the
					// NullPointerException catch.
					if (!Clipboard.hasFrame()) {
						JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
								"You must copy a frame to the clipboard before pasting a frame.",
								"FastDraw",
								JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					FrameEditor frameEditor = FrameEditor.getCurrent();
					Frame frame = frameEditor.getFrame();
					// The clipboard frame is pasted into the current frame's play, using the
					// current frame's index within that play. The play is then marked modified so
					// the project counts as unsaved.
					Clipboard.pasteFrame(frame.getPlay(), frame.getPlay().indexOf(frame));
					frame.getPlay().setModified();
					FastDrawGUI.currentPlayEditor().update();
					FrameEditor.setCurrent(frameEditor); // restore current frame editor
				} catch (NullPointerException ex) {
				} // no frame currently active
			}
		});

		revertFrameMenuItem.addActionListener(new RevertFrameAction(null).createActionListener());

		insertFrameAfterMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each frame command checks for a current frame editor first and does nothing
				// without one. It then builds its action on that editor's frame and runs it.
				if (FrameEditor.getCurrent() != null)
					new InsertAfterFrameAction(FrameEditor.getCurrent().getFrame()).exec();
			}
		});

		insertFrameBeforeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (FrameEditor.getCurrent() != null)
					new InsertBeforeFrameAction(FrameEditor.getCurrent().getFrame()).exec();
			}
		});

		fastbuildFrameMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (FrameEditor.getCurrent() != null)
					new FastBuildAction(FrameEditor.getCurrent().getFrame()).exec();
			}
		});

		clearFrameMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (FrameEditor.getCurrent() != null)
					new ClearFrameAction(FrameEditor.getCurrent().getFrame()).exec();
			}
		});

		deleteFrameMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (FrameEditor.getCurrent() != null)
					new DeleteFrameAction(FrameEditor.getCurrent().getFrame()).exec();
			}
		});

		newPlaybookMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Project.getCurrent().newPlaybook();
			}
		});
		newPlaybookWizardMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Project.getCurrent().newPlaybookWizard();
			}
		});

		renamePlaybookMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new RenamePlaybookAction().exec();
			}
		});

		newChapterPlaybookMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Adding a chapter needs a selected playbook. Names are trimmed, and a blank or
				// cancelled entry adds nothing. After the chapter is added, the book is marked
				// modified, the playbook editor is updated and the playbook library is rebuilt, so
				// both views show the new chapter.
				Playbook book = FastDrawGUI.currentPlaybookLibrary().getSelectedPlaybook();
				if (book == null)
					return;
				String s = (String) JOptionPane.showInputDialog(FastDrawGUI.getUI().getFrame(),
						"Enter the chapter name:", "FastDraw",
						JOptionPane.PLAIN_MESSAGE, null, null, "");
				if (s != null && s.trim().length() > 0) {
					book.add(new PlaybookChapter(s.trim(), book));
					book.setModified();
					FastDrawGUI.currentPlaybookEditor().update();
					FastDrawGUI.currentPlaybookLibrary().rebuild();
				}
			}
		});
		newFastChapterPlaybookMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// FastChapter creation is delegated to the project once a playbook is selected. If
				// none is selected, the user is asked to select or create one first.
				if (FastDrawGUI.currentPlaybookLibrary().getSelectedPlaybook() == null)
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
							"Please select (or create) a playbook first.",
							"FastDraw", JOptionPane.INFORMATION_MESSAGE);
				else
					Project.getCurrent().newFastChapter();
			}
		});

		deletePlaybookMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new DeletePlaybookAction().exec();
			}
		});
		exportPlaybookMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportCurrentPlaybook(FastDrawGUI.getUI().getFrame(),
						FastDrawGUI.currentPlaybookLibrary().getSelectedPlaybook());
			}
		});

		knowledgebaseMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
						"FastDraw Knowledgebase Coming Soon.",
						"FastDraw", JOptionPane.INFORMATION_MESSAGE);
			}
		});

		fastmodelsoftwareMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BrowserLauncher.openURL("http://www.sportsvendor.example/");
			}
		});

		deactivateMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A return of 0 from showConfirmDialog is YES_OPTION. Deactivation also waits for
				// closeAction to succeed, so unsaved work is saved, or the whole step is
				// abandoned, before the license is deactivated.
				if (0 == JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(),
						"<html>Deactivation allows you to install FastDraw on a different computer.<br>Once this is done, " +
								"FastDraw will not run on this computer until you re-activate it.<br><br>Are you sure you " +
								"want to deactivate FastDraw on this computer?",
						"FastDraw", JOptionPane.YES_NO_OPTION)) {
					if (closeAction(FastDrawGUI.getUI().getFrame())) {
						License.getInstance().deactivate();
					}
				}
			}
		});

		updatePropertiesMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				License.getInstance().updateProperties();
			}
		});

		testConnectionMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				License.getInstance().testConnection();
			}
		});

		checkForUpdatesMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new CheckForUpdates(FastDrawGUI.getUI().getFrame());
			}
		});

		aboutMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reuses the splash screen as the About box. A mouse press anywhere on it hides it
				// again.
				final SplashScreen ss = new SplashScreen();
				ss.addMouseListener(new MouseAdapter() {
					public void mousePressed(MouseEvent e) {
						ss.setVisible(false);
					}
				});
				ss.setVisible(true);
			}
		});

		inboxMenuItem.addActionListener(InboxMenuModel.getInboxMenuAction());
		sendCheckedPlaysMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Trading plays works on the plays checked in the library. An empty list gives an
				// error dialog instead of opening SendTrade with nothing to send.
				List<Play> plays = FastDrawGUI.currentPlayLibrary().getCheckedPlays();
				if (plays.isEmpty())
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
							"Please check the plays in the library you want to FastTrade.",
							"Send Plays", JOptionPane.ERROR_MESSAGE);
				else
					new SendTrade(FastDrawGUI.getUI().getFrame(), new Message(plays));
			}
		});
		sendPlaybookMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Trading a playbook needs a selected playbook. Without one, a warning is shown
				// and no SendTrade dialog is created.
				Playbook playbook = FastDrawGUI.currentPlaybookLibrary().getSelectedPlaybook();
				if (playbook == null)
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
							"You must create a playbook before FastTrading it.",
							"Send Playbook", JOptionPane.WARNING_MESSAGE);
				else
					new SendTrade(FastDrawGUI.getUI().getFrame(), new Message(playbook));
			}
		});
		listManagerMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new ListManager(FastDrawGUI.getUI().getFrame(), null);
			}
		});
		validateEmailMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new ValidateEmailDialog(FastDrawGUI.getUI().getFrame());
			}
		});

		/** Menu Enable Logic */
		/**
		 * Each MenuState records whether its menu item is enabled with no file open,
		 * in Draw Mode, in Playbook Mode, in Preview Mode and in read-only mode.
		 */
		new MenuState(drawModeMenuItem, false, false, true, true, true);
		// For the three mode-switch items, the flag for their own mode is false, so the item for
		// the view currently shown is disabled. All three have read-only set to true, so a
		// read-only license can still switch views.
		new MenuState(playbookModeMenuItem, false, true, false, true, true);
		new MenuState(previewModeMenuItem, false, true, true, false, true);

		// The zoom and view options are enabled in draw mode and under a read-only license, and
		// disabled in playbook and preview mode.
		new MenuState(zoomMenu, false, true, false, false, true);
		new MenuState(showGridCheckBoxMenuItem, false, true, false, false, true);
		new MenuState(snapToGridCheckBoxMenuItem, false, true, false, false, true);
		new MenuState(showColorBGCheckBoxMenuItem, false, true, false, false, true);
		new MenuState(showLOSCheckBoxMenuItem, false, true, false, false, true);
		new MenuState(showBallCheckBoxMenuItem, false, true, false, false, true);

		// Team and series editing, play editing and the frame commands that follow are enabled
		// only in draw mode. None of them is enabled under a read-only license.
		new MenuState(renameTeamMenuItem, false, true, false, false, false);
		new MenuState(renameSeriesMenuItem, false, true, false, false, false);
		new MenuState(deleteTeamMenuItem, false, true, false, false, false);
		new MenuState(deleteSeriesMenuItem, false, true, false, false, false);
		new MenuState(modifyTeamMenuItem, false, true, false, false, false);
		new MenuState(modifySeriesMenuItem, false, true, false, false, false);

		new MenuState(newPlayMenuItem, false, true, false, false, false);
		new MenuState(renamePlayMenuItem, false, true, false, false, false);
		new MenuState(deletePlayMenuItem, false, true, false, false, false);
		new MenuState(copyPlayToMenu, false, true, false, false, false);
		new MenuState(changeTeamMenu, false, true, false, false, false);
		new MenuState(changeSeriesMenu, false, true, false, false, false);
		new MenuState(sortByMenu, false, true, false, false, false);

		new MenuState(deleteStencilMenuItem, false, true, false, false, false);
		new MenuState(pasteFrameMenuItem, false, true, false, false, false);
		new MenuState(insertFrameAfterMenuItem, false, true, false, false, false);
		new MenuState(insertFrameBeforeMenuItem, false, true, false, false, false);
		new MenuState(fastbuildFrameMenuItem, false, true, false, false, false);
		new MenuState(clearFrameMenuItem, false, true, false, false, false);
		new MenuState(deleteFrameMenuItem, false, true, false, false, false);
		new MenuState(copyFrameMenuItem, false, true, false, false, false);

		// The playbook commands are enabled only in playbook mode, never under a read-only
		// license.
		new MenuState(newPlaybookMenuItem, false, false, true, false, false);
		new MenuState(newPlaybookWizardMenuItem, false, false, true, false, false);
		new MenuState(renamePlaybookMenuItem, false, false, true, false, false);
		new MenuState(newChapterPlaybookMenuItem, false, false, true, false, false);
		new MenuState(newFastChapterPlaybookMenuItem, false, false, true, false, false);
		new MenuState(deletePlaybookMenuItem, false, false, true, false, false);
		new MenuState(exportPlaybookMenuItem, false, false, true, false, false);

		new MenuState(newTeamMenuItem, false, true, false, false, false);
		new MenuState(newSeriesMenuItem, false, true, false, false, false);

		new MenuState(newPlayFileMenuItem, false, true, false, false, false);
		new MenuState(newTeamFileMenuItem, false, true, false, false, false);
		new MenuState(newSeriesFileMenuItem, false, true, false, false, false);

		// FastPrint is enabled in draw and playbook mode and under a read-only license, but not in
		// preview mode.
		new MenuState(fastprintMenuItem, false, true, true, false, true);
		// Export and both imports are enabled in every mode that has a file open, but disabled
		// under a read-only license.
		new MenuState(exportMenuItem, false, true, true, true, false);
		new MenuState(importMenuItem, false, true, true, true, false);
		new MenuState(importBackupMenuItem, false, true, true, true, false);

		new MenuState(syncMenuItem, false, true, true, true, false);

		new MenuState(flexFieldsMenuItem, false, true, false, false, false);
		new MenuState(advancedCopyMenuItem, false, true, false, false, false);
		new MenuState(positionsEditorMenuItem, false, true, false, false, false);

		// The FastTrade manager, list manager and account setup follow the same pattern as export:
		// all open-file modes, but not read-only. Sending checked plays works in draw and playbook
		// mode only, and sending a playbook works in playbook and preview mode only.
		new MenuState(inboxMenuItem, false, true, true, true, false);
		new MenuState(sendCheckedPlaysMenuItem, false, true, true, false, false);
		new MenuState(sendPlaybookMenuItem, false, false, true, true, false);
		new MenuState(listManagerMenuItem, false, true, true, true, false);
		new MenuState(validateEmailMenuItem, false, true, true, true, false);
	}

	/**
	 * Every row registered in the constructor passes false for no-file mode, so this loop disables
	 * all of them. Passing false to updateMultiProjectMenuItems then disables Save, Save As and
	 * Close, leaving New dependent only on the multi-project preference and the license.
	 */
	public void enableNoFileMode() {
		for (MenuState mi : menuStates)
			mi.mi.setEnabled(mi.noFileMode);
		updateMultiProjectMenuItems(false);
	}

	public void enableDrawMode() {
		// With no current project, the request falls back to no-file mode. This keeps a mode
		// switch from enabling project commands when nothing is loaded.
		if (Project.getCurrent() == null) {
			enableNoFileMode();
			return;
		}
		// A read-only license replaces the mode column with the read-only column. For example, the
		// zoom menu is enabled here, but Rename Current Team is not, even in draw mode.
		if (License.getInstance().isReadonly()) {
			for (MenuState mi : menuStates)
				mi.mi.setEnabled(mi.readOnlyMode);
		} else {
			for (MenuState mi : menuStates)
				mi.mi.setEnabled(mi.drawMode);
		}
		// True is passed because a project is known to be open at this point, which enables Save
		// and Close.
		updateMultiProjectMenuItems(true);
	}

	/**
	 * This follows the same rules as enableDrawMode but applies the playbook column. For example,
	 * New Playbook becomes enabled while New Play is disabled.
	 */
	public void enablePlaybookMode() {
		if (Project.getCurrent() == null) {
			enableNoFileMode();
			return;
		}
		if (License.getInstance().isReadonly()) {
			for (MenuState mi : menuStates)
				mi.mi.setEnabled(mi.readOnlyMode);
		} else {
			for (MenuState mi : menuStates)
				mi.mi.setEnabled(mi.playbookMode);
		}
		updateMultiProjectMenuItems(true);
	}

	/**
	 * This follows the same rules again with the preview column. The Preview Mode item itself
	 * becomes disabled while Draw Mode and Playbook Mode stay enabled.
	 */
	public void enablePreviewMode() {
		if (Project.getCurrent() == null) {
			enableNoFileMode();
			return;
		}
		if (License.getInstance().isReadonly()) {
			for (MenuState mi : menuStates)
				mi.mi.setEnabled(mi.readOnlyMode);
		} else {
			for (MenuState mi : menuStates)
				mi.mi.setEnabled(mi.previewMode);
		}
		updateMultiProjectMenuItems(true);
	}

	/*
	 * New File and Save As are only enabled when multi-project support is turned
	 * on in the program settings (off by default).
	 */
	public void updateMultiProjectMenuItems(boolean enabled) {
		// The preference is read on every call, so changing the setting takes effect at the next
		// mode change without rebuilding the menu.
		boolean multiProjectSupport = ProgramSettings.getPreferences()
				.getBoolean("general.allow.multi.projects", false);

		// New File ignores the enabled argument. It depends only on the preference and on the
		// license not being read-only, so it can be enabled with no file open.
		newMenuItem.setEnabled(multiProjectSupport && !License.getInstance().isReadonly());
		saveMenuItem.setEnabled(enabled);
		// Save As needs both the preference and an open project. Save and Close follow the
		// argument alone.
		saveAsMenuItem.setEnabled(multiProjectSupport && enabled);
		closeMenuItem.setEnabled(enabled);
	}
	/** File Menu action handlers */

	public static boolean newAction(JFrame frame) {
		if (!closeAction(frame))
			return false;
		new NewFileBuilder(frame);
		FastDrawGUI.getUI().updateTitleBar();
		return Project.getCurrent() != null;
	}

	/**
	 * With no project it returns true at once, so callers may always chain through it. Otherwise
	 * it clears the clipboard, flushes session state, saves the stencil order, optionally offers
	 * FastShare and saves a dirty project. Only a failed or cancelled save makes it return false
	 * and keep the project. After that it unlocks the data file, clears the editors and the
	 * current project, and resets the UI.
	 */
	public static boolean closeAction(JFrame frame) {
		if (Project.getCurrent() == null)
			return true;
		// The clipboard is cleared as the first step, so frames copied from this project cannot be
		// pasted into the next one.
		Clipboard.clear(); // clear any clipboard buffers

		FastDrawGUI.getInstance().flushSessionState();

		// An error while saving the stencil order is reported through the unhandled-exception
		// handler but does not stop the close.
		try {
			FastDrawGUI.getUI().getStencilPalette().saveOrder();
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);;
		}

		// Allow user to FastShare if program settings allow
		if (ProgramSettings.getPreferences().getBoolean("fastshare.fastshareonshutdown", false))
			if (0 == JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(),
					"<html>Would you like to FastShare now?", "FastDraw", JOptionPane.YES_NO_OPTION)) {
				new FastShareDialog(FastDrawGUI.getUI().getFrame());
			}

		// Save decides where to write. It may fall through to Save As, and cancelling that dialog
		// returns false, which leaves the project open and unlocked state unchanged.
		if (Project.getCurrent().isDirty()) {
			if (!saveAction(frame))
				return false;
		}

		// unlock the current file
		if (Project.getCurrent().datafile != null)
			FileUtil.unlockFile(Project.getCurrent().datafile);

		// kill the current selections
		FastDrawGUI.currentPlaybookEditor().setCurrentPlaybook(null);
		FastDrawGUI.currentPlayEditor().setCurrentPlay(null);

		// kill the current project
		Project.setCurrent(null);

		// Each UI reset is wrapped in its own try, so a failure in one view is reported and the
		// remaining views are still reset. The method still returns true.
		try {
			FastDrawGUI.currentMenubar().enableNoFileMode();
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);;
		}
		try {
			FastDrawGUI.currentToolbar().setMode(null);
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);;
		}
		try {
			FastDrawGUI.getUI().updateTitleBar();
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);;
		}
		try {
			FastDrawGUI.currentPlayLibrary().selectTeam(null);
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);;
		}
		try {
			FastDrawGUI.currentPlayLibrary().selectSeries(null);
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);;
		}
		try {
			FastDrawGUI.currentPlaybookLibrary().rebuild();
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);;
		}
		try {
			FastDrawGUI.currentPrintPreviewEditor().setPlaybook(null);
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);;
		}
		return true;
	}

	public static boolean openAction(JFrame frame) {
		// Passing null makes the two-argument version show the file dialog.
		return openAction(frame, null);
	}

	public static boolean openAction(JFrame frame, File f) {
		// The current project is closed before the file dialog appears. If the user then cancels
		// the dialog, no project is open afterwards.
		if (!closeAction(frame))
			return false;
		if (f == null) {
			// The dialog starts in the default data folder with the wildcard pattern filled in,
			// and its filter accepts only names ending in the extension, in any letter case.
			FileDialog dialog = new FileDialog(frame, "Open File....", FileDialog.LOAD);
			dialog.setFile(WILDCARD_EXTENSION);
			dialog.setDirectory(Project.getDefaultDataFolder().getAbsolutePath());
			dialog.setFilenameFilter(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith(EXTENSION);
				}
			});
			dialog.setVisible(true);
			// getFile returns null when the dialog is cancelled.
			if (dialog.getFile() == null)
				return false;
			f = new File(dialog.getDirectory(), dialog.getFile());
			dialog.dispose();
		}
		// A path from the recent-files list may no longer exist or be readable. Both cases are
		// reported before any loading is attempted.
		if (!f.exists()) {
			JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
					f.getAbsolutePath() + " does not exist.",
					"FastDraw", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		if (!f.canRead()) {
			JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
					f.getAbsolutePath() + " cannot be read. (Check Permissions).",
					"FastDraw", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		try {
			// A lock file means another user may have the file open, or a previous run did not
			// unlock it. The option dialog returns the index of the chosen button: 0 is Cancel,
			// and 1 removes the lock and continues.
			if (FileUtil.checkLockFile(f)) {
				switch (JOptionPane.showOptionDialog(FastDrawGUI.getUI().getFrame(),
						"The file " + f.getName() +
								" appears to be in use by someone else, or FastDraw was shut down unexpectedly." +
								"\n\nIf you are sure that no one else is using this file, you may overide the file lock.",
						"FastDraw", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
						new Object[] { "Cancel", "Overide File Lock" }, "Cancel")) {
					case 0:
						return false;
					case 1:
						FileUtil.unlockFile(f);
						break;
				}
			}
			Project p = Project.load(f);
			// The project is loaded before the sport check but is never made current if the sport
			// differs. This keeps a project from another sport module out of the editors.
			if (p.getSport() != SportModule.getCurrent().getSport()) {
				JOptionPane
						.showMessageDialog(Commons.getInstance(FastDrawUI.class).getFrame(),
								"The file " + f.getName() + " is a FastDraw " +
										p.getSport() + " project,\n" +
										"and can only be opened using FastDraw " +
										p.getSport() + ".",
								"FastDraw " + SportModule.getCurrent().getSport(),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// The project is made current before playbooks are loaded and the first visible play
			// is selected, since those steps read Project.getCurrent.
			Project.setCurrent(p);
			Project.getCurrent().loadPlaybooks(true);
			FastDrawGUI.currentPlayLibrary().selectFirstVisiblePlay();
			FastDrawGUI.getUI().updateTitleBar();

			// The file is locked only after everything above has succeeded, so a load error leaves
			// no lock behind from this open.
			FileUtil.lockFile(f);
			RecentFiles.recordRecentFile(f, ProgramSettings.getPreferences());

			FastDrawGUI.getInstance().restoreSessionState();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
					ex.getClass().getName() + "\n" + ex.getMessage(), "FastDraw",
					JOptionPane.ERROR_MESSAGE);
			new UnhandledExceptionHandler().uncaughtException(ex);;
			return false;
		}
		return true;
	}

	public static boolean saveAction(JFrame frame) {
		Project p = Project.getCurrent();
		if (p == null)
			return false;
		// Pending edits in the play editor are flushed into the project before anything is
		// written.
		FastDrawGUI.currentPlayEditor().flush();
		if (p.datafile == null) {
			// A project with no data file is saved as "Master" plus the extension, that is
			// Master.fdb, in the default data folder. This happens only when that file does not
			// already exist and the folder is writable.
			File f = new File(Project.getDefaultDataFolder(), "Master" + EXTENSION);
			if (f.exists() || !Project.getDefaultDataFolder().canWrite()) {
				/**
				 * we must create the file in the default data folder,
				 * but this file has already been created, so we must
				 * do a SaveAs. or there is a permission issue, in
				 * those cases we must also do a SaveAs
				 **/
				return saveAsAction(frame);
			} else {
				/** set up this actual file reference as the project filename **/
				p.datafile = f;
			}
		}
		try {
			p.save(p.datafile);
			// The file is recorded in recent files only after a successful write. Any failure
			// shows the exception and returns false, which closeAction treats as a reason to keep
			// the project open.
			RecentFiles.recordRecentFile(p.datafile, ProgramSettings.getPreferences());
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
					ex.getClass().getName() + "\n" + ex.getMessage(), "FastDraw",
					JOptionPane.ERROR_MESSAGE);
			new UnhandledExceptionHandler().uncaughtException(ex);;
			return false;
		}
		return true;
	}

	public static boolean saveAsAction(JFrame frame) {
		Project p = Project.getCurrent();
		if (p == null)
			return false;
		FastDrawGUI.currentPlayEditor().flush();
		// The previous data file is remembered so its lock can be released once the project has
		// been written to a different path.
		File originalFile = p.datafile;
		FileDialog dialog = new FileDialog(frame, "Save As...", FileDialog.SAVE);
		dialog.setDirectory(Project.getDefaultDataFolder().getAbsolutePath());
		dialog.setFile(WILDCARD_EXTENSION);
		dialog.setFilenameFilter(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(EXTENSION);
			}
		});
		dialog.setVisible(true);
		if (dialog.getFile() == null)
			return false;
		String fileName = dialog.getFile();
		// The extension is appended when missing, compared in lower case: "plays" becomes
		// "plays.fdb", while "Plays.FDB" is kept as typed.
		if (!fileName.toLowerCase().endsWith(EXTENSION))
			fileName = fileName + EXTENSION;
		p.datafile = new File(dialog.getDirectory(), fileName);
		FastDrawGUI.getUI().updateTitleBar();
		dialog.dispose();
		try {
			p.save(p.datafile);
			RecentFiles.recordRecentFile(p.datafile, ProgramSettings.getPreferences());
			// The new file is locked after a successful save, and the old one is unlocked only if
			// it differs. Saving onto the same path keeps its single lock.
			FileUtil.lockFile(p.datafile);
			if (originalFile != null && !originalFile.equals(p.datafile))
				FileUtil.unlockFile(originalFile);
		} catch (Exception ex) {
			new UnhandledExceptionHandler().uncaughtException(ex);;
			JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
					ex.getClass().getName() + "\n" + ex.getMessage(), "FastDraw",
					JOptionPane.ERROR_MESSAGE);
			// Returns false when the write fails, so closeAction keeps the project open after the
			// error is shown.
			return false;
		}
		return true;
	}

	/**
	 * The chosen file is loaded as a separate Project that is never made current, and it is handed
	 * to ImportDialog. Cancelling the dialog or a load failure returns false, and the current
	 * project is not touched.
	 */
	public static boolean importAction(JFrame frame) {
		FileDialog dialog = new FileDialog(frame, "Select File To Import From....", FileDialog.LOAD);
		dialog.setFile(WILDCARD_EXTENSION);
		dialog.setDirectory(Project.getDefaultDataFolder().getAbsolutePath());
		dialog.setFilenameFilter(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(EXTENSION);
			}
		});
		dialog.setVisible(true);
		Project from = null;
		if (dialog.getFile() != null) {
			File importFile = new File(dialog.getDirectory(), dialog.getFile());
			dialog.dispose();
			try {
				from = Project.load(importFile);
				new ImportDialog(frame, from);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
						ex.getClass().getName() + "\n" + ex.getMessage(),
						"FastDraw", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else
			return false;
		return true;
	}

	public static boolean importBackupAction(JFrame frame) {
		FileDialog dialog = new FileDialog(frame, "Select Backup File To Import From....", FileDialog.LOAD);
		// Backups are picked from the folder stored in the "backup.location" preference and
		// filtered on a case-insensitive ".bak" ending. Otherwise the flow matches importAction.
		dialog.setFile("*.bak");
		dialog.setDirectory(ProgramSettings.getPreferences().get("backup.location", ""));
		dialog.setFilenameFilter(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".bak");
			}
		});
		dialog.setVisible(true);
		Project from = null;
		if (dialog.getFile() != null) {
			File importFile = new File(dialog.getDirectory(), dialog.getFile());
			dialog.dispose();
			try {
				from = Project.load(importFile);
				new ImportDialog(frame, from);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
						ex.getClass().getName() + "\n" + ex.getMessage(),
						"FastDraw", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else
			return false;
		return true;
	}

	/**
	 * Works on the library's operable team, and tells the user to select a team or play first when
	 * there is none.
	 */
	public static void renameCurrentTeam() {
		LabelSet.Label team = FastDrawGUI.currentPlayLibrary().getOperableTeam();
		if (team == null) {
			JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
					"You must select a Team or Play, before renaming a Team.",
					"FastDraw",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		String s = team.toString();
		String rename = (String) JOptionPane.showInputDialog(FastDrawGUI.getUI().getFrame(),
				"<html>Rename Team <i>" + s + "</i> to:", "FastDraw",
				JOptionPane.PLAIN_MESSAGE, null, null, s);
		// The new name is trimmed, and a cancelled or blank entry changes nothing. For example, "
		// Varsity " is stored as "Varsity". The label is renamed in place and the project marked
		// dirty. The team set is then sorted before the filter is rebuilt, and the same label
		// object is reselected under its new text.
		if (rename != null && rename.trim().length() > 0) {
			team.setText(rename.trim());
			Project.getCurrent().setDirty(true);
			Project.getCurrent().teamSet.sort();
			FastDrawGUI.currentPlayLibrary().updateTeamFilter();
			FastDrawGUI.currentPlayLibrary().selectTeam(team);
		}
	}

	/**
	 * This mirrors renameCurrentTeam for series. The prompts use the sport module's series
	 * wording, and the input field is seeded from the label's getText.
	 */
	public static void renameCurrentSeries() {
		LabelSet.Label series = FastDrawGUI.currentPlayLibrary().getOperableSeries();
		if (series == null) {
			JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
					"You must select a " + SportModule.getCurrent().getSeriesText() +
							" or Play, before renaming a " + SportModule.getCurrent().getSeriesText() + ".",
					"FastDraw",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		String s = series.getText();
		String rename = (String) JOptionPane.showInputDialog(FastDrawGUI.getUI().getFrame(),
				"<html>Rename " + SportModule.getCurrent().getSeriesText() +
						" <i>" + s + "</i> to:",
				"FastDraw", JOptionPane.PLAIN_MESSAGE, null, null, s);
		if (rename != null && rename.trim().length() > 0) {
			series.setText(rename.trim());
			Project.getCurrent().setDirty(true);
			Project.getCurrent().seriesSet.sort();
			FastDrawGUI.currentPlayLibrary().updateSeriesFilter();
			FastDrawGUI.currentPlayLibrary().selectSeries(series);
		}
	}

	/**
	 * Returns immediately when no project is open. Otherwise the dialog starts in the user's home
	 * directory from Util.getUserHome, with a default name built from the playbook title through
	 * filenameSafe plus ".xls".
	 */
	public static void exportCurrentPlaybook(JFrame frame, Playbook book) {
		if (Project.getCurrent() == null)
			return;
		FileDialog dialog = new FileDialog(frame, "Export Playbook...", FileDialog.SAVE);
		dialog.setDirectory(Util.getUserHome());
		dialog.setFile(FastDrawPrinter.filenameSafe(book.getTitle()) + ".xls");
		dialog.setFilenameFilter(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".xls");
			}
		});
		dialog.setVisible(true);
		if (dialog.getFile() != null) {
			String fileName = dialog.getFile();
			// ".xls" is appended when missing, checked in lower case, so "Offense" becomes
			// "Offense.xls".
			if (!fileName.toLowerCase().endsWith(".xls"))
				fileName = fileName + ".xls";
			File f = new File(dialog.getDirectory(), fileName);
			try {
				PlaybookExporter.export(book, f);
				JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
						"Excel Document Created.",
						"FastDraw", JOptionPane.INFORMATION_MESSAGE);
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
						ex.getMessage(), "FastDraw",
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
		dialog.dispose();
	}
}
