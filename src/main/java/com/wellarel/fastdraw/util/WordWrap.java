/*
 * Breaks a string into lines that fit a width for a given font and draws them left, centred or
 * right aligned inside a bounds rectangle. computeLines runs lazily on the first draw or getHeight
 * after the cache is cleared and writes the total height back into the bounds rectangle, which is
 * kept by reference. setText, setBounds and invalidate clear the cache, while a change of font
 * alone does not. Widths are measured through a static char buffer with one shared
 * FontRenderContext.
 */
package com.wellarel.fastdraw.util;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class WordWrap {
    /**
     * setJustification accepts only these three values and throws IllegalArgumentException for any
     * other.
     */
    public final static int LEFT_JUSTIFY = 1;
    public final static int CENTER_JUSTIFY = 2;
    public final static int RIGHT_JUSTIFY = 3;

    private String text;
    private int justification;
    private Rectangle2D.Float bounds; // x, y, w, h where h is output-only & computed.

    /**
     * Null marks the cached lines as stale; they are rebuilt with whichever font is passed next.
     */
    ArrayList<String> lines = null;

    public WordWrap(String text) {
        // Default bounds are 100 wide at the origin, with height 0 until lines are computed.
        this(text, new Rectangle2D.Float(0, 0, 100, 0), LEFT_JUSTIFY);
    }
    public WordWrap(String text, int justification) {
        this(text, new Rectangle2D.Float(0, 0, 100, 0), justification);
    }
    public WordWrap(String text, Rectangle2D.Float bounds) {
        this(text, bounds, LEFT_JUSTIFY);
    }
    public WordWrap(String text, Rectangle2D.Float bounds, int justification) {
        setText(text);
        setBounds(bounds);
        setJustification(justification);
    }

    public String getText() { return text; }
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public int getJustification() { return justification; }
    public void setJustification(int justification) {
        switch(justification) {
            case LEFT_JUSTIFY:
            case CENTER_JUSTIFY:
            case RIGHT_JUSTIFY:
                this.justification = justification;
                break;
            default:
                throw new IllegalArgumentException("Justification must be left, right or center");
        }
    }

    public Rectangle2D.Float getBounds() { return bounds; }
    public void setBounds(Rectangle2D.Float bounds) {
        this.bounds = bounds;
        invalidate();
    }

    public void invalidate() {
        lines = null;
    }

    public void draw(Graphics2D d) {
        if (text == null)
            return;
        if (lines == null) {
            computeLines(d.getFont());
        }
        // The first baseline sits one max ascent below the top and each following line moves down
        // one max ascent; with ascent 12, three lines land at y + 12, y + 24 and y + 36.
        float y = bounds.y + d.getFontMetrics().getMaxAscent();
        switch(justification) {
            case LEFT_JUSTIFY:
                for(String line : lines) {
                    d.drawString(line, bounds.x, y);
                    y += d.getFontMetrics().getMaxAscent();
                }
                break;
            case CENTER_JUSTIFY:
                for(String line : lines) {
                    int w = (int)stringWidth(d.getFont(), line);
                    // With width 300 and a 120-pixel line, the line starts at x + 90.
                    d.drawString(line, bounds.x + (bounds.width - w)/2.0f, y);
                    y += d.getFontMetrics().getMaxAscent();
                }
                break;
            case RIGHT_JUSTIFY:
                for(String line : lines) {
                    int w = (int)stringWidth(d.getFont(), line);
                    d.drawString(line, bounds.x + bounds.width - w, y);
                    y += d.getFontMetrics().getMaxAscent();
                }
                break;
        }
    }

    /**
     * Returns the height that computeLines stored in bounds, computing lines with this font first
     * if they are stale; null text returns 0 without touching bounds.
     */
    public float getHeight(Font font) {
        if (text == null)
            return 0;
        if (lines == null) {
            computeLines(font);
        }
        return bounds.height;
    }

    public float getBottom(Font font) {
        // Called only so that bounds.height is up to date before it is read.
        getHeight(font);
        return bounds.y + bounds.height;
    }

    /**
     * Shared by every instance; when a range is longer than the buffer it is replaced by one twice
     * that length, so a 150-character range gives a 300-char buffer.
     */
    private static char[] charbuf = new char[100];
    /**
     * Identity transform with antialiasing and fractional metrics on.
     */
    public static final FontRenderContext frc = new FontRenderContext(null, true, true);
    private double stringWidth(Font font, String s) {
        return stringWidth(font, s, 0, s.length());
    }
    /**
     * Measures the characters from index from up to, but not including, index to.
     */
    private double stringWidth(Font font, String s, int from, int to) {
        int n = to - from;
        if (n > charbuf.length)
            charbuf = new char[n*2];
        s.getChars(from, to, charbuf, 0);
        Rectangle2D bounds = font.getStringBounds(charbuf, 0, n, frc);
        return bounds.getWidth();
    }

    private void computeLines(Font font) {
        lines = new ArrayList<String>();
        int startPos = 0;
        int i = 0;
        try {
            // Scans from index 1; at each whitespace it measures the text since startPos, and when
            // that is wider than the bounds it breaks at the previous whitespace. Example at width
            // 50 with "aa bb cc": at index 5 "aa bb" is too wide, so it backs up to the space at
            // 2, adds "aa" and resumes at 3.
            while (++i < text.length()) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    if (stringWidth(font, text, startPos, i) > bounds.width) {
                        int j;
                        // Walks back to the last whitespace after startPos; if there is none, the
                        // break stays at i, so a word wider than the bounds keeps a line of its
                        // own.
                        for (j = i; j > startPos;) {
                            if (Character.isWhitespace(text.charAt(--j)))
                                break;
                        }
                        if (j > startPos)
                            i = j;
                        lines.add(text.substring(startPos, i).trim());
                        startPos = i + 1;
                        i = startPos;
                    } else if (c == '\n') {
                        lines.add(text.substring(startPos, i).trim());
                        startPos = i + 1;
                        i = startPos;
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            i--;
            // The last segment left after the loop is split once, at its last whitespace, when it
            // is wider than the bounds.
            if (stringWidth(font, text, startPos, i) > bounds.width) {
                int j;
                for (j = i; j > 0;) {
                    if (Character.isWhitespace(text.charAt(--j)))
                        break;
                }
                if (j > 0)
                    i = j;
                lines.add(text.substring(startPos, i).trim());
                startPos = i + 1;
                i = startPos;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Whatever is left becomes the final line, trimmed; a tail of only whitespace adds
        // nothing.
        String remain = text.substring(startPos).trim();
        if (remain.length() > 0){
            lines.add(remain);
        }
        // Height is the line count times the font's max character height, so 4 lines at 15 pixels
        // give 60.
        bounds.height = lines.size()*(float)font.getMaxCharBounds(frc).getHeight();
    }
    /**
     * Works with a remaining-width budget: each space or tab takes one space width, each word
     * takes its width plus a space, and a word that does not fit starts a new line whose budget is
     * the full width minus that word; carriage returns are ignored.
     */
    private void computeLines2(Font font) {
        double spaceWidth = stringWidth(font, " ");
        lines = new ArrayList<String>();
        int startPos = 0;
        int i;
        int length = text.length();
        double w = bounds.width;
        for (i = 0; i < length; i++) {
            switch (text.charAt(i)) {
	            case '\n':
	                lines.add(text.substring(startPos, i));
	                startPos = i + 1;
	                w = bounds.width;
	                break;
	            case '\r':
	                break;
	            case '\t':
	            case ' ':
	                w -= spaceWidth;
	                break;
	            default:
	                int end = i; // stringWidth requires exclusive end
	                try {
	                    // Extends end over the word's characters; the exception thrown past the
	                    // last character ends the loop at the end of the text.
	                    do {
	                        char c = text.charAt(end + 1);
	                        if (Character.isWhitespace(c)) {
	                            break;
	                        }
	                        end++;
	                    } while (true);
	                } catch (StringIndexOutOfBoundsException e) {
	                }
	                double sw = stringWidth(font, text, i, end);
	                if (sw < w) {
	                    w = w - sw - spaceWidth;
	                } else {
	                    lines.add(text.substring(startPos, i));
	                    startPos = i;
	                    w = bounds.width - sw;
	                }
	                i = end;
        	}
        }
        if (startPos < length) {
            String remain = text.substring(startPos).trim();
            if (remain.length() > 0)
                lines.add(remain);
        }
        bounds.height = lines.size()*(float)font.getMaxCharBounds(frc).getHeight();
    }

    // for testing only
    public void test(Graphics2D d) {
        WordWrap wrap = new WordWrap(" Obama focused on the three priorities of the budget he will present to Congress later this week: energy, health care and education.\n" +
                                        "\n" +
                                        "The president said he sees his budget as a \"vision for America -- as a blueprint for our future,\" but not something that will solve every problem or address every issue.\n" +
                                        "\n" +
                                        "Obama said his administration already has identified $2 trillion in government spending cuts that can be made over the next decade.\n" +
                                        "\n" +
                                        "Obama said he would cut spending considered wasteful, and invest in programs that will help the economy recover.\n" +
                                        "\n" +
                                        "The president touted the $787 billion stimulus plan he signed into law last week, saying it will invest in areas critical to the country's economic recovery. ",
                        new Rectangle2D.Float(0, 0, 300.0f, 0), LEFT_JUSTIFY);
        // Each pass invalidates first, so getHeight recomputes every line and the printed time
        // covers one full computeLines run.
        for(int i = 0; i < 5; i++) {
            long now = System.currentTimeMillis();
            wrap.invalidate();
            wrap.getHeight(d.getFont());
            System.out.println("1 in " + (System.currentTimeMillis() - now) + " ms; font= " + d.getFont()  + "; device=" + d.getDeviceConfiguration().getDevice());
        }
    }

}
