package com.wellarel.fastdraw.util;

import com.wellarel.commons.ui.GraphicsUtil;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/** A <code>JPopupTextArea</code> is a <code>JTextPane</code> that
* pops up on top of another component to edit text in place, then
* removes itself as soon as it loses focus.<p>
*
* It must be used inside a <code>JRootPane</code>, as it is placed in
* the root pane's layered pane.<p>
 */
public abstract class JPopupTextArea extends JTextPane
{
    /** Create a new JPopupTextArea on top of another component. */
    public JPopupTextArea(final String originalText, final int numChars, final int numLines,
        Font font, final boolean uppercaseOnly, final JComponent comp, Rectangle bounds )
    {
        if (font != null)
            setFont(font);
        // comp must sit inside a JRootPane and be showing, because its screen location is read
        // next.
        JRootPane rootPane = GraphicsUtil.getComponentAncestor(JRootPane.class, comp);

        // calculate where it's going to be placed in the rootPane's layeredPane
        Point compleft = comp.getLocationOnScreen();
        Point paneleft = rootPane.getLocationOnScreen();
        // bounds is relative to comp; the screen positions convert it to layered-pane coordinates.
        // Example: comp at screen x 300, root pane at 100, bounds.x 10 gives x 210.
        setBounds(compleft.x - paneleft.x + bounds.x, compleft.y - paneleft.y + bounds.y, bounds.width, bounds.height);

        // The popup layer keeps the editor above normal content. Index 0 puts it in front within
        // that layer.
        rootPane.getLayeredPane().add(this, JLayeredPane.POPUP_LAYER, 0);

        setDocument(new DefaultStyledDocument()
        {
            // called for each insertion into the document
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
            {
                // reject insertions that would exceed the allowed number of characters
                if (str != null && getLength() + str.length() <= numChars)
                {
                    // An over-long insertion, such as a paste, is dropped whole, not truncated.
                    // Upper-casing happens after the length check and can lengthen some strings.
                    super.insertString(offs, (uppercaseOnly ? str.toUpperCase() : str), a);
                }
            }
        });
        // Applied after the new document is installed, so that document's paragraphs are centred
        // in the component's font.
        SimpleAttributeSet attribs = new SimpleAttributeSet();
        StyleConstants.setAlignment(attribs, StyleConstants.ALIGN_CENTER);
        StyleConstants.setFontFamily(attribs, getFont().getFamily());
        StyleConstants.setFontSize(attribs, getFont().getSize());
        setParagraphAttributes(attribs, true);

        addFocusListener(new FocusAdapter()
            {
                public void focusLost(FocusEvent e)
                {
                    String text = getText();
                    try
                    {
                        // The text is read before removal. Once removed, a later focus loss finds
                        // no parent, and the exception stops textChanged from firing twice.
                        getParent().remove(JPopupTextArea.this);
                    }
                    catch (Exception ex)
                    {
                        // if there was a problem removing it, just return now, rather than emitting an action
                        return;
                    }
                    // fire an action now its life is ending
                    textChanged(text);
                    comp.repaint();
                }
            });

        // Goes through the filtering document, so originalText is upper-cased if required, and
        // dropped entirely if longer than numChars.
        setText(originalText);
        selectAll();

        requestFocus();
    }

    private int countCR(String s1, String s2)
    {
        int result = 0;
        for (int i = 0; i < s1.length(); i++)
            if (s1.charAt(i) == '\n')
                result++;
        for (int i = 0; i < s2.length(); i++)
            if (s2.charAt(i) == '\n')
                result++;

        return result;
    }

    /**
       Called with the text when the text area loses focus and is removed.
     */
    public abstract void textChanged(String newText);
}
