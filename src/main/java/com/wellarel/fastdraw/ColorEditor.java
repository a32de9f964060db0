package com.wellarel.fastdraw;

import com.wellarel.commons.ui.RecentColorChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor that lets the user pick a color through the recent color
 * chooser dialog.
 */
public class ColorEditor extends AbstractCellEditor 
  implements TableCellEditor, ActionListener {
  Color currentColor;
  JButton button;
  protected static final String EDIT = "edit";
 
  public ColorEditor() {
    button = new JButton();
    button.setActionCommand(EDIT);
    button.addActionListener(this);
    button.setBorderPainted(false);
  }

  public void actionPerformed(ActionEvent e) {
    // Shows the starting color on the button while the chooser dialog is open.
    button.setBackground(currentColor);
    final Color ret = RecentColorChooser.showDialog(
      "Select a color",
      currentColor
    );
    // A null result (cancelled) keeps the previous color. Editing is stopped either way.
    if (ret != null) currentColor = ret;
    fireEditingStopped();
  }
 
  //Implement the one CellEditor method that AbstractCellEditor doesn't.
  public Object getCellEditorValue() {
    return currentColor;
  }
 
  //Implement the one method defined by TableCellEditor.
  public Component getTableCellEditorComponent(JTable table,
            Object value,
            boolean isSelected,
            int row,
            int column) {
    // The cell value must be a Color or null, or this cast throws.
    currentColor = (Color)value;
    return button;
  }
}
