/*
 * Checks three filtering Swing documents by putting each in a JTextField, then appending text or
 * replacing it with setText and checking the text and parsed value that remain. A refused append
 * keeps the earlier text, while a refused setText leaves the field empty.
 */
package com.wellarel.commons.ui.text;

import static org.testng.Assert.assertEquals;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

import org.testng.annotations.Test;

/**
 * The documents of the settings, image and stencil dialogs' fields, used as those dialogs do.
 */
public class DocumentFilterTest
{
    /** Insert text at the end, as typing does. */
    private static void type(JTextField field, String text) throws BadLocationException
    {
        // Inserting at getLength() appends, so the document is offered just this string, as one
        // keystroke at the end would be.
        field.getDocument().insertString(field.getDocument().getLength(), text, null);
    }


    @Test
    public void integerDocumentTakesWholeNumbersOnly() throws BadLocationException
    {
        JTextField field = new JTextField(new IntegerDocument(), "", 3);
        IntegerDocument doc = (IntegerDocument) field.getDocument();

        // An empty field reads as 0 rather than failing to parse.
        assertEquals(doc.getValue(), 0);
        field.setText("612");
        assertEquals(doc.getValue(), 612);
        // A letter, a sign and a decimal point are each refused, so "612" survives all three
        // inserts.
        type(field, "a");
        type(field, "-");
        type(field, "1.5");
        assertEquals(field.getText(), "612");
        // More than an int holds is refused as well.
        field.setText("99999999999");
        // The old "612" is removed before the oversized number is offered, so nothing is left.
        assertEquals(field.getText(), "");
    }


    @Test
    public void doubleDocumentTakesOneDecimalPoint() throws BadLocationException
    {
        JTextField field = new JTextField(new DoubleDocument(), "", 50);
        DoubleDocument doc = (DoubleDocument) field.getDocument();

        field.setText("5.0");
        assertEquals(doc.getValue(), 5.0);
        // A second point is refused just as a letter is.
        type(field, ".");
        type(field, "x");
        assertEquals(field.getText(), "5.0");
        field.setText(".");
        // A lone point is kept as text and reads as 0.0.
        assertEquals(doc.getValue(), 0.0);
    }


    @Test
    public void textLimitDocumentRefusesTextBeyondLimit() throws BadLocationException
    {
        // The limit counts the whole document: "abcd" plus "e" makes five, and "f" would make six.
        JTextField name = new JTextField(new TextLimitDocument(5), "", 25);

        name.setText("abcd");
        type(name, "e");
        type(name, "f");
        assertEquals(name.getText(), "abcde");
        name.setText("abcdefg");
        assertEquals(name.getText(), "");
    }
}
