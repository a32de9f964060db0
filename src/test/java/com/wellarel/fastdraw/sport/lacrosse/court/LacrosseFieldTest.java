package com.wellarel.fastdraw.sport.lacrosse.court;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.CourtImage;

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

	CourtImage img = new CourtImage(field, SCALE);

	// The end lines are taken to lie one yard in from the image edges, at m and at far.
	double m = ConversionToFeet.yds(1);
	double cx = field.getFieldRectangle().width / 2;
	double far = field.getFieldRectangle().height - m;
	// Restraining lines, away from the attack-area and wing lines.
	assertTrue(img.lineAt(m + ConversionToFeet.yds(5), m + ConversionToFeet.yds(35), LacrosseField.WHITE));
	assertTrue(img.lineAt(m + ConversionToFeet.yds(5), far - ConversionToFeet.yds(35), LacrosseField.WHITE));
	// Green 5 yards short of the restraining line shows it isn't drawn there.
	assertEquals(img.colour(m + ConversionToFeet.yds(5), m + ConversionToFeet.yds(30)),
		LacrosseField.GREEN);
	// Crease round the top goal, on its field side.
	assertTrue(img.lineAt(cx, m + ConversionToFeet.yds(15) + 9, LacrosseField.WHITE));
	assertEquals(img.colour(cx, m + ConversionToFeet.yds(15) + 12), LacrosseField.GREEN);
    }
}
