package com.wellarel.commons.ui.editor;

import com.wellarel.commons.text.TextAttributes;

/**
 * A TextAttributes that is the pending trible to apply for the next character when an AttributeInfo is applied without
 * a selection.
 * 
 */
public class PendingAttributes extends TextAttributes {

    /**
     * Kept so the caller can find out which attribute produced this pending style.
     */
    private AttributeInfo pending;

    /**
     * Create a new pending attribute trible based on the specified existing styles.
     * 
     * @param existing TextAttributes to base this off of
     * @param pend AttributeInfo pending attributes
     * @param start int start index
     */
    public PendingAttributes(TextAttributes existing, AttributeInfo pend, int start) {
        // The start tag of the pending info is applied on top of the existing attributes from the
        // start index.
        super(existing, pend.startTag(), start);
        pending = pend;
    }

    /**
     * The pending AttributeInfo.
     * 
     * @return AttributeInfo pending
     */
    public AttributeInfo getPending() {
        return pending;
    }
}
