package com.wellarel.commons.text;

import java.awt.Color;

/**
 * The style of one run of HTML text. Runs form a tree that follows the nesting of the tags: a run
 * opened by a tag (such as "&lt;b&gt;") is a child of the run it was opened in, and the root run
 * has no tag. Bold, italic, underline and the colours are inherited from the parent until a run
 * sets them itself; setting a value, even false or null, overrides the parent's value for this
 * run and its children.
 */
public class TextAttributes {

    private final TextAttributes parent;
    private final String tag;
    private final int start;
    private int end = -1;

    // null means "as the parent"
    private Boolean bold;
    private Boolean italic;
    private Boolean underline;

    // a colour may be set to null explicitly (no colour), so "set" is tracked apart from the value
    private Color foreground;
    private boolean foregroundSet;
    private Color background;
    private boolean backgroundSet;

    /**
     * Creates a root run: no tag, plain text and no colours.
     */
    public TextAttributes() {
        this(null, null, 0);
    }

    /**
     * Creates a run opened by tag at document position start, inside parent.
     */
    public TextAttributes(TextAttributes parent, String tag, int start) {
        this.parent = parent;
        this.tag = tag;
        this.start = start;
    }

    public TextAttributes getParent() {
        return parent;
    }

    public boolean isRoot() {
        return parent == null;
    }

    /**
     * @return the start tag that opened this run, null for the root
     */
    public String getTag() {
        return tag;
    }

    public int getStart() {
        return start;
    }

    /**
     * @return the document position of the run's end tag, or -1 while the run is open
     */
    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public boolean isBold() {
        return bold != null ? bold : parent != null && parent.isBold();
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic != null ? italic : parent != null && parent.isItalic();
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return underline != null ? underline : parent != null && parent.isUnderline();
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    /**
     * @return the text colour, or null when no run up to the root sets one
     */
    public Color getForeground() {
        if (foregroundSet) return foreground;
        return parent != null ? parent.getForeground() : null;
    }

    /**
     * Sets the text colour of this run; null removes an inherited colour.
     */
    public void setForeground(Color foreground) {
        this.foreground = foreground;
        this.foregroundSet = true;
    }

    /**
     * @return the highlight colour, or null when no run up to the root sets one
     */
    public Color getBackground() {
        if (backgroundSet) return background;
        return parent != null ? parent.getBackground() : null;
    }

    /**
     * Sets the highlight colour of this run; null removes an inherited highlight.
     */
    public void setBackground(Color background) {
        this.background = background;
        this.backgroundSet = true;
    }
}
