package com.wellarel.commons.print;

import com.wellarel.commons.print.template.ContentBlock;

/**
 * A content block that is placed on a page of a print layout and remembers that page.
 */
public abstract class PageBlock extends ContentBlock {

    /**
     * The page this block was last put on, or null while it is on none.
     */
    protected Page page;

    /**
     * Adds this block to the current content block of the page and records the page.
     */
    public void putOnPage(Page page) {
        // The page is recorded before the add, so the block already holds its page while add runs.
        this.page = page;
        page.add(this);
    }
}
