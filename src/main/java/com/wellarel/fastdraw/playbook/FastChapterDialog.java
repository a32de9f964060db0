/*
 * Shows a modal dialog that edits an existing FastChapter or, when none is given, builds a new one
 * inside the given playbook. The constructor fills the team, series and category combos from the
 * current project's label sets with an "< All >" entry in front, preselects the chapter's current
 * values, lays out the form and then blocks in setVisible until the dialog closes. Done checks
 * that there is a name and a team or series, writes the selections back to the chapter when a
 * playbook was given, marks that playbook modified and refreshes the library and editor views;
 * Cancel just disposes.
 */
package com.wellarel.fastdraw.playbook;

import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.LabelSet.Label;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.util.PlayComparator;
import com.wellarel.fastdraw.util.PlayComparator.SortOption;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 *
 * FastChapterDialog is used to create/edit FastChapters.
 */
public class FastChapterDialog extends javax.swing.JDialog {

  JTextField name;
  JComboBox teamCombo;
  JComboBox seriesCombo;
  JComboBox categoryCombo;
  JComboBox buildingBlockCombo;

  /**
   * Indexed by the building-block combo position: 0 "< All >" maps to null (no filter), 1 "Plays"
   * to false, 2 "Building Blocks" to true.
   */
  Boolean[] buildingBlockMap = {null, false, true};

  JComboBox sortComboBox;
  JComboBox seasonComboBox;
  JButton done, cancelButton;
  Playbook book;
  FastChapter chapter;

  public FastChapterDialog(JFrame frame, Playbook book, FastChapter chapter) {
    super(frame, "FastChapter", true);

    name = new JTextField(20);
    buildingBlockCombo = new JComboBox(new String[]{"< All >", "Plays", "Building Blocks"});

    sortComboBox = new JComboBox(PlayComparator.getSortOptions());
    seasonComboBox = new JComboBox(SeasonComboBox.getSeasonsVector(true));
    done = new JButton("Done");
    cancelButton = new JButton("Cancel");

    this.book = book;
    this.chapter = chapter;

    // Position 0 of each label combo is a new placeholder Label rather than one from the set;
    // validation reads index 0 as "nothing chosen".
    Vector teamVector = new Vector(Project.getCurrent().getTeamSet().getList());
    teamVector.add(0, new Label("< All >"));
    teamCombo = new JComboBox(teamVector);
    Vector seriesVector = new Vector(Project.getCurrent().getSeriesSet().getList());
    seriesVector.add(0, new Label("< All >"));
    seriesCombo = new JComboBox(seriesVector);

    Vector categoryVector = new Vector(Project.getCurrent().getCategorySet().getList());
    categoryVector.add(0, new Label("< All >"));
    categoryCombo = new JComboBox(categoryVector);

    if (this.chapter != null) {
      name.setText(this.chapter.getTitle());
      if (this.chapter.getTeam() != null) {
        // A non-editable combo ignores an item it doesn't hold, so if the chapter's label isn't
        // among the items the placeholder stays selected.
        teamCombo.setSelectedItem(this.chapter.getTeam());
      }
      if (this.chapter.getSeries() != null) {
        seriesCombo.setSelectedItem(this.chapter.getSeries());
      }
      if (this.chapter.getCategory() != null) {
        categoryCombo.setSelectedItem(this.chapter.getCategory());
      }
      if(this.chapter.isBuildingBlock() != null) {
        // Inverse of buildingBlockMap: true selects 2, false selects 1, and null keeps "< All >"
        // at 0.
        buildingBlockCombo.setSelectedIndex(this.chapter.isBuildingBlock() ? 2 : 1);
      }
      // Selects the sort option that has the chapter's int sort value.
      for (int i = 0; i < sortComboBox.getItemCount(); i++)
        if (((SortOption) sortComboBox.getItemAt(i)).getSort() == this.chapter.getSort())
          sortComboBox.setSelectedIndex(i);
      // Season is matched by its display text, the same text getYear converts back to a year on
      // Done.
      seasonComboBox.setSelectedItem(SeasonComboBox.getLabel(this.chapter.getSeason()));

    }
    
    teamCombo.setMaximumRowCount(30);
    seriesCombo.setMaximumRowCount(30);
    categoryCombo.setMaximumRowCount(30);
    sortComboBox.setMaximumRowCount(30);
    seasonComboBox.setMaximumRowCount(30);

    // Category and type rows are added only when the sport module uses them, matching the
    // constructor of FastChapter that nulls those filters otherwise.
    JInsetPanel panel = new JInsetPanel(new MatrixLayout(7, 2, 20, 10));
    panel.add(new JLabel("Name:"));
    panel.add(name);
    panel.add(new JLabel("Season:"));
    panel.add(seasonComboBox);
    panel.add(new JLabel("Team:"));
    panel.add(teamCombo);
    panel.add(new JLabel(SportModule.getCurrent().getSeriesText()+":"));
    panel.add(seriesCombo);
    if(SportModule.getCurrent().isCategoryUsed()) {
      panel.add(new JLabel("Category:"));
      panel.add(categoryCombo);
    }
    if(SportModule.getCurrent().isBuildingBlocksUsed()) {
      panel.add(new JLabel("Type:"));
      panel.add(buildingBlockCombo);
    }
    panel.add(new JLabel("Sort:"));
    panel.add(sortComboBox);

    JInsetPanel contentPanel = new LeftSidePanel(0, 20, true,
            new Object[]{
              "<html><i>FastChapters</i> update themselves to include all<br>"
              + "new plays in the selected Season, Team or "+SportModule.getCurrent().getSeriesText()+"<br>"
              + "whenever a playbook is previewed and/or printed.",
              panel});
    contentPanel.setInsets(40, 15, 15, 15);

    done.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) {

        // Validate
        if (name.getText().trim().length() == 0) {
          JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "A name is required",
                  "FastDraw", JOptionPane.ERROR_MESSAGE);
          name.requestFocus();
          return;
        }

        // Both combos at index 0 means both read "< All >"; at least one of team or series must
        // narrow the chapter.
        if(teamCombo.getSelectedIndex() == 0 && seriesCombo.getSelectedIndex() == 0) {
          JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "A Team or "+SportModule.getCurrent().getSeriesText()+" is required",
                  "FastDraw", JOptionPane.ERROR_MESSAGE);
          teamCombo.requestFocus();
          return;
        }
        // Apply
        if(FastChapterDialog.this.book != null) {
          if (FastChapterDialog.this.chapter == null) {
            // A new chapter starts with no filters, sort 0 and season 0, and joins the book before
            // the setters below fill in the chosen values.
            FastChapterDialog.this.chapter = new FastChapter(FastChapterDialog.this.book, name.getText(), null, null, null, null, 0,0);
            FastChapterDialog.this.book.add(FastChapterDialog.this.chapter);
          }
          FastChapterDialog.this.chapter.setTitle(name.getText());
          // Labels are resolved back through each set's getByText using the combo's display text,
          // and the "< All >" placeholder text goes through the same lookup.
          FastChapterDialog.this.chapter.setTeam(Project.getCurrent().getTeamSet().getByText(teamCombo.getSelectedItem().toString()));
          FastChapterDialog.this.chapter.setSeries(Project.getCurrent().getSeriesSet().getByText(seriesCombo.getSelectedItem().toString()));
          FastChapterDialog.this.chapter.setCategory(Project.getCurrent().getCategorySet().getByText(categoryCombo.getSelectedItem().toString()));
          FastChapterDialog.this.chapter.setBuildingBlock(buildingBlockMap[buildingBlockCombo.getSelectedIndex()]);
          FastChapterDialog.this.chapter.setSort(((SortOption)sortComboBox.getSelectedItem()).getSort());
          // Converts the selected season text back into the int year the chapter filters on.
          FastChapterDialog.this.chapter.setSeason(SeasonComboBox.getYear(seasonComboBox.getSelectedItem().toString()));

          FastChapterDialog.this.book.setModified();
        }

        // Runs whether or not a playbook was given, so the library and editor views refresh either
        // way.
        FastDrawGUI.currentPlaybookLibrary().rebuild();
        FastDrawGUI.currentPlaybookEditor().setCurrentPlaybook(FastChapterDialog.this.book);

        // Done
        dispose();
      }
    });

    cancelButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) {
        dispose();
      }
    });

    FlowPanel buttonPanel = new FlowPanel(FlowLayout.CENTER, 10, 10, new Object[]{done, cancelButton});

    getContentPane().setLayout(new BorderLayout(20, 20));
    getContentPane().add(contentPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    if(this.chapter == null) {
      contentPanel.setBorder(BorderFactory.createTitledBorder("Create New FastChapter"));
    } else {
      contentPanel.setBorder(BorderFactory.createTitledBorder("Edit FastChapter"));
    }
    

    pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the dialog; a 400-pixel-wide dialog on a 1920-pixel screen gets x = (1920 - 400) / 2
    // = 760.
    setLocation((screenSize.width - getWidth()) / 2,
            (screenSize.height - getHeight()) / 2);
    setResizable(false);
    // On a modal dialog setVisible blocks until dispose, so the constructor returns only after
    // Done succeeds or Cancel is pressed.
    setVisible(true);
  }
}
