package com.wellarel.commons.ui.tree;

import java.awt.Image;

/**
 * A tree node without children, with a label and an optional icon; a hidden leaf is not shown.
 * By default it can be dragged, takes drops after it, and ignores selection and popup clicks.
 */
public class Leaf implements Node
{
    private String label;
    private Image icon;
    /**
     * Leaves start shown; a hidden leaf is left out of the Tree's lines but stays in its folder.
     */
    private boolean hidden = false;


    public Leaf(String label)
    {
        this(label, null);
    }


    public Leaf(String label, Image icon)
    {
        this.label = label;
        this.icon = icon;
    }


    public String getLabel()
    {
        return label;
    }


    public boolean isLeaf()
    {
        return true;
    }


    public boolean isOpen()
    {
        // A leaf has no children to show, so it is never open.
        return false;
    }


    public Image getIcon()
    {
        return icon;
    }


    public boolean isHidden()
    {
        return hidden;
    }


    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }
}
