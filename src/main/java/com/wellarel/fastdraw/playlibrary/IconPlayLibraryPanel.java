/*
 * Shows the project's plays as a wrapping grid of thumbnails, filtered by season, team and series
 * combos plus the tab and global filters inherited from the view. Every filter change calls
 * updateView, which rebuilds the thumbnail set from the project and then keeps the current
 * selection if it is still visible or else selects the first visible play. The thumbnails sit in a
 * null-layout panel whose doLayout and getPreferredSize run the same wrapping walk, so the scroll
 * pane's height matches the placed rows. Queries such as getPlaysInFilter read the panel's current
 * children, so they reflect the last refresh.
 */
package com.wellarel.fastdraw.playlibrary;

import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.PlayThumbnail;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.SeriesSearchComboBoxModel;
import com.wellarel.fastdraw.TeamSearchComboBoxModel;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.util.FlatComboBox;
import com.wellarel.fastdraw.util.WrapLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class IconPlayLibraryPanel extends PlayLibraryView {

    public JLabel seriesLabel = new JLabel("Series: ");
    private SeasonComboBox seasonFilter = new SeasonComboBox(true);
    private JComboBox seriesFilter = new FlatComboBox(new SeriesSearchComboBoxModel(this,true));
    private JComboBox teamFilter = new FlatComboBox(new TeamSearchComboBoxModel(this,true));
    private JPanel iconsPanel = null;
    JScrollPane iconsScrollPane = null;
    private Play selectedPlay = null;

    public IconPlayLibraryPanel(final PlayLibraryPanel rootPanel) {

        super(rootPanel);
        setLayout(new BorderLayout(5, 5));

        setBackground(JTitledPanel.lighterBlue);
        // Team and series share one listener; season has its own, and both call updateView.
        teamFilter.addActionListener(filterActionListenerListener);
        seriesFilter.addActionListener(filterActionListenerListener);
        teamFilter.setBackground(JTitledPanel.lighterBlue);
        seriesFilter.setBackground(JTitledPanel.lighterBlue);
        seasonFilter.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updateView();
            }
        });

        JPanel comboPanel = new JPanel(new WrapLayout(FlowLayout.LEFT, 5, 0));
        comboPanel.setBackground(JTitledPanel.lighterBlue);

        comboPanel.add(new FlowPanel("Season: ", seasonFilter));
        comboPanel.add(new FlowPanel("Team: ", teamFilter));
        comboPanel.add(new FlowPanel(seriesLabel, seriesFilter));

        // Recolors the FlowPanel wrappers just added, not only the combos.
        for (Component component : comboPanel.getComponents()) {
            component.setBackground(JTitledPanel.lighterBlue);
        }

        // Must run before the panel is coloured and wrapped by the scroll pane below.
        initIconsPanel();

        iconsPanel.setBackground(JTitledPanel.lighterBlue);

        iconsScrollPane = new JScrollPane(iconsPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        iconsScrollPane.getVerticalScrollBar().setUnitIncrement(10);
        iconsScrollPane.getHorizontalScrollBar().setUnitIncrement(10);

        add(comboPanel, BorderLayout.NORTH);
        add(iconsScrollPane, BorderLayout.CENTER);

        // Layout width comes from this panel's width, so a resize must lay out the thumbnails
        // again.
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                iconsPanel.doLayout();
            }
        });
        // The first fill is deferred until after the constructor has returned.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                refreshThumbnailList();
            }
        });

    }

    public boolean isPlayInColumnFilter(Play play) {
        // Index 0 of each combo means no filter; season is compared by year, while team and series
        // are compared by reference.
        if (seasonFilter.getSelectedIndex() > 0 && seasonFilter.getSelectedYear() != play.getSeason()) {
            return false;
        }
        if (teamFilter.getSelectedIndex() > 0 && teamFilter.getSelectedItem() != play.getTeam()) {
            return false;
        }
        if (seriesFilter.getSelectedIndex() > 0 && seriesFilter.getSelectedItem() != play.getSeries()) {
            return false;
        }
        return true;
    }

    private void refreshThumbnailList() {

        // Without a current project the grid is left empty but still revalidated.
        iconsPanel.removeAll();
        Project project = Project.getCurrent();
        if (project == null) {
            iconsPanel.revalidate();
            iconsPanel.repaint();
            return;
        }
        // Plays are sorted first, so thumbnails appear in project order.
        project.sortPlays();
        for (Play p : project.getPlays()) {
            if (isPlayInTab(p) && isPlayInGlobalFilter(p) && isPlayInColumnFilter(p)) {
                iconsPanel.add(p.getThumbnail());
            } else {
                // Plays that are filtered out are unchecked, so hidden plays never stay checked.
                p.checked = false;
            }
        }
        iconsPanel.revalidate();
        iconsPanel.repaint();
    }

    private void initIconsPanel() {
        iconsPanel = new JPanel(null) {

            // Lays thumbnails out left to right, wrapping into rows
            @Override
            public void doLayout() {
                // Margins and gaps are 10 px; example: width 400 gives 385 usable, so 120 px
                // thumbnails land at x 10 and 140, and the third (270 + 120 = 390) wraps to a new
                // row.
                int x = 10;
                int y = 10;
                int rowH = 0;
                int width = IconPlayLibraryPanel.this.getWidth() - 15;
                Dimension prefSize = null;
                for (Component c : getComponents()) {
                    if (c instanceof PlayThumbnail) {
                        prefSize = c.getPreferredSize();
                        if (x + prefSize.width > width) {
                            x = 10;
                            // The rowH check avoids an empty row when the first thumbnail is
                            // already wider than the space.
                            if (rowH > 0) {
                                y += rowH + 10;
                            }
                            rowH = 0;
                        }
                        // Each thumbnail's bounds are grown by one pixel on every side around its
                        // preferred size.
                        c.setBounds(x - 1, y - 1, prefSize.width + 2, prefSize.height + 2);
                        rowH = Math.max(rowH, prefSize.height);
                        x += prefSize.width + 10;
                    }
                }
            }

            @Override
            public Dimension getPreferredSize() {
                int x = 10;
                int y = 10;
                int rowH = 0;
                int width = IconPlayLibraryPanel.this.getWidth() - 15;
                Dimension prefSize;
                for (Component c : getComponents()) {
                    prefSize = c.getPreferredSize();
                    if (x + prefSize.width > width) {
                        x = 10;
                        if (rowH > 0) {
                            y += rowH + 10;
                        }
                        rowH = 0;
                    }
                    rowH = Math.max(rowH, prefSize.height);
                    x += prefSize.width + 10;
                }
                return new Dimension(width + 20, y + rowH + 10);
            }
        };
    }

    public Play getSelectedPlay() {
        return selectedPlay;
    }

    public void doSetSelectedPlay(Play play) {
        // Does nothing for a play that the inherited filter check rejects; otherwise the play,
        // possibly null, goes to the current editor.
        if (checkPlayInFilter(play)) {
            this.selectedPlay = play;
            if (this.selectedPlay != null) {
                final PlayThumbnail thumb = this.selectedPlay.getThumbnail();
                // Scrolling is deferred so it uses the thumbnail bounds after pending layout.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        iconsPanel.scrollRectToVisible(thumb.getBounds());
                    }
                });
            }
            FastDrawGUI.currentPlayEditor().setCurrentPlay(play);
            repaint();
        }
    }

    protected void setFilterToPlay(Play play) {
        // Only a column filter that would hide the play is moved to match it; an inactive filter
        // stays off.
        if (seasonFilter.getSelectedIndex() > 0 && seasonFilter.getSelectedYear() != play.getSeason()) {
            seasonFilter.selectYear(play.getSeason());
        }
        if (teamFilter.getSelectedIndex() > 0 && teamFilter.getSelectedItem() != play.getTeam()) {
            teamFilter.setSelectedItem(play.getTeam());
        }
        if (seriesFilter.getSelectedIndex() > 0 && seriesFilter.getSelectedItem() != play.getSeries()) {
            seriesFilter.setSelectedItem(play.getSeries());
        }
        if (!isPlayInGlobalFilter(play)) {
            // The global filter is cleared only when it excludes the play.
            setGlobalFilter(null);
        }
    }

    public void selectFirstVisiblePlay() {
        // The first thumbnail in panel order wins; with none visible, the selection becomes null.
        for (int i = 0; i < iconsPanel.getComponentCount(); i++) {
            Component c = iconsPanel.getComponent(i);
            if (c instanceof PlayThumbnail) {
                doSetSelectedPlay(((PlayThumbnail) c).getPlay());
                return;
            }
        }
        doSetSelectedPlay(null);
    }

    public String getFilterDescription() {
        StringBuilder desc = new StringBuilder();
        if (getGlobalFilter() != null) {
            // Active filters are joined with ", and ", for example "Play contains 'x', and Team is
            // T"; null is returned when none is active.
            desc.append("Play contains '").append(getGlobalFilter()).append("'");
        }
        if (seasonFilter.getSelectedIndex() > 0) {
            {
                if (desc.length() > 0) {
                    desc.append(", and ");
                }
                desc.append("Season is ").append(seasonFilter.getSelectedItem());
            }
        }
        if (teamFilter.getSelectedIndex() > 0) {
            if (desc.length() > 0) {
                desc.append(", and ");
            }
            desc.append("Team is ").append(teamFilter.getSelectedItem());
        }
        if (seriesFilter.getSelectedIndex() > 0) {
            if (desc.length() > 0) {
                desc.append(", and ");
            }
            desc.append("Series is ").append(seriesFilter.getSelectedItem());
        }
        return desc.length() > 0 ? desc.toString() : null;
    }

    /**
     * Built from the panel's current thumbnails, so it matches the last refresh, not the live
     * filter state.
     */
    public List<Play> getPlaysInFilter() {
        List<Play> plays = new ArrayList<Play>();
        for (Component c : iconsPanel.getComponents()) {
            if (c instanceof PlayThumbnail) {
                plays.add(((PlayThumbnail) c).getPlay());
            }
        }
        return plays;
    }

    public int getPlaysInFilterCount() {
        int count = 0;
        for (Component c : iconsPanel.getComponents()) {
            if (c instanceof PlayThumbnail) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only visible thumbnails are checked; plays outside the filter keep their state.
     */
    public void checkAllInFilter() {
        for (Component c : iconsPanel.getComponents()) {
            if (c instanceof PlayThumbnail) {
                ((PlayThumbnail) c).setChecked(true);
            }
        }
        repaint();
    }

    public void uncheckAllInFilter() {
        for (Component c : iconsPanel.getComponents()) {
            if (c instanceof PlayThumbnail) {
                ((PlayThumbnail) c).setChecked(false);
            }
        }
        repaint();
    }

    public void updateStructure() {
        // The combo contents are refreshed before the view is rebuilt against them.
        updateTeamFilter();
        updateSeriesFilter();
        updateView();
    }

    public void updateView() {
        refreshThumbnailList();
        // The selection is kept if it is still visible; otherwise it moves to the first visible
        // play, or to null.
        if (getPlaysInFilter().contains(selectedPlay)) {
            doSetSelectedPlay(selectedPlay);
        } else {
            selectFirstVisiblePlay();
        }
    }

    public boolean isSortDeterminedByProject() {
        return true;
    }

    public void updateTeamFilter() {
        ((TeamSearchComboBoxModel) teamFilter.getModel()).fireContentsChanged();
    }

    public void updateSeriesFilter() {
        ((SeriesSearchComboBoxModel) seriesFilter.getModel()).fireContentsChanged();
    }

    public void selectTeam(LabelSet.Label label) {
        if (label == null) {
            // Null resets to index 0, which isPlayInColumnFilter treats as no filter.
            teamFilter.setSelectedIndex(0);
        } else {
            teamFilter.setSelectedItem(label);
        }
        updateView();
    }

    public void selectSeries(LabelSet.Label label) {
        if (label == null) {
            seriesFilter.setSelectedIndex(0);
        } else {
            seriesFilter.setSelectedItem(label);
        }
        updateView();
    }
    
    public LabelSet.Label getSelectedTeam()
    {
        // Any selected item that is not a Label yields null instead of an exception.
        try {
        return (LabelSet.Label) ((TeamSearchComboBoxModel) teamFilter.getModel()).getSelectedItem();
        } catch (ClassCastException e)
        {
            return null;
        }
    }
    public LabelSet.Label getSelectedSeries()
    {
        try {
        return (LabelSet.Label) ((SeriesSearchComboBoxModel) seriesFilter.getModel()).getSelectedItem();
        } catch (ClassCastException e)
        {
            return null;
        }
    }
    public int getSelectedSeason()
    {
        return seasonFilter.getSelectedYear();
    }
    public void selectSeason(int year)
    {
        seasonFilter.selectYear(year);
    }
    
    public void setGlobalSearchString(String searchString) {
        // A null or whitespace-only string clears the global filter; any other string is applied
        // trimmed.
        if (searchString == null || searchString.trim().length() == 0) {
            setGlobalFilter(null);
        } else {
            setGlobalFilter(searchString.trim());
        }
        updateView();
    }
    ActionListener filterActionListenerListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            updateView();
        }
    };
}
