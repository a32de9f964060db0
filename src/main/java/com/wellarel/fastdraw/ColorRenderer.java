package com.wellarel.fastdraw;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer that shows a colour as a swatch filling the cell, with its RGB values as
 * the tooltip. A null colour shows as an empty cell.
 */
public class ColorRenderer extends JLabel implements TableCellRenderer {
  private final boolean isBordered;
  private Border unselectedBorder = null;
  private Border selectedBorder = null;

  /**
   * With isBordered, the swatch is inset by a frame in the table's background, or in its
   * selection colour when the row is selected, so selection stays visible over the colour.
   */
  public ColorRenderer(boolean isBordered) {
    this.isBordered = isBordered;
    // A JLabel is transparent by default and would not paint the swatch background.
    setOpaque(true);
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {
    // Any non-null value other than a Color throws ClassCastException here.
    Color color = (Color) value;
    if (color == null) {
      // The cell takes the table's own colours, so it looks empty, selected or not.
      setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
      setToolTipText(null);
    } else {
      setBackground(color);
      setToolTipText("RGB value: " + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
    }
    if (isBordered) {
      if (isSelected) {
        // Each border is built once, from the table's colours at first use, so one renderer serves
        // one table. A later change of those colours does not reach the border.
        if (selectedBorder == null)
          selectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground());
        setBorder(selectedBorder);
      } else {
        if (unselectedBorder == null)
          unselectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getBackground());
        setBorder(unselectedBorder);
      }
    }
    return this;
  }
}
