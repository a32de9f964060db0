/*
 * Modal dialog for editing a LabelSet in a one-column table, where the user can rename, add,
 * delete, alphabetize and reorder labels with the buttons or by dragging rows. Each edit changes
 * the shared set directly and then fires a table event so the view re-reads it. Nothing is copied,
 * so there is no undo. Pressing Ok or closing the window writes each label's order from its row,
 * marks the current project dirty and refreshes the play editor, play library and print options
 * before the dialog hides. The constructor builds, centers and shows the modal dialog, so it
 * blocks until the dialog is hidden.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.ui.RowDraggableJTable;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastdraw.LabelSet.Label;
import com.wellarel.fastdraw.actions.Action;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/** a "view" for editing a LabelSet */
public class LabelSetEditor extends JDialog
  {
  JButton
    okButton         = new JButton("Ok"),
    addButton        = new JButton("Add"),
    alphabetizeButton= new JButton("Alphabetize"),
    upButton         = new JButton("Move Up"),
    downButton       = new JButton("Move Down"),
    deleteButton     = new JButton("Delete");

  /**
   * Reads and writes the labels in set by row. It uses set and plural, which the constructor
   * assigns only after field initialisation has created this model and the table.
   */
  AbstractTableModel
    tableModel = new AbstractTableModel()
      {
      public int getColumnCount() { return 1; }
      // The row count follows set directly, so every change to set must be followed by a fire
      // call, or the table will show stale rows.
      public int getRowCount() {return set.size(); }

      public Object getValueAt(int row, int column)
        {
        Label label = set.get(row);

        switch(column)
          {
          case 0: // text
            return label.getText();

          default:
            return null;
          }
        }

      // Declaring String lets JTable use its default text renderer and editor for the single
      // column.
      public Class getColumnClass(int column)
        {
        switch(column)
          {
          case 0: return String.class;
          default:
            return null;
          }
        }

      // plural is still null when the table is first built, which is why the constructor fires a
      // structure change to rebuild the header with this name.
      public String getColumnName(int column)
        {
        return plural;
        }

      public void setValueAt(Object value, int row, int column)
        {
        Label label = set.get(row);

        switch(column)
          {
          case 0:
            // A null edit value is stored as an empty string instead.
            label.setText(value == null ? "" : (String)value);
            break;
          }
        }

      public boolean isCellEditable(int row, int column)
        {
        switch(column)
          {
          case 0: return true;
          default:
            return false;
          }
        }
      };

  JTable table = new RowDraggableJTable(tableModel)
    {
    // Gives the labels at the rows listed in to the orders 0, 1, 2 and so on in that sequence,
    // then calls set.sort(). It refreshes the model and selects newAnchor to newLead so the moved
    // rows stay selected.
    public void notifyRowsReordered(int from[], int origAnchor, int to[], int newAnchor, int newLead)
      {
      int n = 0;
      for( int row : to )
        set.get(row).setOrder(n++);
      set.sort();
      tableModel.fireTableDataChanged();
      getSelectionModel().setSelectionInterval(newAnchor, newLead);
      }

    public String toString(int row)
      {
      return set.get(row).getText();
      }
    };

  JScrollPane scroll = new JScrollPane(table);

  /**
   * The set being edited, taken from the caller and changed in place by every button.
   */
  LabelSet set;
  String plural, singular;

  /**
   * deleteAction must be an Action subclass with a public constructor that takes one Label,
   * because Delete creates it by reflection.
   */
  public LabelSetEditor(JFrame owner,
                        LabelSet labelSet, String title,
                        String plural, String singular,
                        final Class deleteAction)
    {
    super(owner, title, true);
    set = labelSet;
    this.plural = plural;
    this.singular = singular;

    addButton.setText("New "+singular+"...");

    // Rebuilds the columns now that plural is set, so the header shows it.
    tableModel.fireTableStructureChanged();

    okButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        // Makes row position the authoritative order. For example, after the third row is moved
        // up, the labels now at rows 0, 1 and 2 get orders 0, 1 and 2.
        for( int n=0; n<set.size(); n++ )
          set.get(n).setOrder(n);        

        Project.getCurrent().setDirty(true);

        FastDrawGUI.currentPlayEditor().fillFlexPanel(); // label set may have changed

        FastDrawGUI.currentPlayLibrary().updateStructure();

        FastDrawGUI.currentPrintOptions().notifyProjectChange();

        setVisible(false);
        }
      });

    addButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        // A new label gets the placeholder text "Name" and an order equal to the current size. It
        // is appended as the last row.
        set.add( new Label("Name", set.size()));
        tableModel.fireTableDataChanged();
        }
      });

    deleteButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        // With no selection getSelectedRow gives -1 and nothing is deleted, though the table is
        // still refreshed.
        int index = table.getSelectedRow();
        if( index >= 0 )
          {
          Label label = set.get(index);

          // Any exception from looking up the constructor, building the action or running it is
          // caught and dropped, and the table is refreshed either way.
          try
            {
            Constructor c = deleteAction.getConstructor(Label.class);
            Action deleteAction = (com.wellarel.fastdraw.actions.Action) c.newInstance(label);
            deleteAction.exec();
            }
          catch (Exception e2)
            {
            }
          }

        tableModel.fireTableDataChanged();
        }
      });

    alphabetizeButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        // 0 is JOptionPane.YES_OPTION, so the set is sorted alphabetically only after the user
        // confirms.
        if( 0 == JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(),
                   "<html>Are you sure you want to alphabetize the "+LabelSetEditor.this.plural
                    +"? The current order will be lost.", "FastDraw", JOptionPane.YES_NO_OPTION))
          {
          set.sortAlpha();
          tableModel.fireTableDataChanged();
          }
        }
      });

    upButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        int row = table.getSelectedRow();

        // Ignores row 0 and no selection (-1). Otherwise it removes the label and reinserts it one
        // slot higher, so a label at row 3 moves to row 2, and the selection and scroll follow it.
        if( row > 0 )
          {
          set.add(row-1, set.remove(row));
          tableModel.fireTableDataChanged();
          table.setRowSelectionInterval(row-1, row-1);
          table.scrollRectToVisible(table.getCellRect(row-1, 0, true));
          }
        }
      });

    downButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        int row = table.getSelectedRow();

        // Guards against both no selection and the last row, since moving the last row down would
        // insert past the end.
        if( row >= 0 && row < set.size()-1 )
          {
          set.add(row+1, set.remove(row));
          tableModel.fireTableDataChanged();
          table.setRowSelectionInterval(row+1, row+1);
          table.scrollRectToVisible(table.getCellRect(row+1, 0, true));
          }
        }
      });

    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // Commits an unfinished cell edit when focus leaves the table, for example on clicking Ok, so
    // the typed text reaches the label before the orders are written.
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    table.getColumnModel().getColumn(0).setPreferredWidth(300);
    scroll.setPreferredSize(new Dimension(300, 420));
    table.setGridColor(Color.lightGray);

    JInsetPanel main = new JInsetPanel(new BorderLayout(20, 20));

    main.setInsets(20);
    main.add(scroll, BorderLayout.CENTER);

    main.add(new LeftSidePanel(true, new Object[]
      {
      addButton, 5,
      deleteButton, 5,
      alphabetizeButton, 50,
      upButton, 5,
      downButton,
      }), BorderLayout.EAST);

    main.add(new FlowPanel(FlowLayout.CENTER, 10, 10, new Object[]
      {
      okButton,
      }), BorderLayout.SOUTH);

    // Closing the window is routed through okButton.doClick, so closing saves and refreshes
    // exactly as Ok does.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

    addWindowListener(new WindowAdapter()
      {
      public void windowClosing(WindowEvent e)
        {
        okButton.doClick();
        }
      });

    getContentPane().add(main);
    pack();        
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the dialog on the screen using the size that pack() computed.
    setLocation((d.width-getWidth())/2, (d.height-getHeight())/2);
    setVisible(true);
    }
  }
