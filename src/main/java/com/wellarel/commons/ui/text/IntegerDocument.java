package com.wellarel.commons.ui.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document for text fields that holds only a whole number: an insert is refused unless the text
 * stays digits only and within the range of an int.
 */
public class IntegerDocument extends PlainDocument
{
    public void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException
    {
        if (str == null) {
            return;
        }

        String text = getText(0, getLength());
        // Checks the text as it would read after the insert, since a digit is allowed or refused
        // by where it lands, not on its own.
        String result = text.substring(0, offset) + str + text.substring(offset);

        if (!result.matches("[0-9]*")) {
            return;
        }

        try {
            if (result.length() > 0) {
                // Parsing only tests the range: more than 2147483647 throws and the insert is
                // refused. An empty result is let through, so the field can be cleared.
                Integer.parseInt(result);
            }
        } catch (NumberFormatException e) {
            return;
        }

        super.insertString(offset, str, attributes);
    }


    /** The number held, or 0 when the field is empty. */
    public int getValue()
    {
        try {
            // An empty field makes parseInt throw, which gives 0.
            return Integer.parseInt(getText(0, getLength()));
        } catch (Exception e) {
            return 0;
        }
    }
}
