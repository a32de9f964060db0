package com.wellarel.commons.ui.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;

/**
 * A tree node without children, with a label and an optional icon; a hidden leaf is not shown.
 * By default it can be dragged, takes drops after it, and ignores selection and popup clicks.
 */
public class Leaf implements Node
{
    private String label;
    private Image icon;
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
        return false;
    }


    public Image getIcon()
    {
        return icon;
    }


    public Color getColor(Tree tree)
    {
        return tree.getForeground();
    }


    public boolean isHidden()
    {
        return hidden;
    }


    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }


    public boolean isDraggable()
    {
        return true;
    }


    public boolean isDropable(Tree tree, Node source, Node sourceParent, Node targetParent)
    {
        return tree.isOutside(this, source);
    }


    public void drop(Tree tree, Node oldParent, Node newParent, Node droppedOn)
    {
        Tree.move(this, oldParent, newParent, droppedOn);
    }


    public void notifySelected()
    {
    }


    public void notifyLocationChanged()
    {
    }


    public void notifyPopupTrigger(Component component, int x, int y)
    {
    }
}
