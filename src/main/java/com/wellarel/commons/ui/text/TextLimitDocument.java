package com.wellarel.commons.ui.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document for text fields that holds at most a given number of characters: an insert that
 * would go beyond it is refused.
 */
public class TextLimitDocument extends PlainDocument
{
    private int limit;


    public TextLimitDocument(int limit)
    {
        this.limit = limit;
    }


    public void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException
    {
        // A paste that would pass the limit is refused whole rather than cut short; a null insert
        // is ignored.
        if ((str != null) && (getLength() + str.length() <= limit)) {
            super.insertString(offset, str, attributes);
        }
    }
}
