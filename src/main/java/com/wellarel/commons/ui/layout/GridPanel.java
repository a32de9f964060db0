package com.wellarel.commons.ui.layout;

import java.awt.GridLayout;

/**
 * A panel that lays its items out in a GridLayout of equal cells.
 */
public class GridPanel extends JInsetPanel
{
    public GridPanel(int rows, int columns, int hgap, int vgap, Object... items)
    {
        // Each item, gaps and labels included, takes one equal cell.
        super(new GridLayout(rows, columns, hgap, vgap), items);
    }
}
