package com.wellarel.commons.ui.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document for text fields that holds only a decimal number: digits with at most one decimal
 * point. An insert that would break this is refused.
 */
public class DoubleDocument extends PlainDocument
{
    public void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException
    {
        if (str == null) {
            return;
        }

        String text = getText(0, getLength());
        // The whole text as it would be after the insert, so a second point anywhere is refused.
        String result = text.substring(0, offset) + str + text.substring(offset);

        // No sign or exponent is allowed; an empty text or a lone point matches.
        if (result.matches("[0-9]*\\.?[0-9]*")) {
            super.insertString(offset, str, attributes);
        }
    }


    /** The number held, or 0 when the field is empty or holds only a point. */
    public double getValue()
    {
        try {
            // "5." reads as 5.0; an empty text or a lone point fails to parse and gives 0.
            return Double.parseDouble(getText(0, getLength()));
        } catch (Exception e) {
            return 0;
        }
    }
}
