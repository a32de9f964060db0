package com.wellarel.commons.ui.layout;

/**
 * A panel that lays its items out in a MatrixLayout, row by row. An Integer item fills a cell
 * with a spacer of that size.
 */
public class MatrixPanel extends JInsetPanel
{
    public MatrixPanel(int rows, int columns, int hgap, int vgap, Object... items)
    {
        // Each item, spacers and labels included, takes the next cell, row by row.
        super(new MatrixLayout(rows, columns, hgap, vgap), items);
    }
}
