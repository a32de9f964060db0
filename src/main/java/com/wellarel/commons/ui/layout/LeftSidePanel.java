package com.wellarel.commons.ui.layout;

/**
 * A panel that stacks its items top to bottom against the left side (see LeftSideLayout).
 */
public class LeftSidePanel extends AxisPanel
{
    /** Items, optionally preceded by alignment and gap, and/or fill. */
    public LeftSidePanel(Object... items)
    {
        // True: leading Integers and a Boolean are taken as settings and written onto this layout.
        super(new LeftSideLayout(), items, true);
    }


    public LeftSidePanel(boolean fill, Object[] items)
    {
        this(0, 0, fill, items);
    }


    /**
     * Fill stays off; the alignment and gap come as arguments, not from items.
     */
    public LeftSidePanel(int alignment, int gap, Object[] items)
    {
        this(alignment, gap, false, items);
    }


    public LeftSidePanel(int alignment, int gap, boolean fill, Object[] items)
    {
        super(new LeftSideLayout(alignment, gap, fill), items, false);
    }
}
