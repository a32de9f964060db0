package com.wellarel.commons.ui.layout;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Arrays;

/**
 * A panel that lays its items out in a FlowLayout. Given one plain list of items, the list may
 * start with the alignment (one Integer) or with alignment, horizontal and vertical gap (three
 * Integers); without them the items flow from the left with no gaps.
 */
public class FlowPanel extends JInsetPanel
{
    /** Items, optionally preceded by alignment, or alignment and both gaps. */
    public FlowPanel(Object... items)
    {
        // Defaults, kept unless the item list starts with settings.
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));

        FlowLayout layout = (FlowLayout) getLayout();
        int n = 0;

        // Three Integers are alignment and both gaps; with only two, the first is the alignment
        // and the second becomes a gap item.
        if ((items.length >= 3) && (items[0] instanceof Integer) && (items[1] instanceof Integer) &&
                (items[2] instanceof Integer)) {
            layout.setAlignment(((Integer) items[0]).intValue());
            layout.setHgap(((Integer) items[1]).intValue());
            layout.setVgap(((Integer) items[2]).intValue());
            n = 3;
        } else if ((items.length >= 1) && (items[0] instanceof Integer)) {
            layout.setAlignment(((Integer) items[0]).intValue());
            n = 1;
        }

        add(Arrays.copyOfRange(items, n, items.length));
    }


    /**
     * @param alignment FlowLayout.LEFT, CENTER or RIGHT
     * @param hgap pixels between items
     * @param vgap pixels above and below each row
     */
    public FlowPanel(int alignment, int hgap, int vgap, Object[] items)
    {
        // Settings come as arguments, so every Integer in items is a gap.
        super(new FlowLayout(alignment, hgap, vgap), items);
    }


    /** A gap takes width only. */
    protected Component createGap(int size)
    {
        // Called from the JInsetPanel constructor before this class's fields are set, so it must
        // use none.
        return new JSpacer(size, 0);
    }
}
