/*
 * Check box that replaces the look-and-feel check mark with four bundled images. Every constructor
 * ends in initIcons, which sets the unchecked and checked icons, and getPressedIcon chooses the
 * pressed image from the current selection state.
 */
package com.wellarel.fastdraw.util;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

public class SmallCheckBox extends JCheckBox
{
    /**
     * Static, so each image is loaded once per class and shared by every instance.
     */
    private final static ImageIcon UNCHECKED_ICON = new ImageIcon( SmallCheckBox.class.getResource( "/com/wellarel/fastdraw/images/unchecked.png" ) );
    private final static ImageIcon CHECKED_ICON = new ImageIcon( SmallCheckBox.class.getResource( "/com/wellarel/fastdraw/images/checked.png" ) );
    private final static ImageIcon PRESSED_CHECKED_ICON = new ImageIcon( SmallCheckBox.class.getResource( "/com/wellarel/fastdraw/images/checked_pressed.png" ) );
    private final static ImageIcon PRESSED_UNCHECKED_ICON = new ImageIcon( SmallCheckBox.class.getResource( "/com/wellarel/fastdraw/images/unchecked_pressed.png" ) );

    public SmallCheckBox()
    {
        initIcons();
    }

    public SmallCheckBox( Action a )
    {
        super( a );
        initIcons();
    }

    public SmallCheckBox( Icon icon )
    {
        super( icon );
        initIcons();
    }

    public SmallCheckBox( Icon icon, boolean selected )
    {
        super( icon, selected );
        initIcons();
    }

    public SmallCheckBox( String text )
    {
        super( text );
        initIcons();
    }

    public SmallCheckBox( String text, Icon icon )
    {
        super( text, icon );
        initIcons();
    }

    public SmallCheckBox( String text, Icon icon, boolean selected )
    {
        super( text, icon, selected );
        initIcons();
    }

    public SmallCheckBox( String text, boolean selected )
    {
        super( text, selected );
        initIcons();
    }

    /**
     * Runs after the superclass constructor, so it overrides any icon passed to the Icon
     * constructors.
     */
    private void initIcons()
    {
        setIcon( UNCHECKED_ICON );
        setSelectedIcon( CHECKED_ICON );
    }

    /**
     * Computed on each call instead of being set once, so the pressed image follows changes in the
     * selection state.
     */
    @Override
    public Icon getPressedIcon()
    {
        return isSelected() ? PRESSED_CHECKED_ICON : PRESSED_UNCHECKED_ICON;
    }
}
