package com.wellarel.commons.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays components out row by row in a grid whose columns are as wide as their widest component
 * and whose rows are as high as their highest one; each component fills its cell. With 0 rows the
 * row count follows from the number of components, and with 0 columns the column count does.
 * Invisible components keep their cell but take no space.
 */
public class MatrixLayout implements LayoutManager
{
    private int rows;
    private int columns;
    private int hgap;
    private int vgap;
    /** Give spare width to the last column. */
    private boolean fill;


    public MatrixLayout(int rows, int columns, int hgap, int vgap)
    {
        this(rows, columns, hgap, vgap, false);
    }


    /**
     * @param fill stretch the last column over any width beyond the preferred one
     */
    public MatrixLayout(int rows, int columns, int hgap, int vgap, boolean fill)
    {
        this.rows = rows;
        this.columns = columns;
        this.hgap = hgap;
        this.vgap = vgap;
        this.fill = fill;
    }


    /**
     * Components are read from the parent on each layout, so nothing is kept here.
     */
    public void addLayoutComponent(String name, Component comp)
    {
    }


    public void removeLayoutComponent(Component comp)
    {
    }


    private int columnCount(int count)
    {
        if (columns > 0) {
            return columns;
        }

        // With 0 columns they follow from the rows, rounded up: 7 components in 3 rows give 3
        // columns. Both 0 give one column.
        return (rows > 0) ? (count + rows - 1) / rows : 1;
    }


    /** Column widths in [0], row heights in [1]. */
    private int[][] cellSizes(Container parent, boolean preferred)
    {
        Component[] components = parent.getComponents();
        int cols = columnCount(components.length);
        // At least the given rows, more when components overflow: 10 components in 3 columns give
        // 4 rows. cols is 0 only with no components and rows set.
        int rowCount = (cols > 0) ? Math.max(rows, (components.length + cols - 1) / cols) : rows;
        int[][] sizes = { new int[cols], new int[rowCount] };

        for (int i = 0; i < components.length; i++) {
            // Invisible components add nothing, so a row or column of only invisible ones is 0
            // wide yet still has its gaps.
            if (components[i].isVisible()) {
                Dimension d = preferred ? components[i].getPreferredSize() : components[i].getMinimumSize();

                sizes[0][i % cols] = Math.max(sizes[0][i % cols], d.width);
                sizes[1][i / cols] = Math.max(sizes[1][i / cols], d.height);
            }
        }

        return sizes;
    }


    private static int sum(int[] sizes, int gap)
    {
        int total = 0;

        for (int size : sizes) {
            total += size;
        }

        // Gaps lie only between cells: 3 of 50 with a gap of 4 give 158.
        return (sizes.length > 0) ? total + gap * (sizes.length - 1) : 0;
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
        int[][] sizes = cellSizes(parent, preferred);
        Insets insets = parent.getInsets();

        return new Dimension(sum(sizes[0], hgap) + insets.left + insets.right,
            sum(sizes[1], vgap) + insets.top + insets.bottom);
    }


    public void layoutContainer(Container parent)
    {
        Component[] components = parent.getComponents();
        int[][] sizes = cellSizes(parent, true);
        int[] widths = sizes[0];
        int[] heights = sizes[1];
        Insets insets = parent.getInsets();

        if (fill && (widths.length > 0)) {
            // Spare width is measured against preferred widths; a narrower container shrinks
            // nothing.
            int spare = parent.getWidth() - insets.left - insets.right - sum(widths, hgap);

            if (spare > 0) {
                widths[widths.length - 1] += spare;
            }
        }

        int y = insets.top;

        for (int row = 0; row < heights.length; row++) {
            int x = insets.left;

            for (int col = 0; col < widths.length; col++) {
                int i = row * widths.length + col;

                // The last row may be short; the remaining cells stay empty.
                if (i < components.length) {
                    // Each component, invisible ones included, gets its full cell.
                    components[i].setBounds(x, y, widths[col], heights[row]);
                }

                x += widths[col] + hgap;
            }

            y += heights[row] + vgap;
        }
    }
}
