package com.wellarel.commons.ui.layout;

import java.awt.Component;
import java.util.Arrays;

/**
 * Base of the panels laid out by an AxisLayout. Given one plain list of items, the list may start
 * with the settings of the longer constructors: alignment and gap (two Integers), then fill (a
 * Boolean), or fill alone; those are taken as settings, and the rest as items.
 */
abstract class AxisPanel extends JInsetPanel
{
    /** Panel whose item list may begin with settings. */
    AxisPanel(AxisLayout layout, Object[] items, boolean leadingSettings)
    {
        // The layout's alignment, gap and fill are set after it is installed, from the settings
        // read below.
        super(layout);

        int n = 0;

        if (leadingSettings) {
            // Both Integers must be present; a lone leading Integer stays an item and becomes a
            // gap.
            if ((items.length >= 2) && (items[0] instanceof Integer) && (items[1] instanceof Integer)) {
                layout.alignment = ((Integer) items[0]).intValue();
                layout.gap = ((Integer) items[1]).intValue();
                n = 2;
            }

            // Fill may follow the two Integers or stand first on its own.
            if ((items.length > n) && (items[n] instanceof Boolean)) {
                layout.fill = ((Boolean) items[n]).booleanValue();
                n++;
            }
        }

        // Settings read above are not added as items.
        add(Arrays.copyOfRange(items, n, items.length));
    }


    /** A gap takes space along the line only. */
    protected Component createGap(int size)
    {
        return ((AxisLayout) getLayout()).isVertical() ? new JSpacer(0, size) : new JSpacer(size, 0);
    }
}
