package com.wellarel.commons.ui.layout;

/**
 * Places components left to right with their bottoms aligned, or stretched to the full height
 * when fill is set.
 */
public class BottomLayout extends AxisLayout
{
    /**
     * Used by BottomPanel's item-list constructor, whose settings are then written onto the
     * layout.
     */
    BottomLayout()
    {
        this(0, 0, false);
    }


    /**
     * @param alignment 0 left, 1 centre, 2 right: where the row sits in spare width
     * @param gap pixels between components
     * @param fill stretch every component to the full height
     */
    public BottomLayout(int alignment, int gap, boolean fill)
    {
        // Differs from TopLayout only in the second argument.
        super(false, true, alignment, gap, fill);
    }
}
