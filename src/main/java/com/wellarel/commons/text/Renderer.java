/*
 * Lays out a small subset of HTML into positioned glyph rows and paints them onto a Graphics2D.
 * The subset covers bold, italic, underline, paragraphs, line breaks, and font and span colours.
 * Callers set fonts, width and margins, call layout with a height limit, then call draw. Layout
 * turns lexer tokens into GlyphX and Space chunks held in GlyphRow lists, wraps at the right
 * margin, aligns each finished row, collects underline segments, and at the end copies the
 * computed positions into the glyph vectors. When text does not fit, layoutStopped records where
 * layout stopped, and split moves lower rows into a copy whose offset and layoutStart let the rest
 * continue on another page.
 */
package com.wellarel.commons.text;

import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class Renderer {


    /**
     * Alignment values are compared case-insensitively in finishRow; any other value, LEFT
     * included, leaves rows where layout put them.
     */
    public static final String LEFT = "left";
    public static final String RIGHT = "right";
    public static final String CENTER = "center";
    public static final String FILL = "fill";

    /**
     * Source markup; every layout reads it from the beginning and skips text tokens before
     * layoutStart.
     */
    protected CharSequence html;
    Font regular;
    Font bold;
    Font italic;
    Font boldItalic;
    /**
     * Fallback colour for glyphs and underlines that have no foreground of their own; underline is
     * the starting underline state of the root attributes.
     */
    Color color;
    boolean underline;

    /**
     * One text token shaped with one font: positions holds an x,y pair per glyph plus one final
     * pair, and index and endIndex are the token's start and end offsets in the source markup.
     */
    protected static class GlyphX implements Chunk {
        public Font font;
        public String text;
        public int index;
        public int endIndex;

        public GlyphVector vector;

        /**
         * After layout, the pairs before the last one hold absolute glyph x values and the
         * baseline y. The final pair is left alone by adjustX and setY, so its x stays the token's
         * total advance, which getWidth relies on.
         */
        public float[] positions;

        /**
         * Assigned directly by layoutInternal after construction; getForeground and getBackground
         * need that assignment to have happened.
         */
        private TextAttributes attributes;

        /**
         * Built by applyUpdatedGlyphPositions and filled by drawText when not drawing to the PDF
         * graphics.
         */
        private Shape outlines;

        public GlyphX(GlyphVector vector, Font font, String text, int index, int endIndex) {
            this.vector = vector;
            this.font = font;
            this.text = text;
            this.index = index;
            this.endIndex = endIndex;
            // Asking for numGlyphs + 1 positions returns 2 * (numGlyphs + 1) floats, the extra
            // pair being the pen position after the last glyph; a 3-glyph token gives 8 entries,
            // with entries 6 and 7 at the advance end.
            positions = vector.getGlyphPositions(0, vector.getNumGlyphs() + 1, null);
        }

        public float getX() {
            return this.positions[0];
        }

        public float getY() {
            return this.positions[1];
        }

        /**
         * Read from the final pair, which layout scales by characterSpacing but never shifts, so
         * this is the token's advance rather than its right edge.
         */
        public float getWidth() {
            return this.positions[positions.length - 2];
        }

        /**
         * The logical height of the whole vector; finishRow takes the largest of these as the row
         * height.
         */
        public float getHeight() {
            return (float) vector.getLogicalBounds().getHeight();
        }

        public int getIndex() {
            return index;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public TextAttributes getAttributes() {
            return attributes;
        }

        public Color getForeground() {
            return attributes.getForeground();
        }

        public Color getBackground() {
            return attributes.getBackground();
        }

        /**
         * Stops before the final pair so the width stored there stays relative.
         */
        public void adjustX(float x) {
            for (int i = 0; i < positions.length - 2; i += 2) {
                positions[i] += x;
            }
        }

        public void setY(float y) {
            for (int i = 1; i < positions.length - 2; i += 2) {
                positions[i] = y;
            }
        }

        /**
         * Returns the source offset of the next glyph boundary after current. If current lies
         * before the token, it returns the token start. Inside the token, it returns the start of
         * the first glyph beginning after current, or endIndex past the last glyph. From endIndex
         * on, it returns -1. Example: with index 10, endIndex 14 and glyph char indices 0 to 3,
         * current 11 becomes 1, the loop stops at glyph 2, and 12 is returned.
         */
        public int nextIndex(int current) {
            if (current < index) return index;
            if (current < endIndex) {
                int i = 0;
                // Glyph char indices are relative to the token text, so current is made relative
                // here and index is added back on return.
                current -= index;
                while (i < vector.getNumGlyphs() && vector.getGlyphCharIndex(i) <= current) {
                    i++;
                }
                if (i < vector.getNumGlyphs()) {
                    return vector.getGlyphCharIndex(i) + index;
                } else {
                    return endIndex;
                }
            }
            return -1;
        }

        /**
         * Mirror of nextIndex. Past the token it returns endIndex. Inside, it returns the start of
         * the last glyph beginning before current, or index when none does. At or before index it
         * returns -1. With index 10 and char indices 0 to 3, current 12 becomes 2, glyphs 3 and 2
         * are skipped, and 11 is returned.
         */
        public int prevIndex(int current) {
            if (current > endIndex) return endIndex;
            if (current > index) {
                int i = vector.getNumGlyphs();
                current -= index;
                while (--i >= 0 && vector.getGlyphCharIndex(i) >= current) ;
                return i >= 0 ? vector.getGlyphCharIndex(i) + index : index;
            }
            return -1;
        }
    }

    /**
     * A collapsed run of spaces shown as a gap of wordSpacing. start and end cover every space
     * character in the run, because layout stretches end with setEndIndex for each further space.
     */
    protected static class Space implements Chunk {
        private float x, y, width, height;
        private int start, end;
        private TextAttributes attrs;

        public Space(float x, float y, float width, float height, int start, int end, TextAttributes attrs) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.start = start;
            this.end = end;
            this.attrs = attrs;
        }

        public void adjustX(float x) {
            this.x += x;
        }

        public float getX() {
            return this.x;
        }

        public float getY() {
            return this.y;
        }

        public float getWidth() {
            return this.width;
        }

        public float getHeight() {
            return this.height;
        }

        public int getIndex() {
            return this.start;
        }

        public int getEndIndex() {
            return this.end;
        }

        public TextAttributes getAttributes() {
            return this.attrs;
        }

        public void setEndIndex(int end) {
            this.end = end;
        }

        public void setY(float y) {
            this.y = y;
        }

        /**
         * A space is a single step: forward jumps straight to its end and backward to its start.
         */
        public int nextIndex(int current) {
            if (current < end) return end;
            return -1;
        }

        public int prevIndex(int current) {
            if (current > start) return start;
            return -1;
        }
    }


    /**
     * A laid-out line that is both the list of its chunks and a Chunk itself. point stays null
     * until the row has a baseline position, and layout and finishRow treat a null point as a row
     * not yet started; start and end stay -1 until set.
     */
    protected static class GlyphRow extends ArrayList<Chunk> implements Chunk {
        private int start = -1;
        private int end = -1;
        private Point2D point;
        private float width;
        private float height;

        public float getX() {
            return (float) point.getX();
        }

        public float getY() {
            return (float) point.getY();
        }

        public int getIndex() {
            return start;
        }

        public int getEndIndex() {
            return end;
        }

        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public void setPoint(Point2D point) {
            this.point = point;
        }

        public Point2D getPoint() {
            return point;
        }


        /**
         * Attributes of the last chunk, or null for an empty row.
         */
        public TextAttributes getAttributes() {
            return size() > 0 ? get(size() - 1).getAttributes() : null;
        }

        /**
         * Moves only the row origin; the chunks keep their own positions.
         */
        public void adjustX(float x) {
            point.setLocation(point.getX() + x, point.getY());
        }

        public void setY(float y) {
            point.setLocation(point.getX(), y);
        }

        /**
         * Walks the chunks to the one holding current and asks it for the next boundary; if that
         * boundary is the chunk's end, the next chunk's start is returned instead. When current is
         * exactly a chunk's end, the following chunk is asked from its own start. If that chunk
         * has a single step, such as a one-glyph token or a space, the start of the chunk after it
         * is returned. Returns -1 when nothing lies ahead.
         */
        public int nextIndex(int current) {
            if (current < getIndex()) return getIndex();
            boolean advance = false;
            boolean next = false;
            for (Chunk chunk : this) {
                if (advance) {
                    if (next) {
                        int ret = chunk.nextIndex(chunk.getIndex());
                        if (ret == chunk.getEndIndex()) {
                            next = false;
                        } else {
                            return ret;
                        }
                    } else {
                        return chunk.getIndex();
                    }
                } else {
                    if (current < chunk.getEndIndex()) {
                        int ret = chunk.nextIndex(current);
                        if (ret < chunk.getEndIndex()) {
                            return ret;
                        } else {
                            advance = true;
                        }
                    } else if (current == chunk.getEndIndex()) {
                        advance = true;
                        next = true;
                    }
                }
            }
            return -1;
        }

        /**
         * Finds the first chunk whose end is at or after current. At that chunk's start, it steps
         * back inside the previous chunk from its end, or returns -1 if there is none. Inside the
         * chunk, it returns the chunk's answer when that lies strictly inside, else the previous
         * chunk's end or the row start. Past all chunks, it returns the last chunk's end, or the
         * row start for an empty row, or -1 when current is not after the row start.
         */
        public int prevIndex(int current) {
            if (current > getEndIndex()) return getEndIndex();
            Chunk prev = null;
            for (Chunk chunk : this) {
                if (current <= chunk.getEndIndex()) {
                    if (current == chunk.getIndex()) {
                        return prev != null ? prev.prevIndex(prev.getEndIndex()) : -1;
                    } else {
                        int ret = chunk.prevIndex(current);
                        if (ret > chunk.getIndex()) return ret;
                        return prev != null ? prev.getEndIndex() : getIndex();
                    }
                }
                prev = chunk;
            }
            return current > getIndex() ? prev != null ? prev.getEndIndex() : getIndex() : -1;
        }

        /**
         * Identity equality replaces ArrayList's element-wise comparison, so two rows with equal
         * chunks, or two empty rows, stay distinct.
         */
        public boolean equals(Object o) {
            return o == this;
        }
    }

    /**
     * One underline segment in layout coordinates, with the colour it is stroked in; a null colour
     * falls back in drawUnderlines.
     */
    protected static class LineX extends Line2D.Float {
        Color color;

        LineX(float x1, float y1, float x2, float y2, Color color) {
            super(x1, y1, x2, y2);
            this.color = color;
        }
    }

    // ---- internal properties

    float characterSpacing = 1;
    /**
     * layoutInternal replaces a null value with zero insets.
     */
    Insets margins = new Insets(0, 0, 0, 0);
    /**
     * Full layout width including margins; wrapping and alignment use width - margins.right as the
     * right edge.
     */
    float width;
    /**
     * Set by layout to the bottom margin plus the last row's baseline plus descent, in the same
     * coordinates as the rows.
     */
    float height;
    /**
     * Vertical shift for a renderer made by split: layout adds it to the first baseline and to the
     * height limit, and draw subtracts it, so rows keep the original coordinates yet are painted
     * near the top.
     */
    private float offset = 0;
    protected float ascent;
    protected float descent;
    protected float leading;
    protected float lineSpacing;
    /**
     * Width given to every Space chunk.
     */
    float wordSpacing;
    float underlineOffset;
    Stroke underlinestroke;
    String alignment = LEFT;
    /**
     * Factor applied to font sizes and to template line and word spacing; the scaling constructor
     * also gives the render context the inverse transform.
     */
    double scale = 1;
    boolean allCaps = false;
    /**
     * Source offset from which text and break tokens are placed; style tags before it still open
     * and close attribute frames.
     */
    int layoutStart = 0;
    /**
     * Source offset of the first content the last layout did not place, or -1 when everything fit.
     */
    int layoutStopped = -1;
    protected ArrayList<GlyphRow> rows = new ArrayList<GlyphRow>();
    /**
     * Underline segments for all rows, kept separately from the chunks.
     */
    ArrayList<LineX> lines = new ArrayList<LineX>();
    private FontRenderContext frc;

    public Renderer() {
        // Uses antialiasing and fractional metrics with no scaling.
        this(true);
    }


    /**
     * The flag is passed as FontRenderContext's fractional-metrics argument; antialiasing is
     * always on.
     */
    public Renderer(boolean antialias) {
        frc = new FontRenderContext(null, true, antialias);
    }


    /**
     * Fonts set later are enlarged by scale while the context holds a 1/scale transform: with
     * scale 2, a 10pt font becomes 20pt and the transform is 0.5.
     */
    public Renderer(double scale) {
        this.scale = scale;
        AffineTransform t = new AffineTransform();
        t.scale(1 / scale, 1 / scale);
        frc = new FontRenderContext(t, true, true);
    }


    public Font getItalic() {
        return italic;
    }


    /**
     * The style-font setters multiply the size by scale when it is not 1, so fonts are passed at
     * unscaled size; none of them touches the metrics, which follow the regular font only.
     */
    public void setItalic(Font font) {
        if (scale != 1) font = font.deriveFont((float) (font.getSize2D() * scale));
        this.italic = font;
    }


    public Font getBold() {
        return bold;
    }


    public void setBold(Font font) {
        if (scale != 1) font = font.deriveFont((float) (font.getSize2D() * scale));
        this.bold = font;
    }


    public Font getBoldItalic() {
        return boldItalic;
    }


    public void setBoldItalic(Font font) {
        if (scale != 1) font = font.deriveFont((float) (font.getSize2D() * scale));
        this.boldItalic = font;
    }


    public Color getColor() {
        return color;
    }


    public void setColor(Color color) {
        this.color = color;
    }


    public float getCharacterSpacing() {
        return characterSpacing;
    }


    public void setCharacterSpacing(float characterSpacing) {
        this.characterSpacing = characterSpacing;
    }


    public CharSequence getHtml() {
        return html;
    }


    public void setHtml(CharSequence html) {
        this.html = html;
    }


    public Insets getMargins() {
        return margins;
    }


    public void setMargins(Insets margins) {
        this.margins = margins;
    }


    public Font getRegular() {
        return regular;
    }


    /**
     * Recomputes all metrics from this font, replacing any line or word spacing set earlier.
     */
    public void setRegular(Font regular) {
        if (scale != 1) regular = regular.deriveFont((float) (regular.getSize2D() * scale));
        this.regular = regular;
        updateMetrics(regular);
    }


    /**
     * Clears the style fonts so layout derives them from the new regular font.
     */
    public void setFont(Font font) {
        setRegular(font);
        this.bold = null;
        this.italic = null;
        this.boldItalic = null;
    }


    /**
     * Metrics come from the line metrics of "X" and the width of a comma. The underline offset is
     * 10% and the stroke 6% of the integer point size, so a 20pt font gives an offset of 2 and a
     * stroke of 1.2.
     */
    private void updateMetrics(Font font) {
        LineMetrics metrics = font.getLineMetrics("X", frc);
        ascent = metrics.getAscent();
        descent = metrics.getDescent();
        leading = metrics.getLeading();
        lineSpacing = metrics.getHeight();
        wordSpacing = (float) font.getStringBounds(",", frc).getWidth();
        underlineOffset = Math.abs(font.getSize() * 0.1f);
        underlinestroke = new BasicStroke(font.getSize() * 0.06f);
    }


    public void setFont(String fontname, LayoutTemplate template, Resolver context) {
        // Looks the font up by name in the template and applies it through the overload below.
        setFont(template.getFont(fontname, context), template);
    }


    public void setFont(com.wellarel.commons.print.template.Font font, LayoutTemplate template) {
        // setRegular must run first because it recomputes metrics. The template's line and word
        // spacing, when positive, then override them after being multiplied by scale; zero or
        // negative keeps the font-derived values.
        setRegular(font.getFont(template));
        setBold(font.getBoldFont(template));
        setItalic(font.getItalicFont(template));
        setBoldItalic(font.getBoldItalicFont(template));
        setUnderline(font.isUnderline());
        setColor(font.getFontColor());
        setCharacterSpacing(font.characterspacing);
        if (font.linespacing > 0) {
            setLineSpacing((float) (font.linespacing * scale));
        }
        if (font.wordspacing > 0) {
            setWordSpacing((float) (font.wordspacing * scale));
        }
    }

    /**
     * Scales all fonts and recalculates the metrics derived from the regular font.
     */
    public void scaleFonts(float factor) {
        // Needs regular to be set; unlike the setters it ignores scale, and the closing
        // updateMetrics replaces any custom line or word spacing.
        regular = regular.deriveFont(regular.getSize2D() * factor);
        if (bold != null) bold = bold.deriveFont(bold.getSize2D() * factor);
        if (italic != null) italic = italic.deriveFont(italic.getSize2D() * factor);
        if (boldItalic != null) boldItalic = boldItalic.deriveFont(boldItalic.getSize2D() * factor);
        updateMetrics(regular);
    }


    public float getAscent() {
        return ascent;
    }


    public void setAscent(float ascent) {
        this.ascent = ascent;
    }


    public float getWidth() {
        return width;
    }


    public void setWidth(float width) {
        this.width = width;
    }


    public float getHeight() {
        return height;
    }


    public void setHeight(float height) {
        this.height = height;
    }


    public float getLineSpacing() {
        return lineSpacing;
    }


    public void setLineSpacing(float spacing) {
        this.lineSpacing = spacing;
        // Leading is derived so that leading + ascent + descent equals the spacing: ascent 15,
        // descent 4 and spacing 24 give leading 5, which layout adds above the first baseline.
        leading = spacing - ascent - descent;
    }


    public float getWordSpacing() {
        return wordSpacing;
    }


    public void setWordSpacing(float spacing) {
        wordSpacing = spacing;
    }


    public String getAlignment() {
        return alignment;
    }


    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }


    public boolean isUnderline() {
        return underline;
    }


    public void setUnderline(boolean underline) {
        this.underline = underline;
    }


    public float getUnderlineOffset() {
        return underlineOffset;
    }


    public void setUnderlineOffset(float offset) {
        this.underlineOffset = offset;
    }


    public Stroke getUnderlinestroke() {
        return underlinestroke;
    }


    public void setUnderlinestroke(Stroke underlinestroke) {
        this.underlinestroke = underlinestroke;
    }


    public boolean isAllCaps() {
        return allCaps;
    }


    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }


    /**
     * Rightmost pen position any token reached during layout, measured before alignment shifts.
     */
    private float maxX = 0;

    public float getMaxX() {
        return maxX;
    }

    public boolean isIncomplete() {
        return layoutStopped != -1;
    }


    public boolean isEmptyRender() {
        return rows.size() == 0;
    }

    /**
     * Derives missing bold, italic and bold-italic fonts from the regular one, then lays out.
     * Exceptions go to UnhandledExceptionHandler instead of the caller, so rows and lines may hold
     * a partial result afterwards.
     */
    public void layout(int maxHeight) {
        if (regular == null) throw new IllegalStateException("you must set a regular font");

        if (bold == null) bold = regular.deriveFont(Font.BOLD);
        if (italic == null) italic = regular.deriveFont(Font.ITALIC);
        if (boldItalic == null) boldItalic = regular.deriveFont(Font.ITALIC | Font.BOLD);
        try {
            layoutInternal(maxHeight);
        } catch (Exception ex) {
            new UnhandledExceptionHandler().uncaughtException(ex);
        }
    }


    public void clearLayout() {
        rows.clear();
        lines.clear();
    }

    /**
     * Builds rows token by token, with x as the pen position and y as the current baseline. Tags
     * push and pop TextAttributes frames, spaces become collapsed Space chunks, text becomes
     * GlyphX chunks, and rows break at paragraph and line-break tags or when wrapping. Layout
     * stops once a new baseline would pass maxHeight, and rows that still overflow are trimmed at
     * the end.
     */
    private void layoutInternal(int maxHeight) {
        clearLayout();
        HtmlLexer lexer = new HtmlLexer(html);
        String token;
        TextAttributes attribs = new TextAttributes();
        attribs.setUnderline(underline);
        // Starting true means spaces at the start of the text, or right after a break, add no
        // chunk.
        boolean space = true;
        Space spaceChunk = null;
        if (margins == null) margins = new Insets(0, 0, 0, 0);
        float x = margins.left;
        // First baseline: top 0, leading 5 and ascent 15 put it at 20.
        float y = margins.top + leading + ascent;
        GlyphRow row = new GlyphRow();
        GlyphRow previousRow;
        float previousX;
        GlyphX glyph;
        Font font = null;
        String text;
        int i;
        // A continuation renderer works in the original layout's coordinates, so the start
        // baseline and the limit both move down by offset.
        if (layoutStart > 0) {
            y += offset;
            maxHeight += offset;
        }
        layoutStopped = -1;
        while ((token = lexer.nextToken()) != null) {
            if (token.startsWith("<")) {
                // Each opening tag pushes a child frame recording where it starts; the matching
                // end tags pop it through handleEndTag.
                if (token.equals("<b>")) {
                    attribs = new TextAttributes(attribs, token, lexer.currentPosition());
                    attribs.setBold(true);
                } else if (token.equals("</b>")) {
                    attribs = handleEndTag(token, attribs, lexer.lastTokenPosition());
                } else if (token.equals("<i>")) {
                    attribs = new TextAttributes(attribs, token, lexer.currentPosition());
                    attribs.setItalic(true);
                } else if (token.equals("</i>") && !attribs.isRoot()) {
                    attribs = handleEndTag(token, attribs, lexer.lastTokenPosition());
                } else if (token.equals("<u>")) {
                    attribs = new TextAttributes(attribs, token, lexer.currentPosition());
                    attribs.setUnderline(true);
                } else if (token.equals("</u>") && !attribs.isRoot()) {
                    attribs = handleEndTag(token, attribs, lexer.lastTokenPosition());
                } else if (token.equals("</p>") || token.matches("(?s)^<br[ />].*") || (token.matches("(?s)^<p[ />].*") && row.getPoint() != null)) {
                    // Breaks before layoutStart belong to text already laid out by an earlier
                    // renderer.
                    if (lexer.lastTokenPosition() < layoutStart) continue;
                    // An empty row at </p> or <br> gets a position so finishRow keeps it as a
                    // blank line of lineSpacing height.
                    if (row.getPoint() == null) {
                        if (token.equals("</p>") || token.matches("(?s)^<br[ />].*")) {
                            row.setPoint(new Point2D.Float(x, y));
                            row.setStart(lexer.lastTokenPosition());
                        }
                    }
                    row = finishRow(row, alignment, true, x, lexer.lastTokenPosition());
                    x = margins.left;
                    y += lineSpacing;
                    // Checked after the break, so the row just finished is kept even when the next
                    // baseline does not fit.
                    if (y > maxHeight) {
                        // Incomplete only when text follows; closing tags and spaces need no room.
                        if (HtmlUtils.hasContent(html.subSequence(lexer.currentPosition(), html.length()).toString()))
                            layoutStopped = lexer.currentPosition();
                        break;
                    }
                    // After <br> or <p>, the new row starts just past the tag. A <p> also drops
                    // every open frame back to the root and pushes one for the paragraph, while
                    // </p> pops one frame.
                    if (!token.equals("</p>")) {
                        row.setPoint(new Point2D.Float(x, y));
                        row.setStart(lexer.currentPosition());
                        if (token.startsWith("<p")) {
                            while (!attribs.isRoot()) attribs = attribs.getParent();
                            attribs = new TextAttributes(attribs, token, lexer.currentPosition());
                        }
                    } else {
                        attribs = handleEndTag(token, attribs, lexer.lastTokenPosition());
                    }
                    space = true;
                    spaceChunk = null;
                } else if (token.startsWith("<font") || token.startsWith("<span")) {
                    // Colours come from a color attribute or from color and background-color in a
                    // style attribute. A frame is pushed even when none is found, so the end tag
                    // has one to pop.
                    Color color = null;
                    Color background = null;
                    Map attr = HtmlLexer.lexAttributes(token);
                    for (Object op : attr.keySet()) {
                        String key = (String) op;
                        if (key.equals("color")) {
                            color = parseColor((String) attr.get(key));
                        } else if (key.equals("style")) {
                            Map cssattr = HtmlLexer.lexCSSAttributes((String) attr.get(key));
                            if (cssattr.containsKey("color")) color = parseColor((String) cssattr.get("color"));
                            if (cssattr.containsKey("background-color")) background = parseColor((String) cssattr.get("background-color"));
                        }
                    }
                    attribs = new TextAttributes(attribs, token, lexer.currentPosition());
                    if (color != null) attribs.setForeground(color);
                    if (background != null) attribs.setBackground(background);
                } else if ((token.equals("</font>") || token.equals("</span>")) && !attribs.isRoot()) {
                    attribs = handleEndTag(token, attribs, lexer.lastTokenPosition());
                }
            } else if (token.equals(" ")) {
                // Consecutive spaces collapse: the first one after text adds a Space of
                // wordSpacing width, and each further one only extends that chunk's end offset.
                if (space) {
                    if (spaceChunk != null) spaceChunk.setEndIndex(lexer.currentPosition());
                } else {
                    spaceChunk = new Space(x, y, wordSpacing, lineSpacing, lexer.lastTokenPosition(), lexer.currentPosition(), attribs);
                    row.add(spaceChunk);
                    x += wordSpacing;
                    space = true;
                }
            } else {
                if (lexer.lastTokenPosition() < layoutStart) continue;
                // The lexer offsets stay on the raw token, so index and endIndex refer to the
                // markup even when filtering or upper-casing changes the text.
                text = HtmlLexer.filterAmp(token);
                if (allCaps) text = text.toUpperCase();
                if (attribs.isItalic() && attribs.isBold()) {
                    font = boldItalic;
                } else if (attribs.isBold()) {
                    font = bold;
                } else if (attribs.isItalic()) {
                    font = italic;
                } else {
                    font = regular;
                }
                GlyphVector vector = font.createGlyphVector(frc, text);
                glyph = new GlyphX(vector, font, text, lexer.lastTokenPosition(), lexer.currentPosition());
                glyph.attributes = attribs;
                // Character spacing multiplies every x, the final pair included: with spacing 1.5
                // a token 40 wide becomes 60 wide.
                if (characterSpacing != 1) {
                    for (i = 0; i < glyph.positions.length; i += 2) {
                        glyph.positions[i] *= characterSpacing;
                    }
                }

                // Wraps only when the row already reaches past the left margin and this token
                // would cross the right edge; a token wider than the line is still placed, alone,
                // on a fresh row.
                if (x > margins.left && (x + glyph.positions[glyph.positions.length - 2]) > (width - margins.right)) {
                    previousRow = row;
                    previousX = x;
                    row = new GlyphRow();
                    x = margins.left;
                    y += lineSpacing;
                    int lastTokPos = lexer.lastTokenPosition();
                    // Chunks after the last Space of the previous row have no space between them
                    // and this token, so they move down with it. They are shifted left by the
                    // first one's distance from the margin and put on the new baseline, and x
                    // advances past them. Nothing moves if that Space is the row's last chunk or
                    // is not in the row.
                    int idx = previousRow.lastIndexOf(spaceChunk);
                    if (idx > -1 && idx < previousRow.size() - 1) {
                        idx++;
                        lastTokPos = previousRow.get(idx).getIndex();
                        float offset = previousRow.get(idx).getX() - margins.left;
                        while (previousRow.size() > idx) {
                            Chunk otherChunk = previousRow.remove(idx);
                            otherChunk.adjustX(-offset);
                            otherChunk.setY(y);
                            row.add(otherChunk);
                            x += otherChunk.getWidth();
                        }
                    }
                    // The previous row is closed at the old pen position and ends at the first
                    // moved chunk's offset, or at this token when nothing moved.
                    finishRow(previousRow, alignment, false, previousX, lastTokPos);
                }

                if (row.getPoint() == null) {
                    // The new row starts at its first moved chunk, or at this token. If its
                    // baseline is past the limit, layout stops there, and the row with its moved
                    // chunks is dropped because finishRow ignores rows without a point.
                    int rowStart = row.isEmpty() ? lexer.lastTokenPosition() : row.get(0).getIndex();
                    if (y > maxHeight) {
                        layoutStopped = rowStart;
                        break;
                    }
                    row.setPoint(new Point2D.Float(row.isEmpty() ? x : row.get(0).getX(), y));
                    row.setStart(rowStart);
                }
                // Makes the token's positions absolute: each glyph shifts by the pen x and sits on
                // the baseline, while the final pair stays the width.
                for (i = 0; i < glyph.positions.length - 2; i += 2) {
                    glyph.positions[i] += x;
                    glyph.positions[i + 1] = y;
                }
                row.add(glyph);
                x += glyph.positions[glyph.positions.length - 2];
                maxX = Math.max(maxX, x);
                space = false;
            }
        }
        // Closes the last row with the end of the input as its end offset; a row that never got a
        // point is not added.
        finishRow(row, alignment, true, x, lexer.currentPosition());
        // With baselines 20, 44 and 68, descent 4 and no bottom margin, height is 72.
        height = margins.bottom + (rows.size() == 0 ? 0 : rows.get(rows.size() - 1).getY()) + descent;
        // Removes rows from the bottom while the height is still over the limit; each one takes
        // lineSpacing off height, and its underlines go with it. layoutStopped becomes the start
        // of the last row removed. With height 72 and limit 60, the row at 68 goes and height
        // becomes 48.
        while (height > maxHeight && rows.size() > 0) {
            row = rows.remove(rows.size() - 1);
            height -= lineSpacing;
            layoutStopped = row.getIndex();
            Iterator<LineX> lineIter = lines.iterator();
            while (lineIter.hasNext()) {
                if (lineIter.next().getY1() >= row.getY()) lineIter.remove();
            }
        }
        // Copies positions into the glyph vectors only now, after wrapping and alignment have
        // settled them.
        applyUpdatedGlyphPositions();
    }

    /**
     * Closes the innermost frame whatever tag opened it and records where the end tag starts; at
     * the root it does nothing, so extra end tags are ignored.
     */
    private TextAttributes handleEndTag(String token, TextAttributes attribs, int index) {
        if (!attribs.isRoot()) {
            attribs.setEnd(index);
            attribs = attribs.getParent();
        }
        return attribs;
    }

    /**
     * Aligns a started row, builds its underline segments and height, records its width and end
     * offset, adds it to rows and returns a fresh row. A row without a point is returned unchanged
     * and not added, and callers rely on this to drop rows that never started.
     */
    private GlyphRow finishRow(GlyphRow row, String alignment, boolean lastRow, float x, int index) {
        if (row.getPoint() == null) return row;
        GlyphX lastGlyph = null;
        Chunk chunk;
        LineX line = null;
        int i = row.size();
        // Alignment measures from the last GlyphX, so trailing Space chunks do not count toward
        // the row's extent.
        while (--i > -1) {
            chunk = row.get(i);
            if (chunk instanceof GlyphX) {
                lastGlyph = (GlyphX) chunk;
                break;
            }
        }
        if (lastGlyph != null) {
            // delta is the free room right of the last glyph. With width 200, right margin 10 and
            // a last glyph starting at 150 and 30 wide, delta is 10.
            float delta = (width - margins.right) - lastGlyph.positions[lastGlyph.positions.length - 2] - lastGlyph.positions[0];
            if (RIGHT.equalsIgnoreCase(alignment)) {
                for (Chunk gx : row) {
                    gx.adjustX(delta);
                }
            } else if (CENTER.equalsIgnoreCase(alignment)) {
                delta /= 2;
                for (Chunk gx : row) {
                    gx.adjustX(delta);
                }
            } else if (!lastRow && FILL.equalsIgnoreCase(alignment) && row.size() > 1) {
                delta /= (row.size() - 1);
                for (i = 0; i < row.size(); i++) {
                    row.get(i).adjustX(i * delta);
                }
            }

            // Neighbouring underlined chunks whose foreground is the same Color object extend one
            // segment; a different colour or a chunk without underline starts over. Segments sit
            // underlineOffset below the baseline.
            float height = 0;
            for (Chunk gx : row) {
                if (gx.getAttributes().isUnderline()) {
                    if (line != null && line.color == gx.getAttributes().getForeground()) {
                        line.x2 = gx.getX() + gx.getWidth();
                    } else {
                        line = new LineX(gx.getX(),
                                gx.getY() + underlineOffset,
                                gx.getX() + gx.getWidth(),
                                gx.getY() + underlineOffset,
                                gx.getAttributes().getForeground());
                        lines.add(line);
                    }
                } else {
                    line = null;
                }
                height = Math.max(height, gx.getHeight());
            }
            row.setHeight(height);
        } else {
            // A row without glyphs, such as a blank line, takes lineSpacing as its height.
            row.setHeight(lineSpacing);
        }
        // Measured from the row's point to the pen position passed in; alignment moves neither of
        // them.
        row.setWidth(x - row.getX());
        row.setEnd(index);
        rows.add(row);
        return new GlyphRow();
    }

    /**
     * Update the outlines for each glyph to represent the latest changes to the glyph positions.
     */
    private void applyUpdatedGlyphPositions() {
        for (GlyphRow row : rows) {
            for (Chunk chunk : row) {
                if (chunk instanceof GlyphX) {
                    GlyphX gx = (GlyphX) chunk;
                    // The final pair has no glyph, so the loop stops before it. The outline is
                    // taken at (0,0) because the positions are already absolute.
                    for (int i = 0; i < gx.positions.length - 2; i += 2) {
                        gx.vector.setGlyphPosition(i / 2, new Point2D.Float(gx.positions[i], gx.positions[i + 1]));
                    }
                    gx.outlines = gx.vector.getOutline(0, 0);
                }
            }
        }
    }


    /**
     * Accepts #rgb with each digit doubled (#f80 gives 255, 136, 0), any other hex after # read as
     * one RGB int, or a plain decimal RGB int. Numbers that fail to parse give black.
     */
    private Color parseColor(String value) {
        try {
            Color color;
            if (value.charAt(0) == '#') {
                value = value.substring(1);
                if (value.length() == 3) {
                    color = new Color(
                            Integer.parseInt(value.substring(0, 1) + value.substring(0, 1), 16),
                            Integer.parseInt(value.substring(1, 2) + value.substring(1, 2), 16),
                            Integer.parseInt(value.substring(2, 3) + value.substring(2, 3), 16)
                    );
                } else {
                    color = new Color(Integer.parseInt(value, 16));
                }
            } else {
                color = new Color(Integer.parseInt(value, 10));
            }
            return color;
        } catch (NumberFormatException ignored) {
            return Color.black;
        }
    }


    /**
     * Paints at (x, y): backgrounds, then glyphs, then underlines, so text covers its background
     * and underlines lie on top. Subtracting offset draws a split continuation near y; the
     * translation and colour are restored afterwards.
     */
    public void draw(Graphics2D graphics, float x, float y) {
        // PDF mode depends on identity with the graphics registered through setPdfPage.
        boolean pdf = graphics == pdfPage;
        Color original = graphics.getColor();
        graphics.translate(x, y - offset);
        drawTextBackground(graphics);
        drawText(graphics, pdf, original);
        drawUnderlines(graphics, original);
        graphics.translate(-x, -y + offset);
        if (original != null) graphics.setColor(original);
    }

    protected void drawUnderlines(Graphics2D graphics, Color original) {
        graphics.setStroke(underlinestroke);
        for (LineX line : lines) {
            // Colour falls back from the segment's own colour to the renderer colour to the
            // graphics' colour on entry.
            graphics.setColor(line.color != null ? line.color : this.color != null ? this.color : original);
            graphics.draw(line);
        }
    }

    /**
     * Normally fills the cached outlines. For the PDF graphics, each glyph is drawn as a string in
     * its chunk's font at its own position. A sentinel index equal to the text length lets the
     * last glyph's substring run to the end. An exception skips only that chunk.
     */
    protected void drawText(Graphics2D graphics, boolean pdf, Color original) {
        for (GlyphRow row : rows) {
            for (Chunk chunk : row) {
                try {
                    if (chunk instanceof GlyphX) {
                        GlyphX gx = (GlyphX) chunk;
                        graphics.setColor(gx.getForeground() != null ? gx.getForeground() : this.color != null ? this.color : original);
                        if (!pdf) {
                            graphics.fill(gx.outlines);
                        } else {
                            int[] indices = gx.vector.getGlyphCharIndices(0, gx.vector.getNumGlyphs(), new int[gx.vector.getNumGlyphs() + 1]);
                            indices[gx.vector.getNumGlyphs()] = gx.text.length();

                            graphics.setFont(gx.font);
                            for (int i = 0; i < gx.vector.getNumGlyphs(); i++) {
                                graphics.drawString(gx.text.substring(indices[i], indices[i + 1]), gx.positions[i * 2], gx.positions[i * 2 + 1]);
                            }
                        }
                    }
                } catch (Exception ignored){

                }
            }
        }
    }

    /**
     * Fills a band lineSpacing high whose top is baseline - lineSpacing + 2 * underlineOffset:
     * baseline 44, spacing 24 and offset 2 give 24 to 48. A chunk following one with the same
     * background on the same baseline is filled from that chunk's right edge, covering the gap
     * between them. A chunk without a background ends the run.
     */
    protected void drawTextBackground(Graphics2D graphics) {
        Chunk last = null;
        for (GlyphRow row : rows) {
            for (Chunk chunk : row) {
                try {
                    if (chunk.getAttributes().getBackground() != null) {
                        graphics.setColor(chunk.getAttributes().getBackground());
                        if (last != null &&
                                last.getAttributes().getBackground().equals(chunk.getAttributes().getBackground()) &&
                                last.getY() == chunk.getY()
                                ) {
                            graphics.fill(new Rectangle2D.Float(
                                    (last.getX() + last.getWidth()),
                                    chunk.getY() - lineSpacing + underlineOffset * 2,
                                    (chunk.getX() + chunk.getWidth()) - (last.getX() + last.getWidth()),
                                    lineSpacing));
                        } else {
                            graphics.fill(new Rectangle2D.Float(
                                    chunk.getX(),
                                    chunk.getY() - lineSpacing + underlineOffset * 2,
                                    chunk.getWidth(),
                                    lineSpacing));
                        }
                        last = chunk;
                    } else {
                        last = null;
                    }
                } catch (Exception ignored){

                }
            }
        }
    }

    /**
     * The new lists hold the same row and line objects as this renderer, so both share the chunks.
     */
    public Renderer copy() {
        Renderer renderer = copyBase();
        renderer.rows.addAll(rows);
        renderer.lines.addAll(lines);
        return renderer;
    }

    /**
     * Copies settings and layout state but no rows or lines; margins, fonts and stroke are shared
     * references, and frc replaces the one the default constructor made.
     */
    private Renderer copyBase() {
        Renderer newOne = new Renderer();
        newOne.offset = offset;
        newOne.html = html;
        newOne.regular = regular;
        newOne.bold = bold;
        newOne.italic = italic;
        newOne.boldItalic = boldItalic;
        newOne.characterSpacing = characterSpacing;
        newOne.margins = margins;
        newOne.width = width;
        newOne.height = height;
        newOne.ascent = ascent;
        newOne.lineSpacing = lineSpacing;
        newOne.wordSpacing = wordSpacing;
        newOne.underlineOffset = underlineOffset;
        newOne.underlinestroke = underlinestroke;
        newOne.alignment = alignment;
        newOne.maxX = maxX;
        newOne.layoutStart = layoutStart;
        newOne.layoutStopped = layoutStopped;
        newOne.color = color;
        newOne.underline = underline;
        newOne.allCaps = allCaps;
        newOne.descent = descent;
        newOne.leading = leading;
        newOne.scale = scale;
        newOne.frc = frc;
        return newOne;
    }

    /**
     * Moves every row whose baseline is at or below point into a copy, along with the underlines
     * beneath it. point is in drawing coordinates, so offset is added first. Returns the copy for
     * the next page, or null when layout was complete and no row moved.
     */
    public Renderer split(float point) {
        point += offset;
        Renderer renderer = copyBase();
        // The copy gets its own Insets with a zero top, so this renderer's margins stay as they
        // are.
        renderer.margins = new Insets(0, margins.left, margins.bottom, margins.right);
        Iterator<GlyphRow> iter = rows.iterator();
        GlyphRow row;
        while (iter.hasNext()) {
            row = iter.next();
            if (row.getY() >= point) {
                renderer.rows.add(row);
                iter.remove();
            }
        }
        float linePoint = point + 2 * underlineOffset; //lines are drawn slightly below the row
        Iterator<LineX> iterx = lines.iterator();
        LineX line;
        while (iterx.hasNext()) {
            line = iterx.next();
            if (line.getY1() >= linePoint) {
                renderer.lines.add(line);
                iterx.remove();
            }
        }
        if (!isIncomplete() && renderer.rows.size() == 0) {
            // nothing is left for a following page
            return null;
        }
        // The copy continues where layout stopped, or from its first moved row; the null return
        // above means get(0) always has a row when layoutStopped is -1.
        renderer.layoutStart = layoutStopped > -1 ? layoutStopped : renderer.rows.get(0).getIndex();
        renderer.layoutStopped = -1;
        // offset cancels out, leaving point - top - (point % lineSpacing): point 100 with offset
        // added, top 10 and spacing 24 give 100 - 10 - 4 = 86. Dropping the remainder keeps the
        // shift a whole number of line spacings before the margin is removed.
        renderer.offset += point - offset - margins.top - (point % lineSpacing);
        return renderer;
    }

    public float getAdjustedHeight() {
        // Height as drawn: height 120 with offset 86 gives 34.
        return height - offset;
    }

    /**
     * Shared by every Renderer; draw switches to string drawing only for this exact object.
     */
    private static Graphics2D pdfPage = null; //we need to draw this sometimes differently
    public static void setPdfPage(Graphics2D graphics){
        pdfPage = graphics;
    }
}
