package com.wellarel.commons.ui.layout;

/**
 * Places components left to right with their tops aligned.
 */
public class TopLayout extends AxisLayout
{
    TopLayout()
    {
        this(0, 0, false);
    }


    /**
     * @param alignment 0 left, 1 centre, 2 right: where the row sits in spare width
     * @param gap pixels between components
     */
    public TopLayout(int alignment, int gap)
    {
        this(alignment, gap, false);
    }


    /**
     * Only this package can set fill; the public constructor leaves it off.
     */
    TopLayout(int alignment, int gap, boolean fill)
    {
        super(false, false, alignment, gap, fill);
    }
}
