package com.wellarel.commons.ui.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;

/**
 * A node shown by a Tree: a folder (ArrayNode) or a Leaf. Besides what it shows, a node decides
 * whether it can be dragged, what can be dropped on it and how it moves when dropped, and it is
 * told when it is selected, moved, or asked for a popup menu.
 */
public interface Node
{
    String getLabel();

    boolean isLeaf();

    /** Whether the children of a folder are shown. */
    boolean isOpen();

    /** The image shown before the label, or null for none. */
    Image getIcon();

    /** The colour of the label: the tree's foreground. */
    default Color getColor(Tree tree)
    {
        return tree.getForeground();
    }

    default boolean isDraggable()
    {
        return true;
    }

    /**
     * Whether source, dragged from sourceParent, may be dropped on this node, which would put it
     * into targetParent: this node itself when it is a folder, otherwise this node's parent. By
     * default anything but this node's own folder or its ancestors.
     */
    default boolean isDropable(Tree tree, Node source, Node sourceParent, Node targetParent)
    {
        // Refuses the dragged node itself and, for a dragged folder, any node inside it, so a
        // folder cannot be moved into its own subtree.
        return tree.isOutside(this, source);
    }

    /** Move this node from oldParent to where it was dropped; newParent is droppedOn's parent. */
    default void drop(Tree tree, Node oldParent, Node newParent, Node droppedOn)
    {
        // Tree.move casts both parents and a dropped-on folder to ArrayNode, so this default suits
        // only trees built of ArrayNode folders.
        Tree.move(this, oldParent, newParent, droppedOn);
    }

    /** Called when the user or setSelectedNode selects this node. */
    default void notifySelected()
    {
    }

    /** Called after this node was moved by dragging it. */
    default void notifyLocationChanged()
    {
    }

    /** Called for a popup click on this node, at x, y in component. */
    default void notifyPopupTrigger(Component component, int x, int y)
    {
    }
}
