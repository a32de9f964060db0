package com.wellarel.commons.ui.layout;

/**
 * Stacks components top to bottom against the left side, or stretched to the full width when
 * fill is set.
 */
public class LeftSideLayout extends AxisLayout
{
    public LeftSideLayout()
    {
        this(0, 0, false);
    }


    /**
     * @param alignment 0 top, 1 centre, 2 bottom: where the column sits in spare height
     * @param gap pixels between components
     * @param fill stretch every component to the full width
     */
    public LeftSideLayout(int alignment, int gap, boolean fill)
    {
        // True as the first argument, unlike TopLayout and BottomLayout, which lay out left to
        // right.
        super(true, false, alignment, gap, fill);
    }
}
