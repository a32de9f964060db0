package com.wellarel.commons.ui.layout;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * An empty component of fixed size, used to hold space in a layout.
 */
public class JSpacer extends JComponent
{
    public JSpacer(int width, int height)
    {
        Dimension size = new Dimension(width, height);

        // All three sizes are equal, so layouts neither grow nor shrink it.
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
    }
}
