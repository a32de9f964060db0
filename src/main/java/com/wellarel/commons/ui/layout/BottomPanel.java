package com.wellarel.commons.ui.layout;

/**
 * A panel that places its items left to right with their bottoms aligned.
 */
public class BottomPanel extends AxisPanel
{
    /** Items, optionally preceded by alignment and gap, and/or fill. */
    public BottomPanel(Object... items)
    {
        // True: leading Integers and a Boolean are taken as settings and written onto this layout.
        super(new BottomLayout(), items, true);
    }


    public BottomPanel(boolean fill, Object[] items)
    {
        this(0, 0, fill, items);
    }


    /**
     * @param alignment 0 left, 1 centre, 2 right
     * @param gap pixels between items
     * @param fill stretch every item to the full height
     */
    public BottomPanel(int alignment, int gap, boolean fill, Object[] items)
    {
        // False: settings come as arguments, so a leading Integer in items is a gap and a Boolean
        // a label.
        super(new BottomLayout(alignment, gap, fill), items, false);
    }
}
