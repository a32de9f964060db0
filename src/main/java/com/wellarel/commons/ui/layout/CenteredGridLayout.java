package com.wellarel.commons.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

/**
 * Lays components out row by row in a grid of equal cells, each as large as the largest
 * preferred size, and centres the grid in the container. Each component keeps its preferred size
 * at the top left of its cell. A grid with fewer components than columns is only as wide as
 * they need.
 */
public class CenteredGridLayout extends GridLayout
{
    public CenteredGridLayout(int rows, int columns, int hgap, int vgap)
    {
        super(rows, columns, hgap, vgap);
    }


    /** Columns actually used for count components. */
    private int columnCount(int count)
    {
        // With 0 columns they follow from the rows, rounded up: 7 components in 3 rows give 3
        // columns; 0 rows count as 1, giving one row.
        int cols = (getColumns() > 0) ? getColumns() : (count + Math.max(getRows(), 1) - 1) / Math.max(getRows(), 1);

        // Never more columns than components and never fewer than one, so 2 components in a
        // 4-column grid are only 2 cells wide.
        return Math.max(1, Math.min(cols, count));
    }


    private Dimension cellSize(Container parent, boolean preferred)
    {
        Dimension cell = new Dimension(0, 0);

        for (Component c : parent.getComponents()) {
            Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();

            cell.width = Math.max(cell.width, d.width);
            cell.height = Math.max(cell.height, d.height);
        }

        return cell;
    }


    private Dimension gridSize(Container parent, Dimension cell)
    {
        int count = parent.getComponentCount();

        // Without this, one column and no rows would give a height of minus the vertical gap.
        if (count == 0) {
            return new Dimension(0, 0);
        }

        int cols = columnCount(count);
        // Rounds up: 7 components in 3 columns need 3 rows.
        int rowCount = (count + cols - 1) / cols;

        // Gaps lie only between cells: 3 columns of 40 with a gap of 5 give 130.
        return new Dimension(cols * cell.width + (cols - 1) * getHgap(),
            rowCount * cell.height + (rowCount - 1) * getVgap());
    }


    public Dimension preferredLayoutSize(Container parent)
    {
        return layoutSize(parent, true);
    }


    public Dimension minimumLayoutSize(Container parent)
    {
        return layoutSize(parent, false);
    }


    private Dimension layoutSize(Container parent, boolean preferred)
    {
        Dimension grid = gridSize(parent, cellSize(parent, preferred));
        Insets insets = parent.getInsets();

        return new Dimension(grid.width + insets.left + insets.right, grid.height + insets.top + insets.bottom);
    }


    public void layoutContainer(Container parent)
    {
        Component[] components = parent.getComponents();

        if (components.length == 0) {
            return;
        }

        // Always laid out at preferred cell size, even when the container is smaller.
        Dimension cell = cellSize(parent, true);
        Dimension grid = gridSize(parent, cell);
        Insets insets = parent.getInsets();
        int cols = columnCount(components.length);
        // Spare room is split evenly on both sides; when there is none the grid starts at the
        // inset instead of before it.
        int left = insets.left + Math.max(0, (parent.getWidth() - insets.left - insets.right - grid.width) / 2);
        int top = insets.top + Math.max(0, (parent.getHeight() - insets.top - insets.bottom - grid.height) / 2);

        for (int i = 0; i < components.length; i++) {
            Dimension d = components[i].getPreferredSize();

            components[i].setBounds(left + (i % cols) * (cell.width + getHgap()),
                top + (i / cols) * (cell.height + getVgap()), d.width, d.height);
        }
    }
}
