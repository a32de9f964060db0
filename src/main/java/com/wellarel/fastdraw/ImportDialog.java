/*
 * Compares the plays of the current project with those of another project, matching them by UUID,
 * and lets the user choose which imported plays to bring in. The constructor builds one Row per
 * play and drops rows that need no import. It preselects imported plays that are new or newer
 * (green) and leaves older ones unselected (red). Each row is laid out as current play, checkbox
 * and imported play under a header aligned to those columns. On confirmation doImport adds each
 * selected imported play to the current project, replacing the older version in the play list and
 * in every playbook, then resets the editors and library. A sport mismatch or an empty comparison
 * shows a message and returns without showing the dialog.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** The dialog for importing plays from one project file to another
 *
 */
public class ImportDialog extends JDialog {

    /**
     * Fills the cell of a row that has no play on that side; it is white and opaque like the play
     * labels, so it matches them against the panel's black background.
     */
    class JEmptyLabel extends JLabel {
        JEmptyLabel() {
            super("");
            setBackground(Color.white);
            setOpaque(true);
        }
    }

    /**
     * A column heading whose preferred width is taken from a cell of the first row, so the heading
     * lines up with the column below it.
     */
    class JTitleBarLabel extends JLabel {
        Component example;
        JTitleBarLabel(String text, Component example) {
            super(text);
            this.example = example;
            setHorizontalTextPosition(JLabel.CENTER);
            setHorizontalAlignment(JLabel.CENTER);
            setBackground(Color.lightGray);
            setOpaque(true);
        }
        @Override
        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            d.width = example.getWidth();
            return d;
        }
    }

    /**
     * Short date and time style, used for the last-modified line of each play label.
     */
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    /**
     * The checkbox column is made as wide as its "Import?" heading text.
     */
    static final int selectedWidth = new JLabel("Import?").getPreferredSize().width;

    /**
     * One line of the comparison; either play may be null, and its label is then null too.
     */
    class Row {
        Play p1, p2;        // p1 = play in current project, p2 = play in file to import
        JLabel label1, label2;
        JCheckBox selected = new JCheckBox("", false);
        
        Row(Play p1, Play p2) {
            this.p1 = p1;
            this.p2 = p2;
            label1 = createPlayLabel(p1);
            label2 = createPlayLabel(p2);
            selected.setHorizontalTextPosition(JCheckBox.CENTER);
            selected.setHorizontalAlignment(JCheckBox.CENTER);
            selected.setBackground(Color.white);
            selected.setPreferredSize(new Dimension(selectedWidth, 1));
        }

        /**
         * Rebuilds label2 so it shows the matched import play.
         */
        void setPlay2(Play p) {
            p2 = p;
            label2 = createPlayLabel(p2);
        }

        JLabel createPlayLabel(Play p) {
            // Returns null for a missing play; the layout code puts a JEmptyLabel in place of a
            // null label.
            if (p==null) { return null; }
            // The series caption comes from the current sport module, and the thumbnail strip is
            // shown as the label's icon.
            JLabel l = new JLabel(
                    "<html><b>"+p.getName()+"</b><br>" +
                    "Team: "+p.getTeam()+"<br>" +
                    SportModule.getCurrent().getSeriesText()+": "+p.getSeries()+"<br>" +
                    "Last Modified: "+df.format(p.getModified()),
                    p.getThumbnailStrip(), JLabel.LEFT);
            // Plain font, so only the name inside the bold tag is bold.
            l.setFont(l.getFont().deriveFont(Font.PLAIN));
            l.setBackground(Color.white);
            l.setOpaque(true);
            return l;
        }
    }

    ArrayList<Row> rows = new ArrayList<Row>();
    Project importProject;

    public ImportDialog(JFrame f, Project importProject) {
        super(f, "Import/Synchronize FastDraw Files", true);
        setResizable(true);
        
        this.importProject = importProject;
        Project projectToAddTo = Project.getCurrent();
        
        // On a sport mismatch the constructor returns before building rows, so the dialog is never
        // shown.
        if (projectToAddTo.getSport() != importProject.getSport()) {
            JOptionPane.showMessageDialog(f, "The file you are trying to import from is for a different sport.  Plays cannot be imported from this file.", "FastDraw Import", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Create sync rows for plays in current file and the import file
        for (Play p : projectToAddTo.plays) {
            rows.add(new Row(p, null));
        }
        // Each imported play is matched by UUID against rows holding a current play; the null
        // check skips rows added for earlier unmatched imports. A match fills p2, and continue
        // playLoop skips adding a row. E.g. current {A,B} and import {B',C} give rows (A,-),
        // (B,B') and (-,C).
        playLoop : for (Play p : importProject.plays) {
            for (Row r : rows) {
                if (r.p1!=null && p.getUUID().equals(r.p1.getUUID())) {
                    r.setPlay2(p);
                    continue playLoop;
                }
            }
            rows.add(new Row(null, p));
        }
        
        // Nix the plays which do not need importing
        for (Iterator<Row> i = rows.iterator(); i.hasNext(); ) {
            // Removing through the iterator lets rows be dropped while looping. Continuing the
            // example, (A,-) is dropped, (-,C) is selected in green, and (B,B') is selected,
            // unselected or dropped depending on which modification time is later.
            Row r = i.next();
            if (r.p2 == null) {
                // Play only in current file
                i.remove();
            } else if (r.p1 == null) {
                // Play only in import file
                r.selected.setSelected(true);
                r.label2.setBackground(Color.green);
            } else if (r.p2.getModified().after(r.p1.getModified())) {
                // Play in both files with newer play in import file
                r.selected.setSelected(true);
                r.label2.setBackground(Color.green);
            } else if (r.p2.getModified().before(r.p1.getModified())) {
                // Play in both files with newer play in current file
                r.selected.setSelected(false);
                r.label2.setBackground(Color.red);
            } else {
                // Play in both files with same modification time
                i.remove();
            }
        }
        
        // When no row is left, the message is shown and the dialog is never displayed.
        if (rows.size()==0) {
            JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                    "Nothing to Import!", "FastDraw", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        // Rows are added as left cell, checkbox, right cell, so child index 3*r+c is row r, column
        // c.
        JPanel panel = new JPanel(new MatrixLayout(rows.size(), 3, 1, 1));
        panel.setBackground(Color.black);
        for (Row r : rows) {
            panel.add(r.label1 == null ? new JEmptyLabel() : r.label1);
            panel.add(r.selected);
            panel.add(r.label2 == null ? new JEmptyLabel() : r.label2);
        }

        JScrollPane scrollPane = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Add column header components
        final JPanel columnHeader = new FlowPanel(FlowLayout.LEFT, 1, 1,
                new Object[]{
                    new JTitleBarLabel("Current File", panel.getComponent(0)),
                    new JTitleBarLabel("Import?", panel.getComponent(1)),
                    new JTitleBarLabel("Imported File", panel.getComponent(2))});
        // Components 0 to 2 are the first row's cells, which exist because rows is non-empty after
        // the earlier return.
        columnHeader.setBackground(Color.black);
        scrollPane.setColumnHeaderView(columnHeader);

        JButton ok1Button = new JButton("Import or Synchronize Selected Plays");
        ok1Button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // 0 is the Yes answer; doImport runs before the dialog is hidden.
                if (0 == JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(),
                        "<html>Are you sure you want to import the selected plays?", "FastDraw", JOptionPane.YES_NO_OPTION)) {
                    doImport();
                    setVisible(false);
                }
            }
        });
        JButton cancel1Button = new JButton("Cancel");
        cancel1Button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        JButton selectAllButton = new JButton("Select All");
        selectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (Row r : rows) {
                    r.selected.setSelected(true);
                }
            }
        });
        JButton selectNoneButton = new JButton("Select None");
        selectNoneButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (Row r : rows) {
                    r.selected.setSelected(false);
                }
            }
        });

        final LeftSidePanel instructionPanel = new LeftSidePanel(0,2,true,new Object[]{
                new FlowPanel(FlowLayout.CENTER, 5, 5, new Object[]{
                    selectAllButton, selectNoneButton}),
                new JLabel("<html>" +
                        "<u>Instructions</u>: Please select the checkboxes for the plays you want to import.<br>" +
                        "Plays marked in <span style='color:green'>green</span> are new or more recent than the version in the current file.<br>" +
                        "Plays marked in <span style='color:red'>red</span> are older than the version in the current file."),
                new FlowPanel(FlowLayout.CENTER, 5, 5, new Object[]{
                    ok1Button, cancel1Button})});
        // Revalidating the header makes each JTitleBarLabel read its cell's current width again
        // after a resize.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                columnHeader.revalidate();
            }
        });

        getContentPane().setLayout(new BorderLayout(0,0));
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(instructionPanel, BorderLayout.SOUTH);

        // Fixed starting size, then centered on the screen.
        setSize(700,500);
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((d.width-getWidth())/2, (d.height-getHeight())/2);
        // Modal, so this blocks until Import or Cancel hides it.
        setVisible(true);
    }

    /**
     * do the actual import
     *
     */
    private void doImport() {
        Project projectToAddTo = Project.getCurrent();
        
        // Only rows whose checkbox is selected at confirmation are imported, whatever their
        // preselection was.
        for (Row r : rows) {
            if (r.selected.isSelected()) {
                // A new Play is built from the imported one for the current project. Team and
                // series are passed by their text to the current project's sets and the results
                // are set on it, so it carries the current project's entries rather than the
                // import project's.
                Play p2 = new Play(r.p2, projectToAddTo);
                p2.setTeam(projectToAddTo.teamSet.add(r.p2.getTeam().getText()));
                p2.setSeries(projectToAddTo.seriesSet.add(r.p2.getSeries().getText()));
                // Category is set only when the imported play has one.
                if (r.p2.getCategory()!=null) {
                    p2.setCategory(projectToAddTo.categorySet.add(r.p2.getCategory()));
                }
                // For a play already present, the old version leaves the play list, and every
                // playbook slot holding that same object (compared with ==) is pointed at the new
                // play, so playbooks keep their layout.
                if (r.p1!=null) {
                    projectToAddTo.plays.remove(r.p1);
                    // Process the playbooks and replace the old version of this play with the imported one.
                    for (Playbook pbk : projectToAddTo.getPlaybooks()) {
                        for (Iterator<PlaybookChapter> i = pbk.iterator(); i.hasNext(); ) {
                            PlaybookChapter chapter = i.next();
                            for (PlaybookSection ps : chapter.getSections()) {
                                for (int s=0; s<ps.size(); s++) {
                                    if (ps.get(s) == r.p1) {
                                        ps.set(s, p2);
                                    }
                                }
                            }
                        }
                    }
                }
                // Both brand-new and replacing plays are added here.
                projectToAddTo.addPlay(p2);
            }
        }

        // Marked dirty so the import counts as an unsaved change.
        projectToAddTo.setDirty(true);

        // The playbook editor drops its current playbook, then the play editor is shown with the
        // first play selected, or none when the project has no plays, and the library rebuilds.
        FastDrawGUI.currentPlaybookEditor().setCurrentPlaybook(null);

        FastDrawGUI.getUI().showPlayEditor(false);
        if (Project.getCurrent().getPlayCount()>0) {
            FastDrawGUI.currentPlayEditor().setCurrentPlay(Project.getCurrent().getPlay(0));
        } else {
            FastDrawGUI.currentPlayEditor().setCurrentPlay(null);
        }
        FastDrawGUI.currentPlayLibrary().updateStructure();
    }

}
