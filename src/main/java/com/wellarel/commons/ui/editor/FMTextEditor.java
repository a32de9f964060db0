/*
 * Edits HTML markup held in a StringBuilder, with the caret and the mark as indices into that raw
 * markup rather than into visible characters. Each edit changes the builder and then calls
 * updateText, which hands the markup to FMEditorView, re-lays it out, repaints and fires a "text"
 * property change. setCaret then places the caret, collapses the mark onto it and re-reads the
 * attributes at the caret. Key and mouse listeners turn events into caret moves, deletions,
 * paragraph splits and escaped inserts. Selection exposes the selected markup and applies tag
 * attributes through AttributeApplyer, which walks the markup with an HtmlLexer and inserts,
 * deletes or merges tags so elements stay nested.
 */
package com.wellarel.commons.ui.editor;

import com.wellarel.commons.text.HtmlLexer;
import com.wellarel.commons.text.TextAttributes;
import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.editor.AttributeInfo.SimilarTagAction;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.html.HTML;

public class FMTextEditor extends JComponent implements Scrollable {
    public static final String TEXT = "text";
    public static final String CARET = "caret";
    public static final String ATTRIBUTES = "Attributes";

    /**
     * Raw markup, including tags and entities, so tag and entity characters count toward every
     * caret, mark and selection index.
     */
    private StringBuilder text = new StringBuilder();
    private FMEditorView view = new FMEditorView(false);
    /**
     * The selection lies between caret and mark in either order, and there is none when they are
     * equal. setCaret always sets mark to the caret, so code that keeps a selection calls setMark
     * after setCaret.
     */
    private int caret, mark;
    private TextAttributes ambientAttributes;
    /**
     * Set by every setCaret call and passed to the view whenever the caret's edge, line or
     * attributes are looked up. Moving right, typing and End set it true; moving left and Home set
     * it false.
     */
    private boolean caretReverseBiased = false;
    /**
     * Non-null only while the caret is drawn; caretListener toggles it and paintComponent draws
     * it.
     */
    private Line2D lastCaret = null;
    /**
     * Highlight area computed by setMark, or null when there is no selection.
     */
    private Shape selectionHighlight = null;

    /**
     * Each tick toggles lastCaret between null and the caret's current edge, then repaints a
     * 20-pixel-wide strip around that line, padded 2 pixels above and below. The same strip is
     * repainted whether the caret appears or vanishes. showCaret and hideCaret call it directly
     * with a null event, which it never reads.
     */
    private ActionListener caretListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            Line2D line;
            // When hiding, the old line is kept so the repaint covers where the caret was drawn,
            // even if the caret index has changed since.
            if (lastCaret != null) {
                line = lastCaret;
                lastCaret = null;
            }
            else {
                lastCaret = view.getEdgeOf(caret, caretReverseBiased);
                line = lastCaret;
            }
            repaint((int)line.getX1()-10, (int)line.getY1()-2, 20, (int)(line.getY2()-line.getY1())+4);
        }
    };

    /**
     * With a 500 ms period the caret is visible for one tick and hidden for the next.
     */
    private Timer caretBlinker = new Timer(500, caretListener);
    private final BasicStroke caretStroke = new BasicStroke(2f);

    public FMTextEditor() {
        super();
        setFont(new Font("Sans Serif", Font.PLAIN, 12));
        setBackground(SystemColor.text);
        setForeground(SystemColor.textText);
        // Field initializers have already run, so view exists here and in the setFont call above;
        // the font must be set before setText lays out.
        view.setRegular(getFont());

        setText("<p></p>");

        // The view wraps to the width inside the insets, and laying out with Integer.MAX_VALUE
        // lays out the whole document again after each resize.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                Insets insets = getInsets();
                view.setWidth(getWidth() - insets.left - insets.right);
                view.layout(Integer.MAX_VALUE);
                repaint();
            }
        });

        setFocusable(true);
        // The caret blinks only while the component has focus; setCaret also checks isFocusOwner
        // before showing it.
        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                showCaret();
            }

            public void focusLost(FocusEvent e) {
                hideCaret();
            }
        });

        addMouseListener(getMouseListener());
        addMouseMotionListener(getMouseMotionListener());
        addKeyListener(getKeyboardListener());
        setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

        // The UI delegate supplies the preferred size used for scrolling.
        setUI(new FMTextEditorUI());
    }

    public FMTextEditor(String text) {
        this();
        setText(text);
    }

    /**
     * oldMark holds the selection anchor during a press or drag; -1 means no anchor yet.
     */
    private MouseMultiAdapter mouseAdapter = new MouseMultiAdapter() {
        int oldMark = -1;

        public void mousePressed(MouseEvent e) {
            requestFocus();
            // Shift-click: setCaret collapses the mark, so the previous mark is restored to extend
            // the selection from it. The bias is forward when the click lands after the anchor.
            oldMark = mark;
            int index = view.getIndexAt(e.getPoint());
            if (e.isShiftDown()) {
                setCaret(index, index > oldMark);
                setMark(oldMark);
            }
            else {
                oldMark = -1;
                // A plain click biases the caret forward unless it lands within the left inset
                // plus one word spacing.
                setCaret(index, e.getX() > getInsets().left + view.getWordSpacing());
            }
        }

        public void mouseDragged(MouseEvent e) {
            // After a plain press oldMark is -1, so the first drag takes the current mark, which
            // the press set equal to the caret, as its anchor.
            if (oldMark == -1)
                oldMark = mark;
            int index = view.getIndexAt(e.getPoint());
            setCaret(index, index > oldMark);
            setMark(oldMark);
        }

        public void mouseReleased(MouseEvent e) {
            oldMark = -1;
        }

        public void mouseClicked(MouseEvent e) {
            // Double click: the first click has already placed the caret, so the word around it is
            // selected from prevWord to the index just before nextWord.
            if (e.getClickCount() == 2) {
                setCaret(view.prevWord(caret), false);
                setMark(view.prevIndex(view.nextWord(caret)));
            }
        }
    };

    protected MouseListener getMouseListener() {
        return mouseAdapter;
    }

    protected MouseMotionListener getMouseMotionListener() {
        return mouseAdapter;
    }

    /**
     * pressConsumed is shared with keyTyped, so a key already handled in keyPressed is not also
     * inserted as text when its typed event arrives.
     */
    private KeyListener keyAdapter = new KeyListener() {
        boolean pressConsumed = false;

        public void keyPressed(KeyEvent e) {
            pressConsumed = true;
            // With Shift held, the mark is saved here and restored after the move, because
            // setCaret collapses it; this makes shifted moves extend the selection.
            int priorMark = -1;
            if (e.isShiftDown())
                priorMark = getMark();

            switch (e.getKeyCode()) {
            // Escape collapses a selection onto the caret; with nothing selected the key is left
            // unconsumed.
            case KeyEvent.VK_ESCAPE:
                if (hasSelection())
                    setMark(caret);
                else
                    pressConsumed = false;
                break;
            case KeyEvent.VK_LEFT:
                if (e.isControlDown())
                    setCaret(view.prevWord(caret), false);
                else
                    setCaret(view.prevIndex(caret), false);
                break;
            case KeyEvent.VK_RIGHT:
                if (e.isControlDown())
                    setCaret(view.nextWord(caret), false);
                else
                    setCaret(view.nextIndex(caret), true);
                break;
            // Removes the selection, or the single index before the caret. deleteSpan already
            // places the caret, and the caret is then re-set with forward bias.
            case KeyEvent.VK_BACK_SPACE:
                if (hasSelection())
                    deleteSpan(mark, caret);
                else
                    deleteSpan(view.prevIndex(caret), caret);
                setCaret(caret, true);
                break;
            case KeyEvent.VK_DELETE:
                if (hasSelection())
                    deleteSpan(mark, caret);
                else
                    deleteSpan(caret, view.nextIndex(caret));
                setCaret(caret, false);
                break;
            // Any selection is deleted first, so the split happens at the collapsed caret.
            case KeyEvent.VK_ENTER:
                if (hasSelection())
                    deleteSpan(mark, caret);
                splitParagraph();
                break;
            // Up and Down keep the current bias so the view measures from the same side of the
            // caret.
            case KeyEvent.VK_UP:
                setCaret(view.lineUp(caret, caretReverseBiased), caretReverseBiased);
                break;
            case KeyEvent.VK_DOWN:
                setCaret(view.lineDown(caret, caretReverseBiased), caretReverseBiased);
                break;
            case KeyEvent.VK_HOME:
                if (e.isControlDown())
                    setCaret(view.documentStart(), false);
                else
                    setCaret(view.lineStart(caret, caretReverseBiased), false);
                break;
            case KeyEvent.VK_END:
                if (e.isControlDown())
                    setCaret(view.documentEnd(), true);
                else
                    setCaret(view.lineEnd(caret, caretReverseBiased), true);
                break;
            // Ctrl+Space always inserts "&nbsp;". A plain space before an existing space, or
            // directly after a "p" open tag, is also inserted as "&nbsp;". Otherwise, and whenever
            // text is selected, the key is left unconsumed so keyTyped inserts an ordinary space.
            case KeyEvent.VK_SPACE:
                if (e.isControlDown())
                    insertTypedText("&nbsp;");
                else {
                    if (!hasSelection()) {
                        // A second space right after a space: the caret steps back onto the first
                        // space, which is selected and replaced by "&nbsp;" so both spaces
                        // survive. The caret is then put after the entity plus one.
                        if (caret > 0 && text.charAt(caret-1) == ' ') {
                            mark = --caret;
                            insertTypedText("&nbsp;");
                            setCaret(caret+1, true);
                        }
                        else if (text.charAt(caret) == ' ' ||
                                (text.charAt(caret-1) == '>' && getPriorTagName(caret).equals("p")))
                            insertTypedText("&nbsp;");
                        else
                            pressConsumed = false;
                    }
                }
                break;
            default:
                pressConsumed = false;
            }

            if (pressConsumed)
                e.consume();
            // Restores the saved anchor after any move or edit made with Shift held.
            if (priorMark > -1)
                setMark(priorMark);
        }

        public void keyReleased(KeyEvent e) {
            // do nothing...
        }

        public void keyTyped(KeyEvent e) {
            // Only printable characters not already handled in keyPressed are inserted. The three
            // characters that have meaning in markup are stored as entities, so typed text never
            // creates tags.
            if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED && e.getKeyChar() >= ' ' && !pressConsumed) {
                switch (e.getKeyChar()) {
                case '&':
                    insertTypedText("&amp;");
                    break;
                case '<':
                    insertTypedText("&lt;");
                    break;
                case '>':
                    insertTypedText("&gt;");
                    break;
                default:
                    String withheld = Character.toString(e.getKeyChar());
                    insertTypedText(withheld);
                }
            }
        }
    };

    /**
     * Scans back from position to the nearest '<' and takes the name of the tag spanning from
     * there to position. The tag must end right at position: after "...<p>" the substring is
     * "<p>", giving "p". A '<' must exist before position.
     */
    private String getPriorTagName(int position) {
        int other = position;

        while (--other >= 0 && text.charAt(other) != '<')
            ;

        String prevTag = text.substring(other, position);
        return getTagName(prevTag, prevTag.charAt(1) == '/');
    }
    

    protected KeyListener getKeyboardListener() {
        return keyAdapter;
    }

    /**
     * Matches '<' followed by p or P and any characters up to the next '>'.
     */
    private static final Pattern pTag = Pattern.compile("<[pP][^>]*>");
    private static final Pattern pEndTag = Pattern.compile("</[pP]>");

    /**
     * Ensures the caret sits inside a p element, adding "<p>" or "</p>" where one is missing. It
     * then closes the attribute tags active at the caret, inserts "</p>\n" and the current
     * paragraph's open tag (or "<p>"), and reopens those tags. Example with no attribute tags:
     * "<p>abcd</p>" with caret 5 becomes "<p>ab</p>\n<p>cd</p>", and the caret moves to 13, just
     * before "c".
     */
    private void splitParagraph() {
        Matcher m = pTag.matcher(text);
        Matcher em = pEndTag.matcher(text);
        boolean foundTag = false, foundEnd = false;
        int start = -1, end = -1;
        String leadIn = null;
        String oldText = getText();

        // find last open tag before caret, and keep the tag itself
        do {
            if (foundTag) {
                start = m.start();
                leadIn = m.group();
            }
            foundTag = m.find();
        }
        while (foundTag && m.start() < caret);

        // find last close tag before caret
        do {
            if (foundEnd) {
                end = em.end();
            }
            foundEnd = em.find();
        }
        while (foundEnd && em.end() < caret);

        // No open tag before the caret, or the last close tag comes after it, means the caret is
        // outside any paragraph. "<p>" then opens after that close tag, or at 0, and the caret
        // shifts by its 3 characters.
        if (start < end || start == -1) {
            // open a paragraph after the last close tag
            int position = 0;
            if (end > 0)
                position = end;

            text.insert(position, "<p>");
            caret = mark = caret + 3;
        }

        // No close tag after the caret, or another open tag before the next close, means the
        // current paragraph is unclosed. "</p>" is then added before the next open tag past the
        // caret, or at the end.
        if (!foundEnd || (foundTag && m.start() < em.end())) {
            // close the paragraph before the next open tag, or at the end
            int position = text.length();
            if (foundTag && m.start() > caret)
                position = m.start();

            assert position >= caret;
            text.insert(position, "</p>");
        }

        // Attributes are closed innermost first, by walking parents, and reopened outermost first,
        // by recursing to the parent, so the new paragraph repeats the same nesting.
        TextAttributes attributes = view.getAttributesAt(caret, caretReverseBiased);
        int index = insertCloseAttributes(caret, attributes);
        String insText = "</p>\n" + (leadIn != null? leadIn : "<p>");

        text.insert(index, insText);
        index = insertOpenAttributes(index + insText.length(), attributes);

        // oldText was captured before the first insert, so one property change reports the whole
        // split.
        updateText(oldText);
        setCaret(index, false);
    }

    /**
     * Returns the index just past the inserted tags; parents are written before children.
     */
    private int insertOpenAttributes(int index, TextAttributes attributes) {
        if (attributes != null) {
            if (attributes.getParent() != null)
                index = insertOpenAttributes(index, attributes.getParent());

            if (attributes.getTag() != null) {
                text.insert(index, attributes.getTag());
                index += attributes.getTag().length();
            }
        }
        return index;
    }

    /**
     * Each close tag is built from the stored tag's name, so "<font color=red>" yields "</font>".
     * Returns the index just past them.
     */
    private int insertCloseAttributes(int index, TextAttributes attributes) {
        while (attributes != null) {
            if (attributes.getTag() != null) {
                String tag = getTagName(attributes.getTag(), false);
                tag = "</" + tag + ">";

                text.insert(index, tag);
                index += tag.length();
            }
            attributes = attributes.getParent();
        }
        return index;
    }

    /**
     * The name ends at the first space anywhere in the tag, else at the first '/' after the name
     * start, else at '>'. "<br/>" gives "br" and "</b>" gives "b"; starting the '/' search at
     * nameStart skips the slash of a close tag.
     */
    private static String getTagName(String tag, boolean close) {
        int nameStart = close? 2 : 1;
        int nameEnd = tag.indexOf(' ');
        if (nameEnd == -1)
            nameEnd = tag.indexOf('/', nameStart);
        if (nameEnd == -1)
            nameEnd = tag.indexOf('>', nameStart);
        return tag.substring(nameStart, nameEnd);
    }

    /**
     * The bounds may come in either order. The caret goes to the start of the removed span and
     * keeps its bias.
     */
    private void deleteSpan(int mark, int caret) {
        String oldText = getText();
        int which = deleteSpanWorker(mark, caret);

        updateText(oldText);
        setCaret(which, caretReverseBiased);
    }

    private int deleteSpanWorker(int mark, int caret) {
        int end = caret;
        int start = mark;

        if (end < start) {
            end = mark;
            start = caret;
        }

        // Drops a trailing "&nbsp;" placed just before a deleted space, undoing the
        // space-to-&nbsp; swap from the space key. Removing the 6 characters shifts end back by 6,
        // but start moves back only by 5, so the deleted span also takes the character before the
        // entity.
        if (start > 6 && text.charAt(start) == ' ' && text.substring(start-6, start).equals("&nbsp;")) {
            text.delete(start-6, start);
            start -= 5;
            end -= 6;
        }

        text.delete(start, end);
        // The returned start is where callers put the caret.
        return start;
    }

    /**
     * Any selection is deleted first. Pending attributes are then applied, which can move the
     * caret past a newly inserted start tag, so the string lands inside that tag's element. The
     * caret ends after the string with forward bias.
     */
    private void insertTypedText(String string) {
        String oldText = getText();

        if (hasSelection())
            caret = mark = deleteSpanWorker(mark, caret);

        if (ambientAttributes instanceof PendingAttributes)
            applyPendingAttributes();

        text.insert(caret, string);

        updateText(oldText);
        setCaret(caret + string.length(), true);
    }

    /**
     * Unwinds the chain of pending attributes. Recursion reaches the outermost pending entry
     * first, so those are applied before the innermost one. Each uses a fresh Selection built from
     * the current caret and mark.
     */
    private void applyPendingAttributes() {
        AttributeInfo info = ((PendingAttributes)ambientAttributes).getPending();
        ambientAttributes = ambientAttributes.getParent();

        if (ambientAttributes instanceof PendingAttributes)
            applyPendingAttributes();

        getSelection().applyPendingAttribute(info);
    }

    public String getText() {
        return text.toString();
    }

    /**
     * The caret is reset to the document start.
     */
    public void setText(String newText) {
        String oldText = getText();
        text = new StringBuilder(newText);
        updateText(oldText);
        setCaret(view.documentStart(), false);
    }

    /**
     * The view is re-parsed and laid out before revalidate, so the preferred size, which comes
     * from the view's height, is current.
     */
    protected void updateText(String oldText) {
        view.setHtml(text);
        view.layout(Integer.MAX_VALUE);
        revalidate();
        repaint();
        firePropertyChange(TEXT, oldText, getText());
    }

    public int getCaret() {
        return caret;
    }

    /**
     * The caret is hidden before the index changes, so the erase repaints the old position; any
     * selection is collapsed. The attributes change, if any, fires before the caret change.
     */
    public void setCaret(int caret, boolean reverseBias) {
        hideCaret();
        caretReverseBiased = reverseBias;
        int old = this.caret;
        this.caret = caret;
        setMark(caret);
        if (isFocusOwner())
            showCaret();
        updateAmbientAttributes();
        firePropertyChange(CARET, old, caret);
    }

    /**
     * Objects are compared by identity, so an event fires whenever the view returns a different
     * object. This also replaces any pending attributes built by applyAttribute.
     */
    private void updateAmbientAttributes() {
        TextAttributes old = ambientAttributes;
        ambientAttributes = view.getAttributesAt(caret, caretReverseBiased);
        if (old != ambientAttributes)
            firePropertyChange(ATTRIBUTES, old, ambientAttributes);
    }

    public int getMark() {
        return mark;
    }

    /**
     * The highlight is always computed from the lower index to the higher. Clearing it repaints
     * only if one was showing.
     */
    public void setMark(int mark) {
        this.mark = mark;
        if (mark == caret) {
            if (selectionHighlight != null) {
                selectionHighlight = null;
                repaint();
            }
        } else {
            int begin = caret, end = mark;
            if (mark < caret) {
                begin = mark;
                end = caret;
            }
            selectionHighlight = view.getTextHighlightArea(begin, end);
            repaint();
        }
    }

    public boolean hasSelection() {
        return mark != caret;
    }

    public void setFont(Font font) {
        super.setFont(font);
        view.setFont(font);
    }

    /**
     * A caret that is not drawn is shown at once and scrolled into view before blinking resumes.
     */
    private void showCaret() {
        if (lastCaret == null) {
            caretListener.actionPerformed(null);
            scrollRectToVisible(lastCaret.getBounds());
        }
        caretBlinker.start();
    }

    private void hideCaret() {
        caretBlinker.stop();
        if (lastCaret != null)
            caretListener.actionPerformed(null);
    }

    /**
     * The highlight is filled at 40% opacity over the already drawn text.
     */
    private static final Composite selectionComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f);

    /**
     * Paints the background, then the text offset by the insets, then the translucent selection,
     * then the caret, so each layer covers the ones before it.
     */
    protected void paintComponent(Graphics g) {
        Rendering.push(g, Rendering.normalRenderingHints);

        g.setColor(getBackground());
        // The fill uses the component's own coordinates, so it covers its whole area.
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(getForeground());

        Insets insets = getInsets();
        view.draw((Graphics2D)g, insets.left, insets.top);

        if (selectionHighlight != null) {
            ((Graphics2D)g).setComposite(selectionComposite);
            g.setColor(SystemColor.textHighlight);
            ((Graphics2D)g).fill(selectionHighlight);
            ((Graphics2D)g).setComposite(AlphaComposite.SrcOver);
            g.setColor(getForeground());
        }

        if (lastCaret != null) {
            ((Graphics2D)g).setStroke(caretStroke);
            ((Graphics2D)g).draw(lastCaret);
        }

        Rendering.pop(g);
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /**
     * Vertical steps are one line spacing rounded up; horizontal steps are 10 pixels.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        switch (orientation) {
        case SwingConstants.VERTICAL:
            return (int)Math.ceil(view.getLineSpacing());
        case SwingConstants.HORIZONTAL:
            return 10;
        default:
            return 1;
        }
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A block is ten unit steps, for example ten lines vertically.
        return getScrollableUnitIncrement(visibleRect, orientation, direction) * 10;
    }

    /**
     * Tracking the viewport width makes resizes set the wrap width through componentResized.
     * Height is not tracked, so the preferred height drives vertical scrolling.
     */
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    public TextAttributes getCurrentAttributes() {
        return ambientAttributes;
    }

    /**
     * Width stays at the current width. The height is the view's height plus insets, and inside a
     * JViewport it is never less than the viewport's height.
     */
    private class FMTextEditorUI extends ComponentUI {
        public Dimension getPreferredSize(JComponent c) {
            Insets insets = getInsets();
            if (getParent() instanceof JViewport) {
                return new Dimension(getWidth(), (int)Math.ceil(Math.max(view.getHeight(), getParent().getHeight())) + insets.top + insets.bottom);
            }
            else {
                return new Dimension(getWidth(), (int)Math.ceil(view.getHeight()) + insets.top + insets.bottom);
            }
        }
    }

    /**
     * Builds a snapshot with ordered bounds; later caret moves do not change an existing
     * Selection.
     */
    public Selection getSelection() {
        int start = mark, end = caret;

        if (start > end) {
            start = caret;
            end = mark;
        }

        return new Selection(start, end);
    }

    /**
     * A CharSequence over the markup between start and end, with indices relative to start. It
     * reads the outer builder at call time, so it reflects later edits. start, end and empty are
     * fixed at creation, except that attribute application moves start and end.
     */
    public class Selection implements CharSequence {
        private int start;
        private int end;
        private boolean empty;

        private Selection(int start, int end) {
            this.start = start;
            this.end = end;
            empty = start == end;
        }

        public String toString() {
            return text.substring(start, end);
        }

        public char charAt(int index) {
            return text.charAt(start + index);
        }

        public int length() {
            return end - start;
        }

        public CharSequence subSequence(int start, int end) {
            return text.subSequence(this.start + start, this.start + end);
        }

        /**
         * With nothing selected, the attribute is only recorded as a pending layer over the
         * ambient attributes, which the next typed text applies; the event reports the layer's
         * parent as the old value. Otherwise the markup is edited at once.
         */
        public void applyAttribute(AttributeInfo attribute) {
            if (empty) {
                ambientAttributes = attribute.createPending(ambientAttributes, start);
                firePropertyChange(ATTRIBUTES, ambientAttributes.getParent(), ambientAttributes);
            } else
                doApplyAttribute(attribute);
        }
        
        /**
         * AttributeApplyer moves start and end as it edits. The selection is then restored with
         * the caret on the same side as before, and setMark follows setCaret because setCaret
         * collapses the mark.
         */
        private void doApplyAttribute(final AttributeInfo attribute) {
            String oldText = text.toString();
            new AttributeApplyer(attribute).apply();

            updateText(oldText);
            if (caret <= mark) {
                setCaret(start, caretReverseBiased);
                setMark(end);
            }
            else {
                setCaret(end, caretReverseBiased);
                setMark(start);
            }
        }

        /**
         * At a collapsed selection the apply inserts the start and end tags together. Unless the
         * attribute is a negation, the caret moves past the start tag, so a 3-character start tag
         * moves it 3 places and typed text lands inside the element.
         */
        void applyPendingAttribute(AttributeInfo attribute) {
            assert empty;
            doApplyAttribute(attribute);
            if (!attribute.isNegation())
                start += attribute.startTag().length();
            setCaret(start, caretReverseBiased);
            end = start;
        }

        /**
         * Performs one attribute application by scanning tokens from the selection start. tagStack
         * holds start tags opened but not yet closed during the scan, including ones found looking
         * back. similarTags holds start tags of the attribute's own tag with the action chosen for
         * each. Edits go through injectAt, injectBeforeStart and deleteBefore, which keep
         * Selection's start and end in step with the builder.
         */
        private class AttributeApplyer {
            private class SimilarTag {
                String tag; AttributeInfo.SimilarTagAction action;
                private SimilarTag(String tag, AttributeInfo.SimilarTagAction action) {
                    this.tag = tag;
                    this.action = action;
                }
            }

            private AttributeInfo attributeInfo;
            private List<String> tagStack = new ArrayList<String>();
            private Stack<SimilarTag> similarTags = new Stack<SimilarTag>();

            private HtmlLexer lexer;
            private boolean foundNegationClose = false;
            /**
             * Set once the applyer's own start tag has been removed or merged away, after which
             * later unmatched closes are treated as KEEP.
             */
            private boolean startDeleted = false;
            /**
             * Index just after the start tag this applyer inserted, or -1; applyEndTag and
             * checkSwapStarts test against it.
             */
            private int lastStart = -1;

            public AttributeApplyer(AttributeInfo attributeInfo) {
                this.attributeInfo = attributeInfo;
            }
            
            /**
             * Order matters: the start tag goes in first, then tags inside the selection are
             * fixed, then tags still open are closed at the end, and finally the end tag is added.
             */
            public void apply() {
                lexer = new HtmlLexer(text);
                lexer.reset(start);

                applyStartTag(start);
                if (!empty)
                    processTagsInSelection();
                end = resolveNestedTags(end, end);
                applyEndTag(end);
            }

            /**
             * Non-negation: if this tag's end tag sits just before index and the earlier matching
             * start tag is judged ELIDE, that end tag is deleted so the earlier element extends
             * over the selection; otherwise a new start tag is inserted. Negation: enclosing start
             * tags are walked back, KEEP ones are stacked, and the first ELIDE or MERGE one is
             * closed off before the selection. With no enclosing start, nothing is done. Returns
             * the position where scanning resumes.
             */
            private int applyStartTag(int index) {
                String endTag = endTag();

                if (attributeInfo.isNegation() || endTag.equals(lexer.nextTokenReverse())) {
                    Stack<SimilarTag> similar = new Stack<SimilarTag>();
                    int checkPos = index;
                    String previous;

                    while ((previous = findPriorStartTag(checkPos, true)) != null) {
                        SimilarTagAction action = attributeInfo.checkSimilarTag(previous);
                        if (action != SimilarTagAction.ELIDE && (action == SimilarTagAction.KEEP || !attributeInfo.isNegation())) {
                            if (attributeInfo.isNegation()) {
                                int position = lexer.getLastCursor();
                                similar.push(new SimilarTag(previous, action));
                                checkPos = position;
                                tagStack.add(previous);
                            } else
                                break;
                        } else {
                            int resumePosition;
                            if (attributeInfo.isNegation()) {
                                // The enclosing start tag sits right at the selection start, so it
                                // is simply removed instead of being closed and reopened.
                                if (lexer.getLastCursor() == index - previous.length())
                                    index = deleteBefore(index, previous.length());
                                else
                                    index = applyNegationStart(index, endTag, similar);
                                resumePosition = index;
                                similarTags.push(new SimilarTag(previous, action));
                                tagStack.add(previous);
                                if (action == SimilarTagAction.MERGE)
                                    resumePosition = injectAt(index, attributeInfo.mergeSimilarTag(previous));
                            } else
                                resumePosition = index = deleteBefore(index, endTag.length());
                            lexer.reset(resumePosition);
                            start = index;
                            return index;
                        }
                    }

                    if (previous == null) {
                        tagStack.clear();
                        if (attributeInfo.isNegation()) {
                            lexer.reset(index);
                            return index;
                        }
                    }
                }

                // Negation never reaches here: its loop either returns or ends with previous null
                // and returns.
                assert !attributeInfo.isNegation();

                index = injectAt(index, attributeInfo.startTag());
                lastStart = index;
                lexer.reset(index);
                return index;
            }

            /**
             * Pops the stacked KEEP tags, farthest first. For each, it closes the tags opened
             * since and closes this tag before the selection, then reopens the popped tag, merged
             * or kept. Finally it closes the rest and this tag once more, returning the new
             * selection start.
             */
            private int applyNegationStart(int index, String endTag, Stack<SimilarTag> similar) {
                while (!similar.isEmpty()) {
                    SimilarTag t = similar.pop();
                    balanceLookbackTags(t.tag);
                    index = injectBeforeStart(endTag);
                    switch (t.action) {
                    case MERGE:
                        injectAt(index, attributeInfo.mergeSimilarTag(t.tag));
                        break;
                    case KEEP:
                        injectAt(index, t.tag);
                        break;
                    }
                }

                balanceLookbackTags(null);
                return injectBeforeStart(endTag);
            }

            /**
             * Takes stacked tags from the oldest and, for each, writes its close before the
             * selection start and reopens it just inside, until it reaches similarTag. Strings are
             * compared by identity because the stacked entries are the same objects; null drains
             * the whole stack.
             */
            private void balanceLookbackTags(String similarTag) {
                while (tagStack.size() > 0) {
                    String tag = tagStack.remove(0);
                    if (tag == similarTag)
                        break;
                    injectBeforeStart("</" + getTagName(tag, false) + ">");
                    injectAt(start, tag);
                }
            }

            /**
             * Walks tokens until the lexer reaches end, which itself moves as tags are inserted or
             * deleted. Block tags split the attribute around the boundary, and tags of the
             * attribute's own name are handled by their SimilarTag action. Close tags of elements
             * opened before the selection are balanced, and other open tags are stacked.
             */
            private void processTagsInSelection() {
                String token;

                while (lexer.currentPosition() < end) {
                    token = lexer.nextToken();

                    if (token.startsWith("<")) {
                        boolean isCloseTag = token.charAt(1) == '/';
                        String tagName = getTagName(token, isCloseTag);
                        HTML.Tag htmlTag = HTML.getTag(tagName);

                        if (htmlTag != null && htmlTag.isBlock()) {
                            // block tags represent a change in paragraph (or equivalent block),
                            // so apply end tag here, then apply start tag at the next block position
                            int blockStart = lexer.lastTokenPosition();

                            // Skips spaces and further block tags, stopping at text or an inline
                            // tag, which pushBack returns to the stream.
                            while (lexer.currentPosition() < end) {
                                String check = lexer.nextToken();
                                if (check.equals(" "))
                                    continue;
                                if (!check.startsWith("<"))
                                    break;
                                
                                String checkName = getTagName(check, check.charAt(1) == '/');
                                if (HTML.getTag(checkName) == null || !HTML.getTag(checkName).isBlock())
                                    break;
                            }

                            lexer.pushBack();

                            // applyEndTag shifts later text by the characters it adds or removes,
                            // so adding that change keeps the position on the same token.
                            // Inserting a 4-character end tag adds 4.
                            int nestedEnd = lexer.currentPosition() + (applyEndTag(blockStart) - blockStart);
                            int resumePosition = applyStartTag(nestedEnd);
                            lexer.reset(resumePosition);
                        } else if (tagName.equals(attributeInfo.tag())) {
                            SimilarTag similar;
                            
                            // get SimilarTag for this tag: pop it for a close tag, push it for an open tag
                            if (isCloseTag) {
                                if (similarTags.isEmpty()) {
                                     // An unmatched close of this tag ends the scan.
                                     handleUnmatchedSimilarClose(token);
                                     break;
                                }

                                similar = similarTags.pop();

                                boolean foundStart = popMatchingTag(tagName);
                                assert foundStart;
                            } else {
                                SimilarTagAction action = attributeInfo.checkSimilarTag(token);

                                similar = similarTags.push(new SimilarTag(token, action));
                                tagStack.add(token);
                            }

                            // For ELIDE and MERGE the original token is removed and scanning
                            // resumes where it began.
                            if (similar.action != SimilarTagAction.KEEP)
                                lexer.reset(deleteBefore(lexer.currentPosition(), token.length()));

                            // Non-negation: a close becomes close plus a new start tag, and an
                            // open becomes end tag plus merged open. Negation puts back the close,
                            // or the merged open.
                            if (similar.action == SimilarTagAction.MERGE) {
                                String newTag;
                                if (attributeInfo.isNegation())
                                    newTag = isCloseTag? token : attributeInfo.mergeSimilarTag(token);
                                else
                                    newTag = isCloseTag? (token + attributeInfo.startTag()) : (endTag() + attributeInfo.mergeSimilarTag(token));
                                lexer.reset(injectAt(lexer.currentPosition(), newTag));
                            }
                        } else if (isCloseTag) {
                            // A close with no start seen in the scan belongs to an element opened
                            // before the selection. If that start tag sits just before the
                            // selection, it is moved inside after the inserted start tag;
                            // "<i><b>ab</i>" becomes "<b><i>ab</i>". Otherwise the attribute is
                            // closed before the stray close and reopened after it.
                            if (!popMatchingTag(tagName) && !attributeInfo.isNegation()) {
                                // need to apply nested tags in order to have
                                // start and end of element in same paragraph
                                // ...unless its start tag sits just before the selection, then move it inside

                                int resumption = lexer.lastTokenPosition();
                                int checkRestart = lexer.currentPosition();

                                lexer.reset(start);
                                String startCandidate = lexer.nextTokenReverse();
                                
                                if (startCandidate.matches("<" + tagName + "( .*)?>")) {
                                    // The delete and insert keep the total length, so checkRestart
                                    // still points just past the close tag.
                                    String move = text.substring(lexer.currentPosition(), start);
                                    text.delete(lexer.currentPosition(), start);

                                    start -= move.length();
                                    text.insert(start+attributeInfo.startTag().length(), move);
                                } else {
                                    resumption = resolveNestedTags(resumption, checkRestart);
                                    resumption = applyEndTag(resumption);
                                    // apply any tags stacked up over the nested tags
                                    // and return the end point of the stack afterwards
                                    lexer.reset(applyStartTag(resumption+token.length()));
                                    continue;
                                }

                                lexer.reset(checkRestart);
                            }
                        } else if (!token.endsWith("/>")) {
                            if (lastStart != lexer.lastTokenPosition() || !checkSwapStarts(token))
                                tagStack.add(token);
                        }
                    }
                }
            }

            /**
             * Looks ahead to the next block tag or the selection end, tracking tags opened on the
             * way. If the token's element closes within that range, no swap is made. Otherwise the
             * token is moved before the start tag and lastStart follows it. The lexer always
             * resumes just after the token.
             */
            private boolean checkSwapStarts(String token) {
                assert lastStart == lexer.lastTokenPosition();
                assert attributeInfo.startTag().equals(text.substring(lastStart-attributeInfo.startTag().length(), lastStart));
                assert token.equals(text.substring(lexer.lastTokenPosition(), lexer.currentPosition()));

                int resumption = lexer.currentPosition();
                String openTagName = getTagName(token, false);
                boolean bad = false;

                ArrayList<HTML.Tag> tags = new ArrayList<HTML.Tag>();
                String check;

                while (lexer.currentPosition() < end) {
                    check = lexer.nextToken();

                    if (!check.startsWith("<"))
                        continue;

                    boolean isClose = check.charAt(1) == '/';
                    String tagName = getTagName(check, isClose);
                    HTML.Tag htmlTag = HTML.getTag(tagName);

                    if (htmlTag.isBlock())
                        break;

                    if (!isClose)
                        tags.add(htmlTag);
                    else if (tags.remove(htmlTag))
                        continue;
                    else if (tagName.equals(openTagName)) {
                        bad = true;
                        break;
                    }
                }

                if (!bad) {
                    // Both strings are adjacent and end at resumption, so deleting and reinserting
                    // them in swapped order keeps resumption valid.
                    lastStart = deleteBefore(resumption, attributeInfo.startTag().length() + token.length());
                    lastStart = injectAt(lastStart, token + attributeInfo.startTag());
                }

                lexer.reset(resumption);
                return !bad;
            }

            /**
             * Handles a close of this tag whose start lies before the selection. ELIDE deletes the
             * close and, once, the inserted start tag, so the earlier element extends over the
             * selection. MERGE replaces an earlier start tag that sits right before the selection
             * with a merged tag; if that start tag is not there, or for negation, it falls through
             * to KEEP. KEEP closes the inserted element before the stray close and reopens it
             * after. MOVE_IF_UNCLOSED moves the close to the selection start.
             */
            private void handleUnmatchedSimilarClose(String token) {
                int unmatchedStart = lexer.lastTokenPosition();
                int resumePosition = lexer.currentPosition();
                String match = findPriorStartTag(unmatchedStart, false);
                String newTag = attributeInfo.isNegation()? null : attributeInfo.startTag();

                if (match != null) {
                    SimilarTagAction action = startDeleted? SimilarTagAction.KEEP : attributeInfo.checkSimilarTag(match);
                    switch (action) {
                    case ELIDE:
                        text.delete(unmatchedStart, resumePosition);
                        end -= resumePosition - unmatchedStart;

                        if (!attributeInfo.isNegation() && !startDeleted) {
                            int length = newTag.length();
                            text.delete(start, start+length);

                            end -= length;
                            lexer.reset(unmatchedStart-length);
                            startDeleted = true;
                        }
                        break;
                    case MERGE:
                        if (!attributeInfo.isNegation()) {
                            String close = text.substring(start-match.length(), start);

                            if (match.equals(close)) {
                                text.insert(resumePosition, newTag);

                                start -= match.length();
                                text.delete(start, start+match.length()+newTag.length());
                                end -= match.length();

                                String merged = attributeInfo.mergeSimilarTag(match);
                                text.insert(start, merged);
                                end += merged.length();

                                lexer.reset(lexer.currentPosition() + newTag.length());
                                startDeleted = true;
                                break;
                            }
                        }
                    case KEEP:
                        if (!attributeInfo.isNegation()) {
                            applyStartTag(applyEndTag(resolveNestedTags(unmatchedStart, resumePosition)) + token.length());
                            lexer.reset(resumePosition + newTag.length());
                        }
                        break;
                    case MOVE_IF_UNCLOSED:
                        text.delete(unmatchedStart, resumePosition);
                        text.insert(start, token);
                        start += token.length();
                        break;
                    }
                }
            }

            private String endTag() {
                return "</" + attributeInfo.tag() + ">";
            }

            /**
             * Scans backward counting closes of this tag as -1 and opens as +1, starting from -1.
             * It returns the first open that brings the count to 0, which is the nearest enclosing
             * start tag, or null. An open beginning exactly at start is not counted. With
             * accumulate, other open tags whose close was not passed are added to tagStack. The
             * lexer position is restored.
             */
            private String findPriorStartTag(int index, boolean accumulate) {
                String token = null;
                int save = lexer.currentPosition();
                lexer.reset(index);

                List<String> stack = new ArrayList<String>();
                int count = -1;

                while (count < 0 && (token = lexer.nextTokenReverse()) != null) {
                    if (token.startsWith("<")) {
                        if (token.charAt(1) == '/') {
                            if (token.startsWith(attributeInfo.tag(), 2)) {
                                // For a negation, a close of this tag beginning exactly at start
                                // is skipped.
                                if (attributeInfo.isNegation() && !foundNegationClose && lexer.currentPosition() == start)
                                    continue;

                                count -= 1;
                            } else if (accumulate)
                                stack.add(getTagName(token, true));
                        } else if (token.matches("<" + attributeInfo.tag() + "( .*)?>")) {
                            if (lexer.currentPosition() != start)
                                count += 1;
                        } else if (accumulate) {
                            String name = getTagName(token, false);
                            int tagPosition = stack.lastIndexOf(name);
                            if (tagPosition > -1)
                                stack.remove(tagPosition);
                            else // start tag with no matching close
                                tagStack.add(token);
                        }
                    }
                }

                lexer.reset(save);
                return token;
            }

            /**
             * Removes the most recent stacked start tag with that name. False means the close
             * belongs to an element opened before the scan.
             */
            private boolean popMatchingTag(String targetName) {
                // NOTE: can't rely on this method if negation close tags
                // are self-closed, like <font/>

                for (int i = tagStack.size()-1; i > -1; --i) {
                    // Matches by the whole tag name.
                    if (getTagName(tagStack.get(i), false).equals(targetName)) {
                        tagStack.remove(i);
                        return true;
                    }
                }
                return false;
            }

            /**
             * The parameters shadow Selection's start and end. When they are equal, close tags
             * directly at that point that match stacked tags are first absorbed into the
             * selection. Stacked tags above stop then get their close written at start and their
             * open reinserted at end. Example with "<i>" stacked and no similar tags: "</i><i>" is
             * inserted at 10, 14 is returned, and apply then puts the end tag at 14, giving
             * "</i></b><i>".
             */
            private int resolveNestedTags(int start, int end) {
                if (start == end) {
                    // looking only at end tags here
                    // if start of selection, then pop only matching end tags if they match a start tag in the stack
                    // so we aren't just going to pop off all tags that are already balanced to the left
                    lexer.reset(start);

                    while (lexer.currentPosition() < text.length() && tagStack.size() > 0) {
                        String token = lexer.nextToken();

                        if (!token.startsWith("</"))
                            break;

                        String tagName = getTagName(token, true);
                        if (!popMatchingTag(tagName))
                            break;
                        else if (tagName.equals(attributeInfo.tag())) {
                            SimilarTag similar = similarTags.pop();
                            assert similar.tag.matches("<"+tagName+"( .*)?>");
                            if (similar.action != SimilarTagAction.KEEP) {
                                text.delete(lexer.lastTokenPosition(), lexer.currentPosition());
                                lexer.reset(start);
                            }
                        }

                        Selection.this.end = start = lexer.currentPosition();
                    }

                    lexer.reset(start);
                    end = start;
                }

                int stop = -1;
                int similarIndex = 0;
                boolean elide = false;

                for (int i=0; i<tagStack.size(); ++i) {
                    if (tagStack.get(i).matches("<"+attributeInfo.tag()+"( .*)?>")) {
                        assert similarTags.get(similarIndex).tag == tagStack.get(i);
                        if (similarTags.get(similarIndex).action != SimilarTagAction.KEEP) {
                            stop = i;
                            if  (similarTags.get(similarIndex).action == SimilarTagAction.ELIDE)
                                elide = true;
                        }
                        ++similarIndex;
                    }
                }

                // stop is the count of stacked tags left alone. Non-negation closes all of them
                // unless a similar tag is ELIDE, in which case it closes none. Negation keeps
                // entries up to the last non-KEEP similar tag, or closes none if there is none.
                if (attributeInfo.isNegation()) {
                    if (stop == -1)
                        stop = tagStack.size();
                }
                else
                    if (elide)
                        stop = tagStack.size();
                    else
                        stop = 0;

                while (tagStack.size() > stop) {
                    String tag = tagStack.remove(tagStack.size()-1);

                    boolean inject = true;
                    // A similar tag popped here gets no close tag unless it is KEEP, or MERGE in a
                    // negation.
                    if (similarTags.size() > 0 && tag == similarTags.get(similarTags.size()-1).tag) {
                        SimilarTag t = similarTags.remove(similarTags.size()-1);
                        inject = t.action == SimilarTagAction.KEEP || (attributeInfo.isNegation() && t.action == SimilarTagAction.MERGE);
                    }

                    if (inject) {
                        String closeTag = "</" + getTagName(tag, false) + ">";
                        injectAt(start, closeTag);
                        start += closeTag.length();
                        end += closeTag.length();
                    }
                    text.insert(end, tag);
                }

                return start;
            }

            /**
             * If only the inserted start tag lies before index in a non-empty selection, that tag
             * is deleted rather than left wrapping nothing. While similar tags are still open, or
             * for a negation, nothing is inserted. Returns the position after any change.
             */
            private int applyEndTag(int index) {
                if (lastStart == index && !empty) {
                    return deleteBefore(index, attributeInfo.startTag().length());
                }
                else if (!similarTags.isEmpty() || attributeInfo.isNegation())
                    return index;
                else
                    return injectAt(index, endTag());
            }

            /**
             * Inserts at the selection start and shifts both bounds, so the tag ends up before the
             * selection.
             */
            private int injectBeforeStart(String tag) {
                text.insert(start, tag);
                start += tag.length();
                end += tag.length();
                return start;
            }

            /**
             * Inserts inside the selection, so only end grows; returns the index just past the
             * tag.
             */
            private int injectAt(int index, String tag) {
                assert index >= start && index <= end;
                text.insert(index, tag);
                end += tag.length();
                return index + tag.length();
            }

            @SuppressWarnings("unused")
            private void injectAfterEnd(String tag) {
                text.insert(end, tag);
            }

            /**
             * Removes the length characters ending at index and shrinks end; returns the index
             * where they began.
             */
            private int deleteBefore(int index, int length) {
                assert index >= start && index <= end;
                text.delete(index-length, index);
                end -= length;
                return index-length;
            }
        }
    }
}
