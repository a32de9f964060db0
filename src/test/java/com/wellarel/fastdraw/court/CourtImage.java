package com.wellarel.fastdraw.court;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A court drawn whole into an image at a scale in pixels per court unit, read back at points given
 * in court units.
 */
public class CourtImage {

    /**
     * The image covers only the field rectangle at the origin, with no translation, so a court
     * point maps to a pixel by the scale alone.
     */
    private final BufferedImage image;
    private final double scale;

    public CourtImage(CommonCourt court, double scale) {
        this.scale = scale;
        image = new BufferedImage((int) (court.getFieldRectangle().width * scale),
                (int) (court.getFieldRectangle().height * scale), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.scale(scale, scale);
        court.render(g, new RenderProperties(), false);
        g.dispose();
    }

    /**
     * Points round to the nearest pixel; a point outside the image makes getRGB throw.
     */
    public Color colour(double x, double y) {
        return new Color(image.getRGB((int) Math.round(x * scale), (int) Math.round(y * scale)));
    }

    /**
     * Whether a line of the given colour passes within one pixel of the point (x, y).
     */
    public boolean lineAt(double x, double y, Color line) {
        // The 3 by 3 block absorbs rounding around thin lines. A point on the image edge reaches
        // outside it and throws.
        int px = (int) Math.round(x * scale);
        int py = (int) Math.round(y * scale);
        for (int i = px - 1; i <= px + 1; i++)
            for (int j = py - 1; j <= py + 1; j++)
                if (new Color(image.getRGB(i, j)).equals(line))
                    return true;
        return false;
    }
}
