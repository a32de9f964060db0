/*
 * Edits the current project's flex fields (label, width, visibility, order) in a modal dialog that
 * works on its own list of new FlexField objects built from the project's, so nothing in the
 * project changes until OK. The table model reads and writes that list directly. Add, Move Up and
 * Move Down change the list and then fire a data-changed event so the table reloads. OK renumbers
 * each field's order from its list position, installs the list in the project, marks the project
 * modified and refreshes the play editor, play library and print options; Cancel only hides the
 * dialog.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/*
 * This class implements an editor for field sets
 *
 */
public class FlexFieldsDialog extends JDialog {

    JButton okButton = new JButton("Ok");
    JButton cancelButton = new JButton("Cancel");
    JButton addButton = new JButton("Add Field");
    JButton upButton = new JButton("Move Up");
    JButton downButton = new JButton("Move Down"); 

    /**
     * Every call reads the flexfields list live, so row count and cells follow it; after any
     * structural change to the list, fireTableDataChanged must be called or the table keeps stale
     * rows.
     */
    AbstractTableModel flexFieldTableModel = new AbstractTableModel() {
        @Override
        public int getColumnCount() {
            return 3;
        }
        @Override
        public int getRowCount() {
            return flexfields.size();
        }
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Row indexes map straight to list indexes because the table has no sorter or filter.
            FlexField flexField = flexfields.get(rowIndex);
            switch (columnIndex) {
                case 0 : return flexField.label;
                case 1 : return flexField.width;
                case 2 : return flexField.visible;
                default : return null;
            }
        }

        @Override
        public Class getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0 : return String.class;
                case 1 : return Integer.class;
                case 2 : return Boolean.class;
                default : return null;
            }
        }

        @Override
        public String getColumnName(int columnIndex) {
            switch (columnIndex) {
                case 0 : return "Field Name";
                case 1 : return "Width";
                case 2 : return "Visible";
                default : return null;
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            FlexField flexField = flexfields.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    // A null value falls back to a default: empty label, width 20, visible true.
                    flexField.label = aValue==null ? "" : (String)aValue;
                    break;
                case 1:
                    flexField.width = aValue==null ? 20 : (Integer)aValue;
                    break;
                case 2:
                    flexField.visible = aValue==null ? true : (Boolean)aValue;
                    break;
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }
    };

    JTable table = new JTable(flexFieldTableModel);
    JScrollPane scroll = new JScrollPane(table);

    ArrayList<FlexField> flexfields = new ArrayList<FlexField>();

    public FlexFieldsDialog(JFrame f) {
        super(f, "Flex Fields", true);

        // Clone flex fields
        for (FlexField flexField : Project.getCurrent().flexfields) {
            flexfields.add(new FlexField(flexField));
        }

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Order is rewritten from list position so the button moves are kept; e.g. moving
                // the third of three fields up gives it order 1 and the old second field order 2.
                for (int i=0; i<flexfields.size(); i++) {
                    flexfields.get(i).order = i;
                }
                Project.getCurrent().flexfields = flexfields;
                Project.getCurrent().flexfieldsModified = new Date();
                Project.getCurrent().setDirty(true);

                // These refreshes run after the project's list is replaced so the other views read
                // the edited fields.
                FastDrawGUI.currentPlayEditor().fillFlexPanel();
                FastDrawGUI.currentPlayLibrary().updateStructure();
                FastDrawGUI.currentPrintOptions().notifyProjectChange();
                setVisible(false);
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The new field goes at the end of the list, and the table is reloaded to show it.
                flexfields.add(new FlexField("Field Name", 20, flexfields.size()+1, flexfields.size(), true));
                flexFieldTableModel.fireTableDataChanged();
            }
        });

        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row = table.getSelectedRow();
                // row>0 rules out both the first row and -1, which means no selection. Removing
                // and reinserting one place earlier swaps the row with its predecessor: [A,B,C]
                // with row 2 gives [A,B], then [A,C,B]. The selection is set again because the
                // reload clears it.
                if (row>0) {
                    flexfields.add(row-1, flexfields.remove(row));
                    flexFieldTableModel.fireTableDataChanged();
                    table.setRowSelectionInterval(row-1, row-1);
                }
            }
        });

        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row = table.getSelectedRow();
                // The upper bound keeps the last row in place; [A,B,C] with row 0 becomes [B,C],
                // then [B,A,C].
                if (row>=0 && row<flexfields.size()-1) {
                    flexfields.add(row+1, flexfields.remove(row));
                    flexFieldTableModel.fireTableDataChanged();
                    table.setRowSelectionInterval(row+1, row+1);
                }
            }
        });

        // With auto-resize off, the preferred column widths below hold and the scroll pane scrolls
        // sideways when needed.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Commits a cell still being edited when the table loses focus, e.g. on a click on OK, so
        // the typed value reaches setValueAt before the OK handler installs the list.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.getColumnModel().getColumn(0).setPreferredWidth(300);
        table.getColumnModel().getColumn(1).setPreferredWidth(60);
        table.getColumnModel().getColumn(2).setPreferredWidth(60);
        scroll.setPreferredSize(new Dimension(423, 423));
        table.setGridColor(Color.lightGray);

        JInsetPanel panel = new JInsetPanel(new BorderLayout(20, 20));
        panel.setInsets(20);
        panel.add(scroll, BorderLayout.CENTER);
        panel.add(new LeftSidePanel(true, new Object[]{
                addButton, 40, upButton, 5, downButton}), BorderLayout.EAST);
        panel.add(new FlowPanel(FlowLayout.CENTER, 10, 10, new Object[]{
                okButton, cancelButton}), BorderLayout.SOUTH);

        this.getContentPane().add(panel);
        pack();

        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers on screen: a 500 by 480 dialog on a 1920 by 1080 screen lands at (710, 300).
        setLocation((d.width-getWidth())/2, (d.height-getHeight())/2);
        // The dialog is modal, so this call blocks until OK or Cancel hides it.
        setVisible(true);
    }

}
