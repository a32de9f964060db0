package com.wellarel.fastdraw.util;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Action whose name and icon are read back as plain values, for buttons that show them as a
 * tooltip and an image. Subclasses supply actionPerformed, and may override getName to give a
 * name that changes with the program's state.
 */
public abstract class ValueAction extends AbstractAction
{
    public ValueAction()
    {
        super();
    }

    public ValueAction(String name)
    {
        super(name);
    }

    public ValueAction(String name, ImageIcon icon)
    {
        super(name, icon);
    }

    /** The NAME value, or null when none was given. */
    public String getName()
    {
        // Overriding this does not change getValue(NAME), which Swing components built from the
        // action read.
        return (String) getValue(NAME);
    }

    /** The SMALL_ICON value, or null when none was given. */
    public Icon getIcon()
    {
        // This holds the constructor's ImageIcon. The cast to Icon also accepts any other icon
        // later stored with putValue.
        return (Icon) getValue(SMALL_ICON);
    }
}
