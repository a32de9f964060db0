package com.wellarel.commons.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

/**
 * Drawing and component helpers shared by the stencils, courts and editors.
 */
public class GraphicsUtil {

    /**
     * The base of setFontHeight; it is public and not final, so assigning it changes the font of
     * every later call.
     */
    public static Font arial = new Font("Arial", Font.PLAIN, 12);

    /**
     * The first of c and its parents that is an instance of type, or null when there is none.
     */
    public static <T> T getComponentAncestor(Class<T> type, Component c) {
        // Starts at c itself, so c is returned when it matches; a null c gives null.
        for (Component p = c; p != null; p = p.getParent()) {
            if (type.isInstance(p)) {
                return type.cast(p);
            }
        }
        return null;
    }

    /**
     * Sets an Arial font of the given style whose size is height in the units of g, so text is
     * sized in court units under a scaled transform. Returns the font set.
     */
    public static Font setFontHeight(Graphics2D g, double height, int style) {
        // The size is in user-space units of g, so under a scale of 10 a height of 1.5 draws 15 px
        // tall text.
        Font font = arial.deriveFont(style, (float) height);
        g.setFont(font);
        return font;
    }

    /**
     * Draws s in the current font centred on (x, y) both ways, using fractional metrics so small
     * fonts under a scaled transform still centre exactly. Returns the width of the string.
     */
    public static double drawCenteredString(Graphics2D g, String s, double x, double y) {
        Font font = g.getFont();
        FontRenderContext frc = g.getFontRenderContext();
        Rectangle2D bounds = font.getStringBounds(s, frc);
        LineMetrics lm = font.getLineMetrics(s, frc);
        double width = bounds.getWidth();
        // Puts the middle of ascent and descent on y. Ascent 10 and descent 2 give a baseline at y
        // + 4, so the glyphs reach from y - 6 to y + 6.
        float baseline = (float) (y + (lm.getAscent() - lm.getDescent()) / 2);
        g.drawString(s, (float) (x - width / 2), baseline);
        return width;
    }

    /**
     * The count followed by the word, with an "s" added unless the count is one: "1 Play",
     * "0 Plays", "3 Plays".
     */
    public static String plural(int count, String word) {
        // Any count but exactly 1 gets the "s", including negatives: "-1 Plays".
        return count + " " + word + (count == 1 ? "" : "s");
    }

    /**
     * Puts the image on the system clipboard.
     */
    public static void copyToClipboard(final Image image) {
        Transferable transferable = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.imageFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.imageFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                // Only the image flavor is served; any other request must throw, as Transferable
                // requires.
                if (!isDataFlavorSupported(flavor)) {
                    throw new UnsupportedFlavorException(flavor);
                }
                return image;
            }
        };
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
    }

    /**
     * A colour square with a dark grey outline, as the colour buttons and menus show a colour.
     */
    public static void paintColorSquare(Graphics g, Color c, int x, int y, int w, int h) {
        g.setColor(c);
        g.fillRect(x, y, w, h);
        g.setColor(Color.darkGray);
        // drawRect covers one pixel more than its width and height, so w - 1, h - 1 keeps the
        // outline inside the filled area.
        g.drawRect(x, y, w - 1, h - 1);
    }
}
