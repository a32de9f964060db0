package com.wellarel.commons.ui.layout;

/**
 * A panel that places its items left to right with their tops aligned.
 */
public class TopPanel extends AxisPanel
{
    /** Items, optionally preceded by alignment and gap, and/or fill. */
    public TopPanel(Object... items)
    {
        // True: leading Integers and a Boolean are taken as settings and written onto this layout.
        super(new TopLayout(), items, true);
    }


    public TopPanel(int alignment, int gap, Object[] items)
    {
        this(alignment, gap, false, items);
    }


    /**
     * @param alignment 0 left, 1 centre, 2 right
     * @param gap pixels between items
     * @param fill stretch every item to the full height
     */
    public TopPanel(int alignment, int gap, boolean fill, Object[] items)
    {
        // Settings come as arguments, so an Integer in items is a gap.
        super(new TopLayout(alignment, gap, fill), items, false);
    }
}
