package com.wellarel.commons.ui.tree;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A folder node: a list of child nodes with a label, shown open (with its children) or closed.
 * New folders are open. By default it can be dragged and takes drops inside it.
 */
public class ArrayNode extends ArrayList<Node> implements Node
{
    /** Folders before leaves, each group by label ignoring case. */
    private static final Comparator<Node> ORDER = new Comparator<Node>()
    {
        public int compare(Node node1, Node node2)
        {
            if (node1.isLeaf() != node2.isLeaf()) {
                // Leaves sort after folders: positive when node1 is the leaf.
                return node1.isLeaf() ? 1 : -1;
            }

            return node1.getLabel().compareToIgnoreCase(node2.getLabel());
        }
    };

    private String label;
    /**
     * New folders start open, so their children show at once.
     */
    private boolean open = true;


    public ArrayNode(String label)
    {
        this.label = label;
    }


    public String getLabel()
    {
        return label;
    }


    public void setLabel(String label)
    {
        this.label = label;
    }


    public boolean isLeaf()
    {
        return false;
    }


    public boolean isOpen()
    {
        return open;
    }


    public void setOpen(boolean open)
    {
        this.open = open;
    }


    /** Called after the user opened or closed this folder. */
    public void notifyOpenChanged()
    {
    }


    /** The first child with the given label, or null. */
    public Node getNode(String label)
    {
        for (Node node : this) {
            // Matching is exact and case-sensitive, unlike the sort order.
            if (node.getLabel().equals(label)) {
                return node;
            }
        }

        return null;
    }


    /** Sort the children, folders first, then by label; and the sub-folders' too if recursive. */
    public void sort(boolean recursive)
    {
        // Collections.sort is stable, so children with labels equal ignoring case keep their
        // order.
        Collections.sort(this, ORDER);

        if (recursive) {
            for (Node node : this) {
                // Only folders have children to sort; leaves are passed over.
                if (node instanceof ArrayNode) {
                    ((ArrayNode) node).sort(true);
                }
            }
        }
    }


    public Image getIcon()
    {
        return null;
    }


    /**
     * A node is itself only: two folders with the same children are still two folders, so
     * remove(node) and indexOf(node) on a parent find this one.
     */
    public boolean equals(Object o)
    {
        return this == o;
    }


    public int hashCode()
    {
        // Must agree with equals: identity, not the children as ArrayList would hash them, so the
        // hash stays the same while children are added or removed.
        return System.identityHashCode(this);
    }
}
