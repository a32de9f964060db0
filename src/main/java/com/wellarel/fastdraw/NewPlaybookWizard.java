package com.wellarel.fastdraw;

import com.wellarel.commons.ui.JCheckList;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.fastdraw.LabelSet.Label;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.util.PlayComparator;
import com.wellarel.fastdraw.util.PlayComparator.SortOption;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * This class allows the user to add a playbook to the current Project using the
 * New Playbook command.
 */
public class NewPlaybookWizard extends JDialog {

	CardLayout card = new CardLayout(10,10);
	JPanel mainPanel = new JPanel(card);

	// TextField fields and CheckBoxes
	JTextField bookTitleField = new JTextField(25);
	JCheckBox chapterBySeason = new JCheckBox("New Chapter for each Season",true);
	JCheckBox chapterByTeam = new JCheckBox("New Chapter for each Team",true);
	JCheckBox chapterBySeries = new JCheckBox("New Chapter for each " + SportModule.getCurrent().getSeriesText(),true);
	JCheckBox chapterByCategory = new JCheckBox("New Chapter for each Category",SportModule.getCurrent().isCategoryUsed());
	JCheckBox chapterByType = new JCheckBox("New Chapter for each Type (Play or Building Block)",SportModule.getCurrent().isBuildingBlocksUsed());
	/**
	 * The lists are filled from the current project and sport module when the dialog is built, so
	 * labels added later do not appear in an open wizard.
	 */
	JCheckList<Label> teamList = new JCheckList<Label>(Project.getCurrent().getTeamSet().getLabels());
	JCheckList<Label> seriesList = new JCheckList<Label>(Project.getCurrent().getSeriesSet().getLabels());
	JCheckList<String> seasonList = new JCheckList<String>(SeasonComboBox.getSeasonsVector(false));
	JCheckList<Label> categoryList = new JCheckList<Label>(Project.getCurrent().getCategorySet().getLabels());
	JCheckList<String> buildingBlockList = new JCheckList<String>(new String[] { "Plays", "Building Blocks" });
	JButton backButton = new JButton("Back");
	JButton nextButton = new JButton("Next");
	JButton cancelButton = new JButton("Cancel");
	JComboBox sortChaptersComboBox = new JComboBox(PlayComparator.getChapterSortOptions());
	JComboBox sortPlaysComboBox = new JComboBox(PlayComparator.getSortOptions());
	JCheckBox createFastChapters = new JCheckBox("");

	/**
	 * A single "All" label stands in for the category when the sport module does not use
	 * categories, so the FastChapter loop still runs once per team, series and season.
	 */
	private static final ArrayList<Label> defaultLabelSet = new ArrayList<Label>();

	static {
		defaultLabelSet.add(new Label("All"));
	}

	/**
	 * Constructor
	 * @param parent the parent frame to display this dialog above.
	 */
	public NewPlaybookWizard(JFrame parent) {

		// Set the modality
		super(parent,"New Playbook Wizard",true);

		// Allow as many sort items as possible
		sortChaptersComboBox.setMaximumRowCount(30);
		sortPlaysComboBox.setMaximumRowCount(30);
		sortChaptersComboBox.setSelectedIndex(0);
		sortPlaysComboBox.setSelectedIndex(0);

		// Set the initial selections
		teamList.clearSelection();
		seriesList.selectAll();
		categoryList.selectAll();
		seasonList.clearSelection();
		buildingBlockList.clearSelection();
		buildingBlockList.select(0);

		// Assign the action listeners
		backButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { back(); }});
		nextButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { next(); }});
		cancelButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { cancel(); }});

		// Create the button panel
		FlowPanel buttonPanel = new FlowPanel(2,10,10,new Object[] { backButton,nextButton,new JSpacer(10,10),cancelButton });

		// Create the first screen panel
		JPanel organizePanel = new LeftSidePanel(new Object[] { chapterBySeason,chapterByTeam,chapterBySeries,chapterByCategory,chapterByType });
		chapterByCategory.setVisible(SportModule.getCurrent().isCategoryUsed());
		chapterByType.setVisible(SportModule.getCurrent().isBuildingBlocksUsed());
		organizePanel.setBorder(BorderFactory.createTitledBorder("How should the playbook be organized?"));
		JInsetPanel sortPanel = new MatrixPanel(2,2,0,0,new Object[] { "Sort chapters by:",sortChaptersComboBox,"Sort plays by:",sortPlaysComboBox });
		sortPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("How should the plays and chapters be sorted?"),
				BorderFactory.createEmptyBorder(1,10,1,10)));
		JPanel fastChapterPanel = new TopPanel(0,10,new Object[] { 
				createFastChapters, 
				"<html>Check this box to create <i>FastChapters</i> for this playbook." +
						"<br>" +
				"<i>FastChapters</i> update themselves to include all new plays" +
						"<br>" +
				"in the selected Team or " + SportModule.getCurrent().getSeriesText() + " whenever a playbook" +
						"<br>" +
				"is previewed and/or printed.",
				
		});
		fastChapterPanel.setBorder(BorderFactory.createTitledBorder("FastChapters"));
		LeftSidePanel titlePanel = new LeftSidePanel(true, new Object[] { 
				"Enter Playbook Title:",bookTitleField,Integer.valueOf(25),
				organizePanel,Integer.valueOf(25),sortPanel,Integer.valueOf(25),
				fastChapterPanel});
		
		// Create the second screen panel
		JScrollPane teamPane = new JScrollPane(teamList,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		teamPane.setPreferredSize(new Dimension(200,300));
		// The list was already given to the scroll pane's constructor as its view, and this adds
		// it to the viewport a second time.
		teamPane.getViewport().add(teamList);
		JButton selectAllTeams = new JButton ("Select All");
		selectAllTeams.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { teamList.selectAll(); }});
		JButton selectNoTeams = new JButton ("Select None");
		selectNoTeams.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { teamList.clearSelection(); }});
		
		// Create the third screen panel
		JScrollPane seriesPane = new JScrollPane(seriesList,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		seriesPane.setPreferredSize(new Dimension(200,300));
		seriesPane.getViewport().add(seriesList);
		JButton selectAllSeries = new JButton ("Select All");
		selectAllSeries.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { seriesList.selectAll(); }});
		JButton selectNoSeries = new JButton ("Select None");
		selectNoSeries.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { seriesList.clearSelection(); }});
		
		// Create the fourth screen panel
		JScrollPane seasonPane = new JScrollPane(seasonList,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		seasonPane.setPreferredSize(new Dimension(200,300));
		seasonPane.getViewport().add(seasonList);
		JButton selectAllSeasons = new JButton ("Select All");
		selectAllSeasons.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { seasonList.selectAll(); }});
		JButton selectNoSeasons = new JButton ("Select None");
		selectNoSeasons.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { seasonList.clearSelection(); }});
		
		// Create a fifth screen panel
		JScrollPane categoryPane = new JScrollPane(categoryList,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		categoryPane.setPreferredSize(new Dimension(200,300));
		categoryPane.getViewport().add(categoryList);
		JButton selectAllCategories = new JButton ("Select All");
		selectAllCategories.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { categoryList.selectAll(); }});
		JButton selectNoCategories = new JButton ("Select None");
		selectNoCategories.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { categoryList.clearSelection(); }});

		// Create a panels for the various screens
		BorderPanel teamCard = new BorderPanel(new Component[] {
				teamPane,
				new JLabel("<html>Please select the Teams you want to add to this Playbook:<br><br>Teams:"),
				null,
				new TopPanel(new Object[] { selectAllTeams, selectNoTeams })});
		BorderPanel seriesCard = new BorderPanel(new Component[] { 
				seriesPane, 
				new JLabel("<html>Please select the " + SportModule.getCurrent().getSeriesText() + " you want to add to this Playbook:<br><br>" + SportModule.getCurrent().getSeriesText() + ":"),
				null,
				new TopPanel(new Object[] { selectAllSeries, selectNoSeries })});
		BorderPanel seasonCard = new BorderPanel(new Component[] {
				seasonPane,
				new JLabel("<html>Please select the Seasons you want to add to this Playbook:<br><br>Seasons:"),
				null,
				new TopPanel(new Object[] { selectAllSeasons, selectNoSeasons })});
		BorderPanel categoryCard = new BorderPanel(new Component[] {
				categoryPane,
				new JLabel("<html>Please select the Categories you want to add to this Playbook:<br><br>Categories:"),
				null,
				new TopPanel(new Object[] { selectAllCategories, selectNoCategories })});
		BorderPanel typeCard = new BorderPanel(new Component[] { 
				buildingBlockList, 
				new JLabel("<html>Please select the Type of diagrams you want to add to this Playbook:<br><br>Types:")});
		BorderPanel doneCard = new BorderPanel(new Component[] { 
				null, 
				new JLabel("<html>Thank you. That is all the information required.<br><br>Click <u>Done</u> to create your playbook.")});

		// Revalidate the buttons whenever the input changes
		bookTitleField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent ev) { validateButtons(); }});
		createFastChapters.addItemListener(new ItemListener() { 
			public void itemStateChanged(ItemEvent ev) { validateButtons(); } });
		teamList.addItemListener(new ItemListener() { 
			public void itemStateChanged(ItemEvent ev) { validateButtons(); } });
		seriesList.addItemListener(new ItemListener() { 
			public void itemStateChanged(ItemEvent ev) { validateButtons(); } });
		seasonList.addItemListener(new ItemListener() { 
			public void itemStateChanged(ItemEvent ev) { validateButtons(); } });

		// Add the individual cards to the dialog
		mainPanel.add(titlePanel, "1");
		mainPanel.add(teamCard,"2");
		mainPanel.add(seriesCard, "3");
		mainPanel.add(seasonCard, "4");
		mainPanel.add(categoryCard, "5");
		mainPanel.add(typeCard, "6");
		mainPanel.add(doneCard, "7");
		mainPanel.setBorder(BorderFactory.createTitledBorder("Create New Playbook"));

		// Assemble the overall content
		getContentPane().setLayout(new BorderLayout(10,10));
		getContentPane().add(mainPanel,BorderLayout.CENTER);
		getContentPane().add(buttonPanel,BorderLayout.SOUTH);

		// Pack the screen
		pack();

		// Set the screen to the first card
		showCard("1");

		// Center the window on the physical screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenSize.width - getWidth())/2, (screenSize.height - getHeight())/2);
		setResizable(false);
		// The dialog is modal, so this call blocks until the dialog is hidden by Cancel or Done,
		// and the constructor returns only then.
		setVisible(true);
	}

	/**
	 * Validate the buttons based on what panel is currently displayed.
	 */
	private void validateButtons() {
		// The FastChapters box replaces the chapter-by options, so they are disabled while it is
		// checked. Category and Type also stay disabled when the sport module does not use them.
		if ("1".equals(currentId)) {
			chapterBySeason.setEnabled(!createFastChapters.isSelected());
			chapterByTeam.setEnabled(!createFastChapters.isSelected());
			chapterBySeries.setEnabled(!createFastChapters.isSelected());
			chapterByCategory.setEnabled(!createFastChapters.isSelected() && SportModule.getCurrent().isCategoryUsed());
			chapterByType.setEnabled(!createFastChapters.isSelected() && SportModule.getCurrent().isBuildingBlocksUsed());
			// A title made only of spaces counts as empty, the same trim that createPlaybook
			// applies before setting the title.
			nextButton.setEnabled(bookTitleField.getText().trim().length() > 0);
			backButton.setEnabled(false);
		} else if ("2".equals(currentId)) {
			// Each list card allows Next only with at least one item checked. createPlaybook takes
			// the first selected season, so the season card must never be passed with nothing
			// chosen.
			nextButton.setEnabled(teamList.hasSelection());
			nextButton.setText("Next");
			backButton.setEnabled(true);
		} else if ("3".equals(currentId)) {
			nextButton.setEnabled(seriesList.hasSelection());
			nextButton.setText("Next");
			backButton.setEnabled(true);
		} else if ("4".equals(currentId)) {
			nextButton.setEnabled(seasonList.hasSelection());
			nextButton.setText("Next");
			backButton.setEnabled(true);
		} else if ("5".equals(currentId)) {
			nextButton.setEnabled(categoryList.hasSelection());
			nextButton.setText("Next");
			backButton.setEnabled(true);
		} else if ("6".equals(currentId)) {
			// No item listener is attached to buildingBlockList, so this state is only refreshed
			// when the card is shown.
			nextButton.setEnabled(buildingBlockList.hasSelection());
			nextButton.setText("Next");
			backButton.setEnabled(true);
		} else if ("7".equals(currentId)) {
			nextButton.setEnabled(true);
			nextButton.setText("Done");
			backButton.setEnabled(true);
		}		
	}
	
	/**
	 * Move to the previous card
	 */
	private void back() {
		changeCard(-1);
	}
	
	/**
	 * Move to the next card, or create the playbook on the last card
	 */
	private void next() {
		// The Done label is set only by validateButtons on card 7, so the button text decides
		// whether this press creates the playbook or moves forward.
		if (nextButton.getText().equals("Done"))
			createPlaybook();
		else
			changeCard(1);
	}

	/**
	 * Move forward or back one card, skipping cards that are not used.
	 * @param step the amount to change where the negative means back.
	 */
	private void changeCard(int step) {
		// Card ids run "1" to "7" in the order they were added to mainPanel; this method parses
		// the current id, so every card name must stay a plain integer string.
		int id = Integer.parseInt(currentId);
		int counter = 0;
		boolean usable;
		// Cards 5 and 6 are stepped over when the sport module does not use categories or building
		// blocks. With neither used, Next from card 4 lands on 7 and Back from 7 lands on 4.
		do {
			id = id + step;
			switch (id) {
			case 5: usable = SportModule.getCurrent().isCategoryUsed();break;
			case 6: usable = SportModule.getCurrent().isBuildingBlocksUsed();break;
			default: usable = true; break;
			}
		} while (!usable);
		// The loop only ever tests 5 and 6 as unusable, so it always stops; these clamps keep a
		// step past either end on the first or last card.
		if (id > 7)
			id = 7;
		if (id < 1)
			id = 1;
		showCard(Integer.toString(id));
	}
	
	/**
	 * Cancel the wizard.
	 */
	private void cancel() {
		setVisible(false);
	}

	private String currentId = null;

	/**
	 * Show the card with the specified id.
	 * @param id the id of the card to show
	 */
	private void showCard(String id) {
		// currentId must be set before validateButtons runs, because validateButtons decides which
		// card's rules to apply from it.
		card.show(mainPanel, currentId = id);
		validateButtons();
	}

	/**
	 * Create the new playbook
	 */
	private void createPlaybook() {
	
		// Get the basic information to create the playbook
		Playbook playbook = new Playbook(Project.getCurrent());
		playbook.setTitle(bookTitleField.getText().trim());

		// Collect the sort options
		int sortPlays = -1;
		// These values are used when the selected item is not a SortOption or getSort fails; the
		// exceptions are swallowed so creation goes on with them.
		int sortChapters = -4;
		try { sortPlays = ((SortOption) sortPlaysComboBox.getSelectedItem()).getSort(); } catch (Exception ex) { }
		try { sortChapters = ((SortOption) sortChaptersComboBox.getSelectedItem()).getSort(); } catch (Exception ex) { }

		// Create the FastChapters if required
		if (createFastChapters.isSelected()) {

			// Add a FastChapter for each team and series, (category) and season and contains a reference 
			// to the season, team, series, (category) and type as specified by the user
			for (Label team : teamList.getSelection()) {
				for (Label series : seriesList.getSelection()) {
					// Every selected combination of team, series, category, season and type gives
					// one FastChapter. With 2 teams, 3 series, 1 category, 2 seasons and 1 type,
					// that makes 12 chapters.
					for (Label category : SportModule.getCurrent().isCategoryUsed()?categoryList.getSelection():defaultLabelSet) {
						for (String season : seasonList.getSelection()) {
							int year = SeasonComboBox.getYear(season);
							for (String blockType : buildingBlockList.getSelection()) {
								boolean buildingBlock = (blockType.equals("Building Blocks"));
								// The chapter title always holds season, team and series. Category
								// and type are included only when the sport module uses them.
								playbook.add(new FastChapter(playbook,season + " - " + team + (SportModule.getCurrent().isCategoryUsed()?" - " + category:"") + " - " + series + (SportModule.getCurrent().isBuildingBlocksUsed()?" - " + blockType:""),team,series,category,buildingBlock,sortPlays,year));
							}
						}
					}
				}
			}

			// Make sure that the FastChapters are sorted
			playbook.sort(PlayComparator.getFastChapterComparator(sortChapters,true));
		} else {

			// Capture the selections for the season, team, series, category and type
			ArrayList<Label> teamSelection = teamList.getSelection();
			ArrayList<Label> seriesSelection = seriesList.getSelection();
			ArrayList<Label> categorySelection = categoryList.getSelection();
			ArrayList<String> seasonSelection = seasonList.getSelection();
			ArrayList<String> typeSelection = buildingBlockList.getSelection();

			// Set up a map of chapters to properly organize the playbook
			HashMap<String,PlaybookChapter> chapterMap = new HashMap<String,PlaybookChapter>();

			// Sort all of the plays
			Collections.sort(Project.getCurrent().plays,PlayComparator.getComparator(sortChapters, true));

			// Organize the plays into their respective chapters
			for (Play play : Project.getCurrent().plays) {

				// Limit this to the selected teams, series, seasons, categories and types
				if (teamSelection.contains(play.getTeam()) && 
						seriesSelection.contains(play.getSeries()) && 
						seasonSelection.contains(SeasonComboBox.getLabel(play.getSeason())) &&
						(!SportModule.getCurrent().isCategoryUsed() || categorySelection.contains(play.getCategory())) &&
						(SportModule.getCurrent().isBuildingBlocksUsed()&&play.isBuildingBlock()?typeSelection.contains("Building Blocks"):typeSelection.contains("Plays"))) {

					// Create a Chapter name based on the season, team, series and (category) chosen
					StringBuffer nameBuffer = new StringBuffer();
					if (chapterBySeason.isSelected())
						nameBuffer.append(SeasonComboBox.getLabel(play.getSeason()));
					if (chapterByTeam.isSelected())
						nameBuffer.append((nameBuffer.length()>0?" - ":"") + play.getTeam());
					if (chapterBySeries.isSelected())
						nameBuffer.append((nameBuffer.length()>0?" - ":"") + play.getSeries());
					if (chapterByCategory.isSelected())
						nameBuffer.append((nameBuffer.length()>0?" - ":"") + play.getCategory());
					if (chapterByType.isSelected())
						nameBuffer.append((nameBuffer.length()>0?" - ":"") + (play.isBuildingBlock()?"Building Blocks":"Plays"));
					String name = nameBuffer.toString();

					// See if this chapter has already been created, if not, add one.
					PlaybookChapter chapter = chapterMap.get(name);
					// Only the first chapter added to the playbook is opened; playbook.size() is
					// zero only before that first add.
					if (chapter == null) {

						// Create a new chapter
						chapter = new PlaybookChapter(name,playbook);

						// Open the first chapter
						chapter.setOpened(playbook.size() == 0);

						// Add the new chapter to the playbook
						playbook.add(chapter);

						// Add the chapter to the map
						chapterMap.put(name,chapter);
					}

					// Create a section if one has not already been created
					if (chapter.size() == 0)
						chapter.add(new PlaybookSection(chapter));

					// Add the play to this section
					chapter.get(0).add(play);
				}
			}

			// Sort the plays in each chapter
			for (PlaybookChapter chapter : playbook) {
				for (PlaybookSection section : chapter.getSections())
					Collections.sort(section.getPlays(), PlayComparator.getComparator(sortPlays));
			}
		}
		
		// Set the season for the playbook to the first season selected
		playbook.setSeason(SeasonComboBox.getYear(seasonList.getSelection().get(0)));

		// Mark the current playbook as modified so that it will be saved if it was not 
		playbook.setModified();
		
		// Set the default path to the selected playbook's path, or else the selected folder's path
		try { 
			playbook.setPath(FastDrawGUI.currentPlaybookLibrary().getSelectedPlaybook().getPath());
		} catch (Exception ex) {
			try { 
				playbook.setPath(FastDrawGUI.currentPlaybookLibrary().getSelectedFolder().getPath());
			} catch (Exception ex2) {	}

		}

		// Add the new playbook to the Project
		Project.getCurrent().addPlaybook(playbook);
		
		// Rebuild the library to show the new playbook and then select it
		FastDrawGUI.currentPlaybookLibrary().rebuild();
		FastDrawGUI.currentPlaybookLibrary().select(playbook);

		// Hide the dialog
		setVisible(false);
	}
}
