package com.wellarel.fastdraw.sport.soccer.court;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.testng.annotations.Test;

public class SoccerFieldTest {

    private static final double SCALE = 10; // pixels per foot

    /**
     * A U6 field saved with a play reads back as a U6 field, drawn with 6 ft goals, a 3 yard
     * centre circle and no goal area.
     */
    @Test
    public void u6FieldReadsBackWithItsSmallSidedMarkings() {
        SoccerField field = new SoccerFieldFactory().read(new U6YouthField().getBytes());
        assertTrue(field instanceof U6YouthField);

        BufferedImage img = new BufferedImage((int) (field.getFieldRectangle().width * SCALE),
                (int) (field.getFieldRectangle().height * SCALE), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.scale(SCALE, SCALE);
        field.render(g, new RenderProperties(), false);
        g.dispose();

        double cx = field.getFieldRectangle().width / 2;
        double cy = field.getFieldRectangle().height / 2;
        double margin = field.getMargin();
        // Goal in the top margin, 3 ft either side of the centre.
        assertEquals(colour(img, cx + 2.5, margin / 2), SoccerField.GRAY);
        assertEquals(colour(img, cx + 3.5, margin / 2), SoccerField.WHITE);
        // Centre circle 9 ft round the centre spot.
        assertTrue(lineAt(img, cx, cy - ConversionToFeet.yds(3)));
        assertEquals(colour(img, cx, cy - ConversionToFeet.yds(4)), SoccerField.GREEN);
        // Where a 3 yard deep goal area would close, the field is bare.
        assertEquals(colour(img, cx, margin + ConversionToFeet.yds(3)), SoccerField.GREEN);
    }

    private static Color colour(BufferedImage img, double x, double y) {
        return new Color(img.getRGB((int) Math.round(x * SCALE), (int) Math.round(y * SCALE)));
    }

    /**
     * Whether a white line passes within one pixel of the point (x, y).
     */
    private static boolean lineAt(BufferedImage img, double x, double y) {
        int px = (int) Math.round(x * SCALE);
        int py = (int) Math.round(y * SCALE);
        for (int i = px - 1; i <= px + 1; i++)
            for (int j = py - 1; j <= py + 1; j++)
                if (new Color(img.getRGB(i, j)).equals(SoccerField.WHITE))
                    return true;
        return false;
    }
}
