package com.wellarel.fastdraw.sport.lacrosse.court;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.testng.annotations.Test;

public class LacrosseFieldTest
{
    private static final double SCALE = 5; // pixels per foot

    /**
     * An NCAA field saved with a play reads back as an NCAA field, with its restraining lines 35
     * yards from the end lines and a 9 ft crease round each goal 15 yards out.
     */
    @Test
    public void ncaaFieldReadsBackWithItsLines()
    {
	LacrosseField field = new LacrosseFieldFactory().read(new NCAAField().getBytes());
	assertTrue(field instanceof NCAAField);

	BufferedImage img = new BufferedImage((int) (field.getFieldRectangle().width * SCALE),
		(int) (field.getFieldRectangle().height * SCALE), BufferedImage.TYPE_INT_RGB);
	Graphics2D g = img.createGraphics();
	g.scale(SCALE, SCALE);
	field.render(g, new RenderProperties(), false);
	g.dispose();

	double m = ConversionToFeet.yds(1);
	double cx = field.getFieldRectangle().width / 2;
	double far = field.getFieldRectangle().height - m;
	// Restraining lines, away from the attack-area and wing lines.
	assertTrue(lineAt(img, m + ConversionToFeet.yds(5), m + ConversionToFeet.yds(35)));
	assertTrue(lineAt(img, m + ConversionToFeet.yds(5), far - ConversionToFeet.yds(35)));
	assertEquals(colour(img, m + ConversionToFeet.yds(5), m + ConversionToFeet.yds(30)),
		LacrosseField.GREEN);
	// Crease round the top goal, on its field side.
	assertTrue(lineAt(img, cx, m + ConversionToFeet.yds(15) + 9));
	assertEquals(colour(img, cx, m + ConversionToFeet.yds(15) + 12), LacrosseField.GREEN);
    }

    private static Color colour(BufferedImage img, double x, double y)
    {
	return new Color(img.getRGB((int) Math.round(x * SCALE), (int) Math.round(y * SCALE)));
    }

    /**
     * Whether a white line passes within one pixel of the point (x, y).
     */
    private static boolean lineAt(BufferedImage img, double x, double y)
    {
	int px = (int) Math.round(x * SCALE);
	int py = (int) Math.round(y * SCALE);
	for (int i = px - 1; i <= px + 1; i++)
	    for (int j = py - 1; j <= py + 1; j++)
		if (new Color(img.getRGB(i, j)).equals(LacrosseField.WHITE))
		    return true;
	return false;
    }
}
