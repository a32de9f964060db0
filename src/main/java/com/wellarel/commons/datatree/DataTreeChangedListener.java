package com.wellarel.commons.datatree;

import java.util.EventListener;

/**
 * Listens for changes to the items of a DataTree.
 */
public interface DataTreeChangedListener extends EventListener {

    /**
     * Called for changes to items of the tree and of its subtrees alike.
     */
    void dataTreeChanged(DataTreeChangedEvent e);
}
