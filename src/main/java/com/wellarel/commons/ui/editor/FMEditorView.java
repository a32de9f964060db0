/*
 * Turns the rows laid out by Renderer into an editable view. It maps points to character indices
 * and indices to vertical caret lines, and it drives caret movement and selection highlight
 * shapes. Everything reads the inherited rows, ascent and lineSpacing and changes none of them.
 * getRowOf decides which row owns an index on a row boundary, with back preferring the earlier
 * row. Vertical moves chain getEdgeOf into getIndexAt. With no rows, lookups fall back to 0, the
 * given index, or a fixed caret line.
 */
package com.wellarel.commons.ui.editor;

import com.wellarel.commons.text.Chunk;
import com.wellarel.commons.text.Renderer;
import com.wellarel.commons.text.TextAttributes;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class FMEditorView extends Renderer
{
    public FMEditorView() {}
    public FMEditorView(boolean useAntialiasedText)
    {
        super(useAntialiasedText);
    }
    public FMEditorView(double adjustment)
    {
        super(adjustment);
    }

    /**
     * A row is hit when the point's y lies in (getY() - getHeight(), getY()]. The first such row
     * answers, and a point in no row gives documentEnd().
     */
    public int getIndexAt(Point p)
    {
        for( GlyphRow r : rows ) {
            if( r.getY() < p.getY() || r.getY() - r.getHeight() >= p.getY() )
                continue;
            Chunk prev = null;
            // Chunks starting at or left of the point become prev. At the first chunk starting
            // right of it, the point snaps to the nearer side of the gap's midpoint. Example: prev
            // spans 10..30 and c starts at 40, so x=34 (below 35) resolves inside prev and x=36
            // gives c's start.
            for( Chunk c : r )
                if( p.getX() >= c.getX() ) {
                    prev = c;
                    continue;
                }
                else if( prev == null )
                    return c.getIndex();
                else if( p.getX() < (prev.getX() + prev.getWidth() + c.getX()) / 2 )
                    return getIndexInChunk(prev, p);
                else
                    return c.getIndex();

            // This test reduces to p.getX() <= end. A point inside the last chunk resolves within
            // it, and one past its right edge gives the row's end.
            if( prev != null ) {
                float end = prev.getX() + prev.getWidth();
                if( p.getX() <= end + (p.getX() - end)/2d )
                    return getIndexInChunk(prev, p);
            }
            return r.getEndIndex();
        }

        return documentEnd();
    }

    /**
     * Glyphs sharing a character index form one cluster with unioned bounds, and the first cluster
     * whose centre lies right of the point gives the result. Example: char indices {0,1,1,2} form
     * clusters at offsets 0, 1 (two glyphs) and 2. A point right of every centre gives the chunk's
     * end, and a chunk that is not a GlyphX resolves to its start.
     */
    private int getIndexInChunk(Chunk c, Point p)
    {
        if( c instanceof GlyphX ) {
            GlyphX g = (GlyphX) c;
            int g_num = g.vector.getNumGlyphs();
            int[] g_indx = g.vector.getGlyphCharIndices(0, g_num, null);
            int i = 0;
            while( i < g_num ) {
                int start = g_indx[i];
                Area a = new Area(g.vector.getGlyphLogicalBounds(i));
                while( ++i < g_num && g_indx[i] == start )
                    a.add(new Area(g.vector.getGlyphLogicalBounds(i)));
                Rectangle2D rect = a.getBounds2D();
                if( p.getX() < rect.getCenterX() )
                    return g.getIndex() + start;
            }
            return g.getEndIndex();
        }
        else
            return c.getIndex();
    }

    /**
     * Returns the caret as a vertical line. For an index in the gap before a row, it recurses with
     * the previous row's end when back is set and otherwise with this row's start.
     */
    public Line2D getEdgeOf(int index, boolean back)
    {
        GlyphRow last = null;
        for( GlyphRow r : rows ) {
            if( index < r.getIndex() ) {
                if( last != null && back )
                    return getEdgeOf(last.getEndIndex(), true);
                else
                    return getEdgeOf(r.getIndex(), true);
            }
            else if( index <= r.getEndIndex() ) {
                for( Chunk c : r ) {
                    if( index < c.getIndex() )
                        return getEdgeOf(c.getIndex(), false);
                    else if( c instanceof GlyphX ) {
                        GlyphX g = (GlyphX) c;
                        int g_num = g.vector.getNumGlyphs();
                        if( index < g.getEndIndex() ) {
                            int ci = index - g.getIndex();
                            int i = 0;  // glyph index
                            // This finds the first glyph whose character offset is at least ci. If
                            // there is none, control falls through to the last glyph's right edge.
                            while( i < g_num && g.vector.getGlyphCharIndex(i) < ci )
                                ++i;
                            if( i < g_num ) {
                                Area a = new Area(g.vector.getGlyphLogicalBounds(i));
                                int start = g.vector.getGlyphCharIndex(i);
                                while( ++i < g_num && g.vector.getGlyphCharIndex(i) == start )
                                    a.add(new Area(g.vector.getGlyphLogicalBounds(i)));
                                Rectangle2D rect = a.getBounds2D();
                                return new Line2D.Double(
                                    rect.getX(), rect.getY(), rect.getX(), rect.getY() + rect.getHeight()
                                );
                            }
                        }

                        // At exactly the chunk's end, the last glyph's right edge is returned
                        // whatever back is.
                        if( index > g.getEndIndex() )
                            continue;
                        else {
                            Rectangle2D rect
                                = g.vector.getGlyphLogicalBounds(g_num-1).getBounds2D();
                            return new Line2D.Double(
                                rect.getX() + rect.getWidth(), rect.getY(),
                                rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight()
                            );
                        }
                    }
                    else if( index == c.getIndex() )
                        return new Line2D.Double(
                            c.getX(), c.getY() - ascent,
                            c.getX(), c.getY() - ascent + lineSpacing
                        );
                    else if( index < c.getEndIndex() || (back == true && index == c.getEndIndex()) )
                        return new Line2D.Double(
                            c.getX() + c.getWidth(), c.getY() - ascent,
                            c.getX() + c.getWidth(), c.getY() - ascent + lineSpacing
                        );
                }

                // If no chunk claimed the index, an empty row gives a line at the row's x. With
                // back set, the row's right edge reuses the vertical span of the last chunk's
                // edge, and otherwise the search moves on to the next row.
                if( r.size() == 0 )
                    return new Line2D.Double(
                        r.getX(), r.getY() - ascent,
                        r.getX(), r.getY() - ascent + lineSpacing
                    );
                else if( back ) {
                    Line2D edge = getEdgeOf(r.get(r.size() - 1).getEndIndex(), true);
                    return new Line2D.Double(
                        r.getX() + r.getWidth(), edge.getY1(),
                        r.getX() + r.getWidth(), edge.getY2()
                    );
                }
            }
            last = r;
        }

        // For an index past every row, last holds the final row.
        if( rows.size() > 0 )
            return getEdgeOf(last.getEndIndex(), true);
        else
            return new Line2D.Float(1, 1, 1, 1 + lineSpacing);
    }

    /**
     * Using back=false puts a boundary index in the following row. Leaving a row's end, or getting
     * -1 from the row, moves to the next row's start, or to documentEnd() on the last row.
     */
    public int nextIndex(int index)
    {
        GlyphRow row = getRowOf(index, false);
        if( row != null ) {
            int i = row.nextIndex(index);
            if( index < row.getEndIndex() && i != -1 )
                return i;
            else {
                int row_i = rows.indexOf(row) + 1;
                if( row_i == rows.size() )
                    return documentEnd();
                else
                    return rows.get(row_i).getIndex();
            }
        }
        else
            return documentEnd();
    }

    /**
     * This mirrors nextIndex: back=true keeps a boundary index in the earlier row, and leaving a
     * row's start lands on the previous row's end.
     */
    public int prevIndex(int index)
    {
        GlyphRow row = getRowOf(index, true);
        if( row != null ) {
            int i = row.prevIndex(index);
            if( index > row.getIndex() && i != -1 )
                return i;
            else {
                int row_i = rows.indexOf(row) - 1;
                if( row_i < 0 )
                    return documentStart();
                else
                    return rows.get(row_i).getEndIndex();
            }
        }
        else
            return documentStart();
    }

    /**
     * Returns the start of the chunk right after the first Space chunk that ends after index.
     * was_space carries across rows, so a space that closes one row leads to the next row's first
     * chunk.
     */
    public int nextWord(int index)
    {
        boolean was_space = false;
        for( GlyphRow r : rows ) {
            if( r.getEndIndex() > index ) {
                for( Chunk c : r ) {
                    if( was_space )
                        return c.getIndex();
                    else if( c instanceof Space && index < c.getEndIndex() )
                        was_space = true;
                }
            }
        }

        //no new word found after 'index' => end of document:
        return documentEnd();
    }

    public int prevWord(int index)
    {
        GlyphRow last_row = null;
        for( GlyphRow r : rows ) {
            if( r.getEndIndex() >= index ) {
                Chunk last_c = null;
                boolean was_space = true;
                for( Chunk c : r ) {
                    // Among chunks before index, it remembers the last non-space chunk that opens
                    // the row or follows a Space. The scan stops at the first chunk not before
                    // index.
                    if( c.getEndIndex() < index || index > c.getIndex() ) {
                        if( c instanceof Space )
                            was_space = true;
                        else if( was_space ) {
                            last_c = c;
                            was_space = false;
                        }
                        continue;
                    }
                    break;
                }

                if( last_c != null )
                    return last_c.getIndex();
                else if( last_row != null )
                    return prevWord(index == last_row.getEndIndex()
                                        ? index - 1
                                        : last_row.getEndIndex());
                else
                    return documentStart();
            }
            last_row = r;
        }

        if( last_row != null ) {
            assert( index != last_row.getEndIndex() );
            return prevWord(last_row.getEndIndex());
        }
        else
            return documentStart();

    }

    /**
     * Probes half a caret height above the caret's top at the same x. Example: an edge from y=20
     * to y=36 probes y=12. The first row stays put.
     */
    public int lineUp(int index, boolean back)
    {
        GlyphRow row = getRowOf(index, back);
        if( row != null && row != rows.get(0) ) {
            Line2D line = getEdgeOf(index, back);
            return getIndexAt(new Point(
                                (int) Math.round(line.getX1()),
                                (int) Math.round(line.getY1() - (line.getY2() - line.getY1())/2)
                            ));
        }
        else
            return index;
    }

    /**
     * Probes half a caret height below the bottom, so an edge from y=20 to y=36 probes y=44.
     */
    public int lineDown(int index, boolean back)
    {
        GlyphRow row = getRowOf(index, back);
        if( row != null ) {
            Line2D line = getEdgeOf(index, back);
            int i = getIndexAt(new Point(
                                    (int) Math.round(line.getX1()),
                                    (int) Math.round(line.getY2() + (line.getY2() - line.getY1())/2)
                               ));
            //Landing on the end of the current row means no row below was reached; stay put.
            if( i == row.getEndIndex() && index != row.getIndex() )
                return index;
            else
                return i;
        }
        else
            return index;
    }

    /**
     * The row that getRowOf picks sets both line bounds, so back decides whether a boundary index
     * is one row's end or the next row's start.
     */
    public int lineStart(int index, boolean back)
    {
        GlyphRow row = getRowOf(index, back);
        if( row != null )
            return row.getIndex();
        else
            return index;
    }

    public int lineEnd(int index, boolean back)
    {
        GlyphRow row = getRowOf(index, back);
        if( row != null )
            return row.getEndIndex();
        else
            return index;
    }

    /**
     * With no rows, both document bounds are 0.
     */
    public int documentStart()
    {
        if( rows.size() > 0 )
            return rows.get(0).getIndex();
        else
            return 0;
    }

    public int documentEnd()
    {
        if( rows.size() > 0 )
            return rows.get(rows.size() - 1).getEndIndex();
        else
            return 0;
    }

    /**
     *
     * @param back  Which side is more important in ambiguous cases?
     */
    protected GlyphRow getRowOf(int index, boolean back)
    {
        // An index in a gap belongs to the row before the gap. An index equal to a row's end stays
        // in that row only if back is set or the row is empty. Example: with rows 0..10 and
        // 10..20, index 10 gives the first row when back is set and the second otherwise. An index
        // before the first row gives the first row, one past the last gives the last, and no rows
        // gives null.
        GlyphRow last = null;
        for( GlyphRow r : rows ) {
            if( index < r.getIndex() && last != null )
                return last;
            else if( index >= r.getEndIndex()
              && !(index == r.getEndIndex()
                    && (back || r.getIndex() == r.getEndIndex())) )
                last = r;
            else
                return r;
        }

        if( rows.size() > 0 )
            return rows.get(rows.size() - 1);
        else
            return null;
    }

    /**
     * Takes the first chunk ending at or after index, but returns the previous chunk when index
     * lies before that chunk's start, or at its start with back set. Example: with chunks 0..4 and
     * 5..9, index 5 gives the first chunk when back is set and the second otherwise.
     */
    protected Chunk getChunkOf(int index, boolean back)
    {
        GlyphRow row = getRowOf(index, back);
        if( row == null )
            return null;
        Chunk last = null;
        for( Chunk c : row ) {
            if( index <= c.getEndIndex() ) {
                if( (back && index <= c.getIndex()) || index < c.getIndex() )
                    if( last != null )
                        return last;
                return c;
            }
            last = c;
        }

        if( row.isEmpty() )
            return null;
        else
            return row.get(row.size() - 1);
    }

    public TextAttributes getAttributesAt(int index, boolean back)
    {
        Chunk c = getChunkOf(index, back);
        if( c == null )
            return new TextAttributes();
        else
            return c.getAttributes();
    }

    /**
     * The start uses back=false and the end uses back=true, so a start at a row's end counts in
     * the next row. Every piece except the last is widened 3 units. With no rows, both lookups
     * give -1 and the single-rectangle branch runs on getEdgeOf's fallback lines.
     */
    public Shape getTextHighlightArea(int start, int end)
    {
        Area a = new Area();
        int first_i = rows.indexOf(getRowOf(start, false));
        int last_i = rows.indexOf(getRowOf(end, true));

        if( first_i == last_i ) {
            addRectToArea(a, getEdgeOf(start, false), getEdgeOf(end, true), 0);
        }
        else {
            addRectToArea(a, getEdgeOf(start, false), getEdgeOf(rows.get(first_i).getEndIndex(), true), 3);
            for( int i = first_i + 1; i < last_i; ++i )
                addRectToArea(
                    a, getEdgeOf(rows.get(i).getIndex(), false),
                    getEdgeOf(rows.get(i).getEndIndex(), true), 3
                );
            addRectToArea(a, getEdgeOf(rows.get(last_i).getIndex(), false), getEdgeOf(end, true), 0);
        }
        return a;
    }

    /**
     * The rectangle spans from top_l's top point to bot_l's bottom point, plus the shift in width.
     */
    private static void addRectToArea(Area a, Line2D top_l, Line2D bot_l, int right_safe_shift)
    {
        a.add(new Area(new Rectangle2D.Double(
            top_l.getX1(), top_l.getY1(),
            bot_l.getX2() - top_l.getX1() + right_safe_shift,
            bot_l.getY2() - top_l.getY1()
        )));
    }

    /**
     * Always passes true for run_batch, whatever the caller gave.
     */
    protected void drawText(Graphics2D g, boolean run_batch, Color background)
    {
        super.drawText(g, true, background);
    }
}
