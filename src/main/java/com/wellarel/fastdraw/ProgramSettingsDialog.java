/*
 * Shows a modal, tabbed dialog for program-wide options and moves them between the Swing controls
 * and two stores: the Preferences node from ProgramSettings.getPreferences() and the proxy record
 * from ProxyConfig.getProxyInfo(). The constructor builds every tab, then calls loadSettings to
 * fill the controls, then shows the dialog, which blocks until Ok or Cancel hides it. Ok runs
 * saveSettings, which writes each control back, applies grid spacing and proxy at once, refreshes
 * the menu bar and flushes. The sport of the current project, read once in the constructor,
 * decides which optional General-tab sections appear. installStartupSettings applies the stored
 * line thickness, grid spacing and proxy at launch without building the dialog.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.print.ImageManager;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.text.DoubleDocument;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.wellarel.fastdraw.actions.NewTeamAction;
import com.wellarel.fastdraw.proxy.IProxyInfo;
import com.wellarel.fastdraw.proxy.ProxyConfig;
import com.wellarel.fastdraw.sport.football.court.FootballField;
import com.wellarel.fastdraw.stencil.Stencil;
import com.l2fprod.common.swing.JDirectoryChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class ProgramSettingsDialog extends JDialog {
	/**
	 * Preference keys: loadSettings and saveSettings must use the same key for each control, or a
	 * saved value will not come back on the next open.
	 */
	public static final String ALLOW_MULTI_PROJECTS_KEY = "general.allow.multi.projects";
	public static final String ALLOW_HASH_PASS_STENCILS = "general.allow.hashpass";
	
	/**
	 * Backup period is in minutes. loadSettings falls back to 5 minutes, 30 days and 30 backups
	 * when a key is absent.
	 */
	public static final String BACKUP_LOCATION = "backup.location";
	public static final String BACKUP_DISCARD_DAYS = "backup.discardDays";
	public static final String BACKUP_DISCARD_QTY = "backup.discardQty";
	public static final String BACKUP_PERIOD = "backup.period";
	
	/**
	 * Stored as 2, 3 or 4 for the small, medium and large radio buttons; 4 is the default both
	 * here and in installStartupSettings.
	 */
	public static final String LINE_THICKNESS = "line.thickness";
	public static final String FASTSHARE_UPLOAD = "fastshare.upload";
	public static final String FASTSHARE_DOWNLOAD = "fastshare.download";
	public static final String FASTSHARE_MULTISHARE = "fastshare.multishare";
	public static final String FASTSHARE_FASTSHAREONSTARTUP = "fastshare.fastshareonstartup";
	public static final String FASTSHARE_FASTSHAREONSHUTDOWN = "fastshare.fastshareonshutdown";
	public static final String MYTEAM_NAME = "myteam.name";
	public static final String MYTEAM_LOGO = "myteam.logo";
	public static final String REPORT_NOTICE = "report.notice";
	public static final String PDF_TEXT_AS_GRAPHICS = "print.pdfTextAsGraphics";
	/**
	 * The grid spacing is in feet, defaulting to 3.0. The General tab offers it for football,
	 * soccer, hockey and lacrosse projects, not only football.
	 */
	public static final String FOOTBALL_GRID_SPACING = "football.grid.spacing";
	public static final String EXPORT_TEAM = "export.teamName";
	public static final String EXPORT_SERIES = "export.seriesName";
	public static final String EXPORT_CATEGORY = "export.category";
	public static final String EXPORT_SEASON = "export.season";
	public static final String EXPORT_PLAY_NOTES = "export.playNotes";
	
	JTabbedPane tabbedPane = new JTabbedPane();
	
	JTextField backupLocationTextField = new JTextField(50);
	/**
	 * saveSettings casts each field's document back to IntegerDocument to read its number, so
	 * these fields must keep that document type.
	 */
	JTextField backupPeriodTextField = new JTextField(new IntegerDocument(), "", 3);
	JTextField backupDiscardQtyTextField = new JTextField(new IntegerDocument(), "", 3);
	JTextField backupDiscardDaysTextField = new JTextField(new IntegerDocument(), "", 3);
	
	/**
	 * These buttons are placed in one ButtonGroup in the constructor, so selecting one clears the
	 * others.
	 */
	JRadioButton smallRadio = new JRadioButton("Small arrowheads & thin lines");
	JRadioButton mediumRadio = new JRadioButton("Medium arrowheads & lines");
	JRadioButton largeRadio = new JRadioButton("Large arrowheads & lines");

	JCheckBox upload = new JCheckBox("Upload changes from this computer to FastShare");
	JCheckBox download = new JCheckBox("Download changes made by others from FastShare");
	JCheckBox multishare = new JCheckBox("Allow multiple files to be uploaded to FastShare");
	JCheckBox multiProjects = new JCheckBox("Allow creation of multiple FastDraw files");
	JCheckBox hashPass = new JCheckBox("<html>Include <i>Hash Pass</i> stencils on Palette");
	JCheckBox fastshareonstartup = new JCheckBox("Ask to FastShare on startup");
	JCheckBox fastshareonshutdown = new JCheckBox("Ask to FastShare on shutdown");

	/**
	 * Created in the constructor, filled with team labels when a project is open and left empty
	 * and disabled otherwise.
	 */
	JComboBox myTeam;
	JButton addTeam = new JButton("Add...");
	JTextField teamLogo = new JTextField(50);
	JButton browseLogo = new JButton("Browse...");
	JTextField proprietaryNotice = new JTextField(50);
	
	JCheckBox useGraphicsForPdf = new JCheckBox("Use graphics for text when generating PDF Files"); 
	/**
	 * saveSettings reads the number through a cast to DoubleDocument, so this document type must
	 * stay.
	 */
	JTextField footballGridSpacing = new JTextField(new DoubleDocument(), "", 50);
	
	JCheckBox includeCategoryInExport = new JCheckBox("Category");
	JCheckBox includeTeamInExport = new JCheckBox("Team Name");
	JCheckBox includeSeriesInExport = new JCheckBox("Series");
	JCheckBox includeSeasonInExport = new JCheckBox("Season");
	JCheckBox includePlayNoteInExport = new JCheckBox("Play notes");
	
	/**
	 * Proxy values are not kept in Preferences; loadSettings and saveSettings move them through
	 * IProxyInfo.
	 */
	JTextField proxyHostTextField = new JTextField(50);
	JTextField proxyPortTextField = new JTextField(50);
	JTextField proxyUsernameTextField = new JTextField(50);
	JTextField proxyPasswordTextField = new JTextField(50);
	
	/**
	 * Set once in the constructor from the current project's sport. At most one becomes true, and
	 * all stay false when no project is open.
	 */
	boolean isBasketball = false;
	boolean isFootball = false;
	boolean isSoccer = false;
	boolean isHockey = false;
	boolean isLacrosse = false;
	boolean isVolleyball = false;

	@SuppressWarnings("unchecked")
	public ProgramSettingsDialog(final JFrame jframe) {
		// The true argument makes the dialog modal, so the setVisible(true) at the end of the
		// constructor does not return until the dialog is hidden.
		super(jframe, "Program Settings", true);
		setResizable(false);
		
		// Each check fails when there is no current project
		try {
			isBasketball = Project.getCurrent().sport == Sport.BASKETBALL;
		} catch (Exception e) {}
		try {
			isFootball = Project.getCurrent().sport == Sport.FOOTBALL;
		} catch (Exception e) {}
		try {
			isSoccer = Project.getCurrent().sport == Sport.SOCCER;
		} catch (Exception e) {}
		try {
			isHockey = Project.getCurrent().sport == Sport.HOCKEY;
		} catch (Exception e) {}
		try {
			isLacrosse = Project.getCurrent().sport == Sport.LACROSSE;
		} catch (Exception e) {}
		try {
			isVolleyball = Project.getCurrent().sport == Sport.VOLLEYBALL;
		} catch (Exception e) {}
		
		// Sections that do not fit the sport are passed as null instead of a nested panel. For a
		// basketball project the hash-pass box shows and grid spacing does not; for soccer both
		// show; with no project neither does. Hidden controls are still loaded and saved, so their
		// stored values are written back unchanged.
		LeftSidePanel panel = new LeftSidePanel(0, 20, false, new Object[] {
				"General Program settings",
				multiProjects,
				(!isBasketball && !isSoccer) ? null : new LeftSidePanel(new Object[] {
					hashPass, "NOTE: Changes will take effect the next time you start FastDraw." 
				}),
				(!isFootball && !isSoccer && !isHockey && !isLacrosse) ? null : new LeftSidePanel(new Object[] {
					"Grid Spacing (in feet)", footballGridSpacing
				})
		});
		panel.setInsets(20);
		tabbedPane.add(panel, "General");
		
		JButton button = new JButton("Browse");
		button.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens at the folder already typed. Only an approved choice replaces
				// the text, so cancelling keeps the old location.
				JDirectoryChooser chooser = new JDirectoryChooser(backupLocationTextField.getText());
				chooser.setDialogTitle("Select Backup Folder");
				int returnVal = chooser.showOpenDialog(jframe);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					backupLocationTextField.setText(chooser.getSelectedFile().getAbsolutePath());
				}
			}});
		LeftSidePanel panel2 = new LeftSidePanel(new Object[] {
			"<html><b>Backup Location</b><br><br><span style=\"font-weight:normal;\">Please specify a location to store backup copies of all of your files.<br><br>For safety, it is best to select a folder on a different hard drive<br>from the one where you store your working files. The best option<br>is to choose a folder on a shared network drive.",
			5,
			new BorderPanel(new Component[] {
					backupLocationTextField, null, null, null, button 
			}),
			20,
			"<html><b>Backup Options</b>",
			5,
			new FlowPanel(new Object[] {
				"<html><span style=\"font-weight:normal;\">Create a new backup file every ", backupPeriodTextField, "<html><span style=\"font-weight:normal;\"> minutes (when data has changed)."
			}),
			new FlowPanel(new Object[] {
					"<html><span style=\"font-weight:normal;\">Discard backup files after ", backupDiscardDaysTextField, "<html><span style=\"font-weight:normal;\"> days, but keep at least ", backupDiscardQtyTextField, "<html><span style=\"font-weight:normal;\"> backups."
				}),
			5,
			"NOTE: Some changes will take effect the next time you start FastDraw."
		});
		panel2.setInsets(20);
		tabbedPane.add(panel2, "Backup Location");
		
		LeftSidePanel panel4 = new LeftSidePanel(new Object[] {
			"<html>Please select the size of arrows head and lines you prefer:",
			smallRadio,
			mediumRadio,
			largeRadio,
			20,
			"NOTE: Changes will take effect the next time you start FastDraw."
		});
		ButtonGroup group = new ButtonGroup();
		group.add(smallRadio);
		group.add(mediumRadio);
		group.add(largeRadio);
		panel4.setInsets(20);
		tabbedPane.add(panel4, "Arrow/Line size");
		
		LeftSidePanel panel6 = new LeftSidePanel(new Object[] {
			"FastShare Settings:",
			20,
			upload,
			download,
			multishare,
			fastshareonstartup,
			fastshareonshutdown
		});
		panel6.setInsets(20);
		tabbedPane.add(panel6, "FastShare");
		
		// Team data comes from the open project, so without one the picker and the Add button are
		// disabled.
		if (Project.getCurrent() != null) {
			myTeam = new JComboBox(Project.getCurrent().teamSet.getLabels());
		} else {
			myTeam = new JComboBox();
			myTeam.setEnabled(false);
			addTeam.setEnabled(false);
		}
		addTeam.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// After the new-team action runs, the model is rebuilt from the project's team
				// labels so the new team appears. The selection then follows the play library's
				// selected team.
				new NewTeamAction(ProgramSettingsDialog.this).exec();
				myTeam.setModel(new DefaultComboBoxModel(Project.getCurrent().teamSet.getLabels()));
				myTeam.setSelectedItem(FastDrawGUI.currentPlayLibrary().getSelectedTeam());
			}});
		browseLogo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				teamLogo.setText(ImageManager.browseImage("Select Team Logo", teamLogo.getText()));
			}});
		LeftSidePanel panel8 = new LeftSidePanel(new Object[] {
			"The information you specify here will be included in the playbooks you print:",
			20,
			new FlowPanel(new Object[] {
				"My Team:", 5, myTeam, 5, addTeam
			}),
			10,
			"Team Logo:", teamLogo, browseLogo,
			10,
			"Proprietary Notice:", proprietaryNotice, "This message will appear on each page of the printed playbook.",
			10,
			useGraphicsForPdf, "Note: Use this option if your PDFs do not look sufficiently like the Playbook Preview."
		});
		panel8.setInsets(20);
		tabbedPane.add(panel8, "Printing");
		
		JInsetPanel panel10 = new LeftSidePanel(0, 5, new Object[] {"Include the following information when exporting plays:",
				includeSeasonInExport,
				includeTeamInExport,
				includeCategoryInExport,
				includeSeriesInExport,
				includePlayNoteInExport
		});
		// The category option is hidden only for basketball projects. Its value is still saved
		// from whatever loadSettings put there.
		includeCategoryInExport.setVisible((Project.getCurrent() == null) || !isBasketball);
		
		panel10.setInsets(20);
		tabbedPane.add(panel10, "Export");

		LeftSidePanel panel12 = new LeftSidePanel(new Object[] {"Proxy Server Settings (leave blank unless your network requires a proxy)",
				20, "Proxy Host", proxyHostTextField, 
				"Proxy Port", proxyPortTextField,
				"Proxy Username", proxyUsernameTextField,
				"Proxy Password", proxyPasswordTextField,
				"NOTE: Changes will take effect the next time you start FastDraw."
		});
		panel12.setInsets(20);
		tabbedPane.add(panel12, "Proxy Settings");
		
		JPanel panel14 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		JButton button1 = new JButton("Ok");
		JButton button2 = new JButton("Cancel");
		panel14.add(button1);
		panel14.add(button2);
		
		// Ok saves before hiding. Cancel only hides, so edits made in the dialog are dropped and
		// the stores keep their earlier values.
		button1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveSettings();
				setVisible(false);
			}
		});
		button2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(panel14, BorderLayout.SOUTH);
		
		// Runs only after every control exists and myTeam has its model, because it sets the team
		// selection.
		loadSettings();
		
		pack();
		// Center on screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the packed dialog: a 600×400 dialog on a 1920×1080 screen is placed at (660,
		// 340).
		setLocation((screenSize.width - getWidth())/2, (screenSize.height - getHeight())/2);
		setVisible(true);
	}
	
	private void loadSettings() {
		Preferences preferences = ProgramSettings.getPreferences();
		
		backupLocationTextField.setText(preferences.get(BACKUP_LOCATION, ""));
		backupPeriodTextField.setText(String.valueOf(preferences.getInt(BACKUP_PERIOD, 5)));
		backupDiscardDaysTextField.setText(String.valueOf(preferences.getInt(BACKUP_DISCARD_DAYS, 30)));
		backupDiscardQtyTextField.setText(String.valueOf(preferences.getInt(BACKUP_DISCARD_QTY, 30)));
		
		// All three are cleared before the switch picks one. Any stored value other than 2 or 3
		// selects large, so a stored 7 shows as large and is saved back as 4.
		smallRadio.setSelected(false);
		mediumRadio.setSelected(false);
		largeRadio.setSelected(false);
		switch (preferences.getInt(LINE_THICKNESS, 4)) {
		case 2: smallRadio.setSelected(true); break;
		case 3: mediumRadio.setSelected(true); break;
		case 4: largeRadio.setSelected(true); break;
		default: largeRadio.setSelected(true);
		}
		
		upload.setSelected(preferences.getBoolean(FASTSHARE_UPLOAD, true));
		download.setSelected(preferences.getBoolean(FASTSHARE_DOWNLOAD, true));
		multishare.setSelected(preferences.getBoolean(FASTSHARE_MULTISHARE, false));
		fastshareonstartup.setSelected(preferences.getBoolean(FASTSHARE_FASTSHAREONSTARTUP, false));
		fastshareonshutdown.setSelected(preferences.getBoolean(FASTSHARE_FASTSHAREONSHUTDOWN, false));
		multiProjects.setSelected(preferences.getBoolean(ALLOW_MULTI_PROJECTS_KEY, false));
		hashPass.setSelected(preferences.getBoolean(ALLOW_HASH_PASS_STENCILS, false));
		if (Project.getCurrent() != null) {
			// The stored team name is turned back into a team entry through the project's team set
			// before it is selected.
			myTeam.setSelectedItem(Project.getCurrent().teamSet.getByText(preferences.get(MYTEAM_NAME, "")));
		}
		teamLogo.setText(preferences.get(MYTEAM_LOGO, ""));
		proprietaryNotice.setText(preferences.get(REPORT_NOTICE, "All Contents Proprietary"));
		useGraphicsForPdf.setSelected(preferences.getBoolean(PDF_TEXT_AS_GRAPHICS, false));
		footballGridSpacing.setText(String.valueOf(preferences.getDouble(FOOTBALL_GRID_SPACING, 3.0)));
		
		includeTeamInExport.setSelected(preferences.getBoolean(EXPORT_TEAM, true));
		includeSeriesInExport.setSelected(preferences.getBoolean(EXPORT_SERIES, false));
		includeCategoryInExport.setSelected(preferences.getBoolean(EXPORT_CATEGORY, false));
		includeSeasonInExport.setSelected(preferences.getBoolean(EXPORT_SEASON, false));
		includePlayNoteInExport.setSelected(preferences.getBoolean(EXPORT_PLAY_NOTES, false));
		
		IProxyInfo proxyInfo = ProxyConfig.getProxyInfo();
		
		// Proxy fields are filled from the stored proxy record rather than from Preferences.
		proxyHostTextField.setText(proxyInfo.getProxyHost());
		proxyPortTextField.setText(proxyInfo.getProxyPort());
		proxyUsernameTextField.setText(proxyInfo.getProxyUser());
		proxyPasswordTextField.setText(proxyInfo.getProxyPassword());
		
	}

	private void saveSettings() {
		// Proxy settings
		IProxyInfo proxyInfo = ProxyConfig.getProxyInfo();

		// A blank host deletes the proxy settings. Otherwise the trimmed fields are stored and
		// applied right away. save() runs in both cases, so a deletion is persisted too.
		if (proxyHostTextField.getText().trim().length() == 0) {
			proxyInfo.delete();
		} else {
			proxyInfo.setProxyHost(proxyHostTextField.getText().trim());
			proxyInfo.setProxyPort(proxyPortTextField.getText().trim());
			proxyInfo.setProxyUser(proxyUsernameTextField.getText().trim()); 
			proxyInfo.setProxyPassword(proxyPasswordTextField.getText().trim());
			proxyInfo.applyProxySettings();
		}
		proxyInfo.save();
		
		// Preferences
		Preferences preferences = ProgramSettings.getPreferences();
		
		preferences.putBoolean(ALLOW_MULTI_PROJECTS_KEY, multiProjects.isSelected());
		preferences.putBoolean(ALLOW_HASH_PASS_STENCILS, hashPass.isSelected());
		preferences.put(BACKUP_LOCATION, backupLocationTextField.getText());
		// Integer values come from the typed documents, not from parsing getText().
		preferences.putInt(BACKUP_PERIOD, ((IntegerDocument)backupPeriodTextField.getDocument()).getValue());
		preferences.putInt(BACKUP_DISCARD_DAYS, ((IntegerDocument)backupDiscardDaysTextField.getDocument()).getValue());
		preferences.putInt(BACKUP_DISCARD_QTY, ((IntegerDocument)backupDiscardQtyTextField.getDocument()).getValue());
		
		// Maps the selected button back to 2, 3 or 4. If no button is selected it writes 4,
		// matching the default in loadSettings.
		preferences.putInt(LINE_THICKNESS, smallRadio.isSelected() ? 2 : (mediumRadio.isSelected() ? 3 : 4));
		preferences.putBoolean(FASTSHARE_UPLOAD, upload.isSelected());
		preferences.putBoolean(FASTSHARE_DOWNLOAD, download.isSelected());
		preferences.putBoolean(FASTSHARE_MULTISHARE, multishare.isSelected());
		preferences.putBoolean(FASTSHARE_FASTSHAREONSTARTUP, fastshareonstartup.isSelected());
		preferences.putBoolean(FASTSHARE_FASTSHAREONSHUTDOWN, fastshareonshutdown.isSelected());
		preferences.put(MYTEAM_NAME, String.valueOf(myTeam.getSelectedItem()));
		preferences.put(MYTEAM_LOGO, teamLogo.getText());
		preferences.put(REPORT_NOTICE, proprietaryNotice.getText());
		preferences.putBoolean(PDF_TEXT_AS_GRAPHICS, useGraphicsForPdf.isSelected());
		
		preferences.putBoolean(EXPORT_TEAM, includeTeamInExport.isSelected());
		preferences.putBoolean(EXPORT_SERIES, includeSeriesInExport.isSelected());
		preferences.putBoolean(EXPORT_CATEGORY, includeCategoryInExport.isSelected());
		preferences.putBoolean(EXPORT_SEASON, includeSeasonInExport.isSelected());
		preferences.putBoolean(EXPORT_PLAY_NOTES, includePlayNoteInExport.isSelected());
		
		// Grid spacing takes effect at once through FootballField, while line thickness is only
		// applied at the next start by installStartupSettings.
		double value = ((DoubleDocument)footballGridSpacing.getDocument()).getValue();
		preferences.putDouble(FOOTBALL_GRID_SPACING, value);
		FootballField.setGridSpacing(value);
		
		// Refreshes the multi-project menu items so the multi-projects option can take effect
		// without a restart.
		updateMenuBar();
		
		// Preferences.flush can throw BackingStoreException. It is ignored here, so a failed flush
		// leaves no sign in the dialog.
		try {
			preferences.flush();
		} catch (Exception e) { /* consume exception */ }
		
	}
	
	private void updateMenuBar() {
		// Passes whether a project is open, so the menu bar can enable or disable its
		// multi-project items.
		FastDrawGUI.currentMenubar().updateMultiProjectMenuItems(Project.getCurrent() != null);	
	}
	
	/**
	 * Applies stored settings when FastDraw starts. It uses the same keys and defaults as
	 * loadSettings, so line thickness 4 and spacing 3.0 apply when nothing has been saved.
	 */
	public static void installStartupSettings() {
		Preferences preferences = ProgramSettings.getPreferences();
		Stencil.setLineThickness(preferences.getInt(LINE_THICKNESS, 4));
		
		FootballField.setGridSpacing(preferences.getDouble(FOOTBALL_GRID_SPACING, 3.0));
		IProxyInfo proxyInfo = ProxyConfig.getProxyInfo();
		// The proxy is applied only when a host is stored. saveSettings deletes the proxy record
		// when the host field is left blank.
		if (proxyInfo.getProxyHost().length() > 0)
			proxyInfo.applyProxySettings();
	}
	
}
