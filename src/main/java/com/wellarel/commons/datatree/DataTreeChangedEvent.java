package com.wellarel.commons.datatree;

import java.util.EventObject;

/**
 * Tells a DataTreeChangedListener that an item of a data tree (or of one of its subtrees) changed.
 * The source is the tree the listener is registered on.
 */
public class DataTreeChangedEvent extends EventObject {

    private final Item item;

    /**
     * The source should be the tree the listener is registered on, even when the changed item lies
     * in a subtree.
     */
    public DataTreeChangedEvent(DataTree source, Item item) {
        super(source);
        this.item = item;
    }

    public Item getItem() {
        return item;
    }
}
