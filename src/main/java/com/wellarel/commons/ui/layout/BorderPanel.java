package com.wellarel.commons.ui.layout;

import java.awt.BorderLayout;
import java.awt.Component;

/**
 * A panel in a BorderLayout that takes its components by position: centre, north, west, south,
 * east. A null leaves that place empty.
 */
public class BorderPanel extends JInsetPanel
{
    /**
     * Index i of the constructor's components goes to PLACES[i], so argument order is centre,
     * north, west, south, east.
     */
    private static final String[] PLACES = {
        BorderLayout.CENTER, BorderLayout.NORTH, BorderLayout.WEST, BorderLayout.SOUTH, BorderLayout.EAST
    };


    public BorderPanel(Component... components)
    {
        this(0, 0, components);
    }


    /** Both gaps the same. */
    public BorderPanel(int gap, Component... components)
    {
        this(gap, gap, components);
    }


    public BorderPanel(int hgap, int vgap, Component... components)
    {
        super(new BorderLayout(hgap, vgap));

        // At most five components: a sixth has no entry in PLACES.
        for (int i = 0; i < components.length; i++) {
            if (components[i] != null) {
                add(components[i], PLACES[i]);
            }
        }
    }
}
