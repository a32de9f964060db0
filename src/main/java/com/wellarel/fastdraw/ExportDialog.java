/*
 * Modal dialog that lets the user limit which plays of the current project are exported, then
 * writes them to a new .fdb project file. The constructor offers a limiting checkbox only when the
 * play library has that state: checked plays, an active filter, or a category or building-block
 * tab. If none of them applies, it shows a warning that every play will be exported. On Ok,
 * exportPlays asks for a file name, collects the matching plays, copies them into a fresh project
 * and writes it out, and the dialog hides whatever the outcome.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playlibrary.PlayLibraryPanel;
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ExportDialog extends JDialog {
  /**
   * These checkboxes are read later by exportPlays. A hidden checkbox may still be selected only
   * if it was never shown, and each one is selected only in the branch that shows it.
   */
  JCheckBox
    limitCheckedPlays = new JCheckBox("Only Checked plays"),
    limitFilteredPlays = new JCheckBox("Only plays in the current Filter"),
    limitCurrentTab = new JCheckBox("Only plays on the current Tab");

  /**
   * The dialog is built, packed and centred here but not shown, so the caller must make it
   * visible.
   */
  public ExportDialog(JFrame parent) {
    super(parent, "Export", true);

    JInsetPanel options = new LeftSidePanel(0, 10);
    options.setBorder(BorderFactory.createTitledBorder("Export Plays"));
    options.setInsets(10);
    options.add(10); // spacer at top

    // This becomes true as soon as any limiting checkbox is added, and it suppresses the
    // export-everything warning.
    boolean shownBefore = false;
    PlayLibraryPanel playLibPanel = FastDrawGUI.currentPlayLibrary();

    // Checked plays take precedence in exportPlays, so this option starts selected with the other
    // two disabled. The label gains the count, e.g. "Only Checked plays (3)".
    if (playLibPanel.arePlaysChecked()) {
      limitCheckedPlays.setSelected(true);
      limitCheckedPlays.setText(
        limitCheckedPlays.getText() + 
        " (" + playLibPanel.getCheckedPlayCount() + ")"
      );
      limitFilteredPlays.setEnabled(false);
      limitCurrentTab.setEnabled(false);
      options.add(limitCheckedPlays);
      shownBefore = true;
      // Unticking the checked-plays option re-enables the other two options, since they then apply
      // again.
      limitCheckedPlays.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent arg0) {
          limitFilteredPlays.setEnabled(!limitCheckedPlays.isSelected());
          limitCurrentTab.setEnabled(!limitCheckedPlays.isSelected());
        }
      });
    } else {
      limitCheckedPlays.setVisible(false);
    }
    
    if (playLibPanel.getFilterDescription() != null) {
      limitFilteredPlays.setSelected(true);
      limitFilteredPlays.setText(
        limitFilteredPlays.getText() + 
        " (" + playLibPanel.getFilterDescription() + ")"
      );
      options.add(limitFilteredPlays);
      shownBefore = true;
    } else {
      limitFilteredPlays.setVisible(false);
    }

    // If the current sport doesn't use either, then we don't offer the
    // tab export options.
    if (
      SportModule.getCurrent().isBuildingBlocksUsed() ||
      SportModule.getCurrent().isCategoryUsed()
    ) {
      // The label names the current tab. With both features in use and a building-block tab, it
      // reads "... (X Building Blocks)" for category X; with categories alone there is a trailing
      // space before the closing bracket.
      StringBuilder sb = new StringBuilder(limitCurrentTab.getText());
      sb.append(" (");
      if (SportModule.getCurrent().isCategoryUsed()) {
        sb.append(playLibPanel.getCategory().toString()).append(" ");
      }
      if (SportModule.getCurrent().isBuildingBlocksUsed()) {
        sb.append(playLibPanel.isBuildingBlock() ? "Building Blocks" : "Plays");
      }
      sb.append(")");
         
      limitCurrentTab.setText(sb.toString());
      limitCurrentTab.setSelected(true);
      options.add(limitCurrentTab);
      shownBefore = true;
    } else {
      limitCurrentTab.setVisible(false);
    }

    // This warning appears only when no limiting option is shown, and then exportPlays takes every
    // play.
    if (!shownBefore) {
      options.add("<html>You are preparing to export all plays in the current project.");
      options.add("<html>If this was not your intention, please return to the Play Library, and specify the appropriate filter.");
    }

    JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
    JButton ok = new JButton("Ok");
    JButton cancel = new JButton("Cancel");
    buttonsPanel.add(ok);
    buttonsPanel.add(cancel);
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        try {
          // A false return means the file dialog was cancelled, so no message is shown.
          if (exportPlays()) {
            JOptionPane.showMessageDialog(
              ExportDialog.this.getOwner(), 
              "Specified plays exported successfully.", 
              "Export", 
              JOptionPane.INFORMATION_MESSAGE
            );
          }
        } catch (Exception e) { 
          // Any exception, including an IOException from writing the file, shows this message and
          // is then passed to the handler.
          JOptionPane.showMessageDialog(ExportDialog.this.getOwner(), 
            "Export did not complete.", 
            "Export error", 
            JOptionPane.ERROR_MESSAGE
          );
          new UnhandledExceptionHandler().uncaughtException(e);
        }
        // The dialog hides after success, cancel or failure alike.
        setVisible(false);
      }});
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) { setVisible(false); }});
    JInsetPanel insets = new JInsetPanel(new BorderLayout(), options).setInsets(10);
    getContentPane().setLayout(new BorderLayout(5, 5));
    getContentPane().add(insets, BorderLayout.CENTER);
    getContentPane().add(buttonsPanel, BorderLayout.PAGE_END);
    pack();
    final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation(
      (screen.width - getWidth()) / 2,
      (screen.height - getHeight()) / 2
    );
  }

  private boolean exportPlays() throws IOException {
    FileDialog fd = new FileDialog((JFrame)getOwner(), "Save Export As...", FileDialog.SAVE);
    fd.setDirectory(Project.getDefaultDataFolder().getAbsolutePath());
    // The name field starts as the *.fdb pattern. The filter is also applied, but the name is
    // still checked below because a platform file dialog may ignore FilenameFilter.
    fd.setFile("*.fdb");
    fd.setFilenameFilter(
      new FilenameFilter() {
        public boolean accept(File dir, String name) {
          return name.toLowerCase().endsWith(".fdb");
        }
      }
    );
    fd.setVisible(true);
    if (fd.getFile() != null) {
      String name = fd.getDirectory() + fd.getFile();
      // For example, "plays" becomes "plays.fdb", while "Plays.FDB" is kept as it is because the
      // check is case-insensitive.
      if (!name.toLowerCase().endsWith(".fdb")) name = name + ".fdb";

      final Project work = Project.getCurrent();
      // The export goes into a fresh project that carries over the working project's sport and
      // full category list.
      final Project temp = new Project();
      temp.sport = work.sport;
      temp.categorySet.getList().addAll(work.categorySet.getList());

      // Now get the list of filtered plays...
      final PlayLibraryPanel playLibPanel = FastDrawGUI.currentPlayLibrary();
      final List<Play> subset;
      // When checked plays are selected, they are used as they are and the tab and filter options
      // are not consulted.
      if (limitCheckedPlays.isSelected()) {
        subset = playLibPanel.getCheckedPlays();
      } else {
        subset = new ArrayList<Play>();
        for (Play play : work.plays) {
          // A play is skipped if the tab limit is on and the play is outside the tab, or if the
          // filter limit is on and the play fails either the global filter or the column filter. A
          // play passing the global filter but not the column filter is therefore excluded.
          if (
            (
              limitCurrentTab.isSelected() && 
              !playLibPanel.isPlayInTab(play)
            ) ||
            (
              limitFilteredPlays.isSelected() &&
              (
                !playLibPanel.isPlayInGlobalFilter(play) ||
                !playLibPanel.isPlayInColumnFilter(play)
              )
            )
          ) continue;
          subset.add(play);
        }
      }
      // The subset has already been collected at this point, so sorting the working project does
      // not change which plays are exported.
      work.sortPlays(4, true);

      // Copy each play into the new project, keeping only its notes as fields.
      for (Play orig : subset) {
        Play copy = new Play(orig, temp);
        // The copy's fields are replaced by a one-element array holding only its notes.
        copy.setFields(new String[] { copy.getNotes() });
        temp.addPlay(copy);
      }

      // Write the new project to the chosen file.
      temp.write(new DataOutputStream(new FileOutputStream(name)));
      return true;
    } else { // cancelled!
      return false;
    }
  }

}
