package com.wellarel.fastdraw.util;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A <code>JPopupTextField</code> is a one-line <code>JTextField</code> that
* pops up centred on a point of another component to edit text in place, then
* removes itself as soon as Enter is pressed or it loses focus.<p>
*
* It must be used inside a <code>JRootPane</code>, as it is placed in
* the root pane's layered pane.<p>
 */
public abstract class JPopupTextField extends JTextField
{
    private final JComponent comp;
    private final int x, y, minWidth;

    /**
     * Create a new JPopupTextField centred on the point x,y of another component. minWidth is the
     * least width of the field in pixels (0 for none); the field widens as the text grows.
     */
    public JPopupTextField(final String originalText, final int numChars, Font font,
        final boolean uppercaseOnly, final JComponent comp, int x, int y, int minWidth)
    {
        this.comp = comp;
        this.x = x;
        this.y = y;
        this.minWidth = minWidth;
        if (font != null)
            setFont(font);
        setHorizontalAlignment(JTextField.CENTER);

        // An insertion that would go past numChars is dropped whole, not cut short. This applies
        // to originalText too, since setText goes through this document, so an over-long original
        // shows nothing.
        setDocument(new PlainDocument()
        {
            // called for each insertion into the document
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
            {
                // reject insertions that would exceed the allowed number of characters
                if (str != null && getLength() + str.length() <= numChars)
                {
                    super.insertString(offs, (uppercaseOnly ? str.toUpperCase() : str), a);
                }
            }
        });
        // Every edit resizes the field to its text and centres it again on the edit point.
        getDocument().addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e)
                {
                    place();
                }

                public void removeUpdate(DocumentEvent e)
                {
                    place();
                }

                // A PlainDocument has no attribute changes that would change the size.
                public void changedUpdate(DocumentEvent e)
                {
                }
            });

        // comp must sit inside a JRootPane and be showing, because its screen location is read
        // when placing the field.
        JRootPane rootPane = comp.getRootPane();
        // The popup layer keeps the editor above normal content. Index 0 puts it in front within
        // that layer.
        rootPane.getLayeredPane().add(this, JLayeredPane.POPUP_LAYER, 0);

        addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    finish();
                }
            });
        // Clicking anywhere else ends the edit just as Enter does.
        addFocusListener(new FocusAdapter()
            {
                public void focusLost(FocusEvent e)
                {
                    finish();
                }
            });

        setText(originalText);
        // Needed when the text is empty, because setText("") on an empty document fires no event
        // and so does not call place.
        place();
        selectAll();

        // From now on any loss of focus finishes the edit.
        requestFocus();
    }

    /**
     * Sizes the field to its text and centres it on the edit point, converted from the
     * component's coordinates to those of the layered pane.
     */
    private void place()
    {
        // Before the field is added, or once it is removed, there is no pane to place it in.
        if (getParent() == null)
            return;
        // "MM" leaves room for about two more characters, so the field widens ahead of the typing.
        int width = Math.max(minWidth, getFontMetrics(getFont()).stringWidth(getText() + "MM")
                + getInsets().left + getInsets().right);
        int height = getPreferredSize().height;
        // Both components must be showing, since getLocationOnScreen throws otherwise. Example:
        // comp at screen (300,200), pane at (100,50), point (40,10), width 80, height 20 gives
        // bounds x = 200, y = 150.
        Point compleft = comp.getLocationOnScreen();
        Point paneleft = getParent().getLocationOnScreen();
        setBounds(compleft.x - paneleft.x + x - width / 2, compleft.y - paneleft.y + y - height / 2, width, height);
        // The whole pane is repainted so the area left behind when the field shrinks is cleared.
        getParent().repaint();
    }

    /**
     * Removes the field and reports its text. Only the first call after removal does anything, so
     * Enter followed by the focus loss it causes reports once.
     */
    private void finish()
    {
        if (getParent() == null)
            return;
        String text = getText();
        // The area the field covered is repainted so it disappears from the pane.
        getParent().repaint(getX(), getY(), getWidth(), getHeight());
        // Removal comes before textChanged. The focus loss that removal causes calls finish again,
        // finds no parent, and returns, so the text is reported only once.
        getParent().remove(this);
        // fire an action now its life is ending
        textChanged(text);
        // comp is repainted so it can draw whatever textChanged stored.
        comp.repaint();
    }

    /**
       Called with the text when Enter is pressed or the field loses focus, and is removed.
     */
    public abstract void textChanged(String newText);
}
