package com.wellarel.fastdraw.playlibrary;

import com.wellarel.commons.ui.JTabStrip;
import com.wellarel.commons.ui.ModernToggleButton;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.LabelSet.Label;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.drawing.PlayEditor;
import com.wellarel.fastdraw.playbook.PlaybookEditor;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.util.SearchTextField;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * Display the root play library. This view may be the list view or image view.
 */
public class PlayLibraryPanel extends JInsetPanel {
    private PlayLibraryView currentPlayLibrary;
    private final TablePlayLibraryPanel listViewLibrary;
    private final IconPlayLibraryPanel iconViewLibrary;
    private SearchTextField searchField;
    public JTabStrip categoryTabs = new JTabStrip(0);
    public JTabStrip buildingBlockTabs = new JTabStrip(1);
    JInsetPanel libraryToolbarPanel;
    JInsetPanel libraryHeaderPanel;
    PlayLibraryToolbar playlibrarytoolbar;
    ModernToggleButton playLibraryListToggleButton;
    ModernToggleButton playLibraryIconToggleButton;
    private JPanel libraryCardPanel;

    /**
     * Kept in step with currentPlayLibrary by showPlayLibrary, and returned by getMode.
     */
    private String libraryMode = LIST_VIEW;
    public static final String LIST_VIEW = "list.view";
    static final String ICON_VIEW = "icon.view";

    public PlayLibraryPanel(PlayEditor playEditor, PlaybookEditor playbookEditor, boolean showPlayLibraryToolbar) {
        super(new BorderLayout());

        // Define the search field used by both the list view and the icon view.
        searchField = new SearchTextField(10);
        // Every keystroke fires the search listener, so the current view filters while the user
        // types.
        searchField.setSendsNotificationForEachKeystroke(true);
        searchField.addActionListener(getSearchActionListener());

        //create the list view button
        playLibraryListToggleButton = new ModernToggleButton();
        playLibraryListToggleButton.setButtonStyle(3);
        playLibraryListToggleButton.setActionCommand(LIST_VIEW);
        playLibraryListToggleButton.setIcon(Resources.createImageIcon("icons/tablview_on32.png",com.wellarel.fastdraw.FastDrawGUI.class));
        playLibraryListToggleButton.setSelected(true);
        playLibraryListToggleButton.setToolTipText("Play Library Table View");

        //create the icon view button
        playLibraryIconToggleButton = new ModernToggleButton();
        playLibraryIconToggleButton.setButtonStyle(1);
        playLibraryIconToggleButton.setActionCommand(ICON_VIEW);
        playLibraryIconToggleButton.setIcon(Resources.createImageIcon("icons/thumbview_on32.png", FastDrawGUI.class));
        playLibraryIconToggleButton.setToolTipText("Play Library Thumbnail View");

        playLibraryListToggleButton.addItemListener(new ToggleItemListener());
        playLibraryIconToggleButton.addItemListener(new ToggleItemListener());

        // place the list and icon view buttons in a button group
        ButtonGroup group = new ButtonGroup();
        group.add(playLibraryListToggleButton);
        group.add(playLibraryIconToggleButton);



        // The toolbar is only created when requested.
        if (showPlayLibraryToolbar) {
            playlibrarytoolbar = new PlayLibraryToolbar();
        }
        // playlibrarytoolbar is null when the toolbar was not requested, and it is still passed to
        // BottomPanel in that case.
        libraryToolbarPanel = new BottomPanel(0, 0, true,
                2, playLibraryListToggleButton,
                playLibraryIconToggleButton,
                4,
                playlibrarytoolbar);

        libraryToolbarPanel.setBackground(JTitledPanel.lighterBlue);

        // Put the toolbar panel (which contains the list and icon buttons) on
        // the left side.
        libraryHeaderPanel = new LeftSidePanel(0, 0, true,
                2, libraryToolbarPanel, searchField);
        libraryHeaderPanel.setBackground(JTitledPanel.lighterBlue);

        // create the two library views: list view and icon view.
        listViewLibrary = new TablePlayLibraryPanel(this, playEditor,
                playbookEditor == null ? null : playbookEditor.getPlaybookComponent(), showPlayLibraryToolbar);
        iconViewLibrary = new IconPlayLibraryPanel(this);

        /*
         * Create a card panel to show either the table view of the play library
         * or the thumbnail image view.  These two components are added using
         * a CardLayout so only one view is visible at a time.  The library is
         * initialized using the library mode string.
         */
        currentPlayLibrary = listViewLibrary;
        libraryMode = LIST_VIEW;
        libraryCardPanel = new JPanel(new CardLayout());
        libraryCardPanel.add(listViewLibrary,LIST_VIEW);
        libraryCardPanel.add(iconViewLibrary,ICON_VIEW);
        
        categoryTabs.setButtonsVisible(false);
        buildingBlockTabs.setButtonsVisible(false);
        categoryTabs.setAllowCollapse(false);
        buildingBlockTabs.setAllowCollapse(false);

        /**
         * Add listeners to the tabs which trigger a change in the category or
         * building-block filters when the tabs are changed.
         */
        categoryTabs.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Both views get the filter so they stay in step while hidden, but only the list
                // view is re-sorted here.
                listViewLibrary.setCategory((Label)categoryTabs.getSelectedItem());
                iconViewLibrary.setCategory((Label)categoryTabs.getSelectedItem());
                listViewLibrary.sort();
            }
        });

        /**
         *  item 1-being building block, item 0 means just plays
         */
        buildingBlockTabs.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only index 1 counts as building blocks. Any other index, including -1 when
                // nothing is selected, means plain plays.
                listViewLibrary.setBuildingBlock(buildingBlockTabs.getSelectedIndex()==1);
                iconViewLibrary.setBuildingBlock(buildingBlockTabs.getSelectedIndex()==1);
                listViewLibrary.sort();
            }
        });


        /**
        * This panel sits below the library panel.  It contains everything
        * below the library table (if we're in list mode) or the icon view (if
        * we're in icon mode).
        */
        JInsetPanel topPanelSouth = new BorderPanel(new Component[]{categoryTabs});
        topPanelSouth.setInsets(0,12,0,0);

        // add the header (list view, icon view, search), the play library
        // (either list or icon), the category tabs and the building block tabs.
        add(libraryHeaderPanel, BorderLayout.NORTH);
        add(libraryCardPanel, BorderLayout.CENTER);
        add(topPanelSouth, BorderLayout.SOUTH);
        add(buildingBlockTabs, BorderLayout.WEST);
        // Registers the @EventTopicSubscriber method. This must come last so that project
        // notifications only arrive once all fields are built.
        AnnotationProcessor.process(this);


    }
    @Override
	public  Dimension getMinimumSize(){
        // Without the toolbar, the default minimum size applies. With it, the minimum is the
        // toolbar's preferred size, so the toolbar is not squeezed.
        if (playlibrarytoolbar == null) {
            return super.getMinimumSize();
        }
        return playlibrarytoolbar.getPreferredSize();

    }

    public String getMode() {
        return libraryMode;
    }

    public void setMode(String mode) {
        showPlayLibrary(mode);
    }

    public int getBuildingBlockTab() {
        return buildingBlockTabs.getSelectedIndex();
    }

    public void setBuildingBlockTab(int index) {
        buildingBlockTabs.setSelectedIndex(index);
    }

    public int getCategoryTab() {
        return categoryTabs.getSelectedIndex();
    }

    public void setCategoryTab(int index) {
        categoryTabs.setSelectedIndex(index);
    }

    /**
     * The selected tab is changed first, which may fire the category listener and update both
     * views. Only the current view then has the category applied directly.
     */
    public void setCategory(Label category) {
        categoryTabs.setSelectedItem(category);
        currentPlayLibrary.setCategory(category);
    }

    public Label getCategory() {
        return currentPlayLibrary.getCategory();
    }

    public void selectSeason(int season) {
        currentPlayLibrary.selectSeason(season);
    }

    public int getSelectedSeason() {
        return currentPlayLibrary.getSelectedSeason();
    }

    /**
     * Reads the text from the event source and sends it only to the current view. The hidden view
     * catches up when modes are switched.
     */
    private ActionListener getSearchActionListener() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SearchTextField searchField = (SearchTextField) evt.getSource();
                currentPlayLibrary.setGlobalSearchString(searchField.getText());

            }
        };
    }

    public void selectTeam(Label team) {
        currentPlayLibrary.selectTeam(team);
    }

    public void selectSeries(Label series) {
        currentPlayLibrary.selectSeries(series);
    }

    public void setSelectedPlay(Play play) {
        currentPlayLibrary.setSelectedPlay(play);
    }

    public Play getSelectedPlay() {
        return currentPlayLibrary.getSelectedPlay();
    }

    public Label getSelectedSeries() {
        return currentPlayLibrary.getSelectedSeries();
    }

    public Label getSelectedTeam() {
        return currentPlayLibrary.getSelectedTeam();
    }

    public boolean isBuildingBlock() {
        return currentPlayLibrary.isBuildingBlock();
    }

    /**
     * Return the plays that are currently displayed in the filtered list.
     */
    public List<Play> getPlaysInFilter() {
        return currentPlayLibrary.getPlaysInFilter();
    }

    public int getPlaysInFilterCount() {
        return currentPlayLibrary.getPlaysInFilterCount();
    }

    /**
     * Return a description of the current set of filters that are in use.
     */
    public String getFilterDescription() {
        return currentPlayLibrary.getFilterDescription();
    }

    /**
     * Return true if there are 1 or more play checkboxes selected.
     */
    public boolean arePlaysChecked() {
        return currentPlayLibrary.arePlaysChecked();
    }

    /**
     * Return the number of plays that are currently checked.
     */
    public int getCheckedPlayCount() {
        return currentPlayLibrary.getCheckedPlayCount();
    }

    /**
     * Return the list of plays that are currently checked.
     */
    public List<Play> getCheckedPlays() {
        return currentPlayLibrary.getCheckedPlays();
    }

    /**
     * Return the list of plays that the user can use to perform an operation.
     */
    public List<Play> getOperablePlayList(String operation, JComponent component) {
        return currentPlayLibrary.getOperablePlayList(operation, component);
    }

    /**
     * Return the list of plays in the filter list. Use this method for
     * operations that must always apply to the filter list and not the checked
     * play list.
     */
    public List<Play> getOperableFilterPlayList(String operation) {
        return currentPlayLibrary.getOperableFilterPlayList(operation);
    }

    /**
     * Return the list of plays that the user can use to perform an operation.
     * @return a list of plays that the user can operate on.
     */
    public List<Play> getOperablePlayList(String operation) {
        return currentPlayLibrary.getOperablePlayList(operation);
    }

    /**
     * Return the team the user can operate on in the current view.
     */
    public Label getOperableTeam() {
        return currentPlayLibrary.getOperableTeam();
    }

    /**
     * Return the series the user can operate on in the current view.
     */
    public Label getOperableSeries() {
        return currentPlayLibrary.getOperableSeries();
    }

    public boolean isPlayInColumnFilter(Play play) {
        return currentPlayLibrary.isPlayInColumnFilter(play);
    }

    public boolean isPlayInGlobalFilter(Play play) {
        return currentPlayLibrary.isPlayInGlobalFilter(play);
    }

    /**
     * Return true if the specified play is in the currently visible tab.
     */
    public boolean isPlayInTab(Play play) {
        return currentPlayLibrary.isPlayInTab(play);
    }

    public void updateView() {
        currentPlayLibrary.updateView();
    }

    /**
     * Update the series filters only.
     */
    public  void updateSeriesFilter(){
        currentPlayLibrary.updateSeriesFilter();
    }

    public void updateStructure() {
        currentPlayLibrary.updateStructure();
        // The category tabs are rebuilt from the current project.
        if (Project.getCurrent() != null && SportModule.getCurrent().isCategoryUsed()) {
            updateCategoryTabs(Project.getCurrent());
        }
    }

    public void updateTeamFilter() {
        currentPlayLibrary.updateTeamFilter();
    }

    public void showPopup(Component component, int x, int y) {
        currentPlayLibrary.showPopup(component, x, y);
    }

    public void checkAll() {
        currentPlayLibrary.checkAll();
    }

    public void checkAllInFilter() {
         currentPlayLibrary.checkAllInFilter();
    }

    public boolean checkPlayInFilter(Play play) {
        return currentPlayLibrary.checkPlayInFilter(play);
    }

    public void uncheckAll() {
        currentPlayLibrary.uncheckAll();
    }
    public void uncheckAllInFilter() {
        currentPlayLibrary.uncheckAllInFilter();
    }
    /**
     * Called through the event bus once AnnotationProcessor.process has registered this panel. A
     * null project clears and hides both tab strips.
     */
    @EventTopicSubscriber(topic = "ProjectChanged")
    public void notifyProjectChange(String topic, Project project){
        if (project != null){
        //only show building blocks if the sport module uses them.
            if (SportModule.getCurrent().isBuildingBlocksUsed()){
                buildingBlockTabs.setVisible(true);
                // The tabs are added on every non-null project change without clearing first. The
                // building-block listener relies on the order: index 0 is "Plays" and index 1 is
                // "Building Blocks".
                buildingBlockTabs.add("Plays");
                buildingBlockTabs.add("Building Blocks");
            }
            if (SportModule.getCurrent().isCategoryUsed()) {
                categoryTabs.setVisible(true);
                updateCategoryTabs(project);
            }
            iconViewLibrary.seriesLabel.setText(SportModule.getCurrent().getSeriesText()+": ");
            if (playlibrarytoolbar != null) {
                playlibrarytoolbar.mirrorButton.setVisible(true);
            }

        }else{
            categoryTabs.removeAll();
            categoryTabs.setVisible(false);
            buildingBlockTabs.removeAll();
            buildingBlockTabs.setVisible(false);
        }

    }

    /**
     * Rebuilds the tabs from the project's category labels and then restores the previous
     * selection by item, not by index, so it survives labels being added or reordered. If the old
     * label is gone, the outcome depends on JTabStrip.setSelectedItem.
     */
    private void updateCategoryTabs(Project project) {
        Object selectedItem = categoryTabs.getSelectedItem();
        categoryTabs.removeAll();
        for (Label label : project.getCategorySet().getLabels()) {
            categoryTabs.add(label);
        }
        categoryTabs.setSelectedItem(selectedItem);
    }

    public void selectFirstVisiblePlay() {
        currentPlayLibrary.selectFirstVisiblePlay();
    }

    //listen to the toggle buttons

    class ToggleItemListener implements ItemListener {
        /**
         * Both buttons share this listener type. Only the selection event acts; the matching
         * deselection of the other button in the ButtonGroup is ignored, so one click switches the
         * view once.
         */
        public void itemStateChanged(ItemEvent e) {
            JToggleButton button = (JToggleButton)e.getSource();
            if (button.isSelected()) {
                showPlayLibrary(button.getActionCommand());
                // The return value is discarded; this call has no effect on the switch itself.
                currentPlayLibrary.getSelectedTeam();
            }
        }
    }

    /**
     * Switches the visible view and carries the selection over. The season, team, series and play
     * are read from the outgoing view before currentPlayLibrary is reassigned; reading them
     * afterwards would copy the incoming view's own stale state onto itself.
     */
    private void showPlayLibrary(String mode) {
        int selectedSeason = currentPlayLibrary.getSelectedSeason();
        Label selectedTeam = currentPlayLibrary.getSelectedTeam();
        Label selectedSeries = currentPlayLibrary.getSelectedSeries();
        Play selectedPlay = currentPlayLibrary.getSelectedPlay();

        // The mode string must match one of the card names added in the constructor (LIST_VIEW or
        // ICON_VIEW). Any other value is stored in libraryMode and selects the icon view below,
        // while CardLayout shows no matching card.
        CardLayout cardLayout = (CardLayout) libraryCardPanel.getLayout();
        cardLayout.show(libraryCardPanel,mode);
        libraryMode = mode;

        if (mode.equals(LIST_VIEW)) {
            currentPlayLibrary = listViewLibrary;
            // Selecting the button fires ToggleItemListener again, which calls back into this
            // method. Only a button that is not already selected fires an item event, so a call
            // from the listener does not loop. A call from setMode runs the switch a second time.
            playLibraryListToggleButton.setSelected(true);
        } else {
            currentPlayLibrary = iconViewLibrary;
            playLibraryIconToggleButton.setSelected(true);
        }
        //Sync views when changing modes!!!
        currentPlayLibrary.setGlobalSearchString(searchField.getText());
        currentPlayLibrary.updateStructure();
        // The season, team and series are reset to 0 and null before the saved values are applied.
        // This makes each select call below a real change even when the incoming view already
        // holds the same value, so its dependent filters are refreshed.
        currentPlayLibrary.selectSeason(0);
        currentPlayLibrary.selectTeam(null);
        currentPlayLibrary.selectSeries(null);
        currentPlayLibrary.selectSeason(selectedSeason);
        currentPlayLibrary.selectTeam(selectedTeam);
        currentPlayLibrary.selectSeries(selectedSeries);
        currentPlayLibrary.setSelectedPlay(selectedPlay);
        // If the saved play is filtered out in this view, or nothing was selected, the first
        // visible play is chosen so the new view does not start with no selection.
        if (currentPlayLibrary.getSelectedPlay() == null) {
            currentPlayLibrary.selectFirstVisiblePlay();
        }


    }

}
