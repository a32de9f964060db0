package com.wellarel.fastdraw.sport.soccer.court;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.CourtImage;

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

        CourtImage img = new CourtImage(field, SCALE);

        double cx = field.getFieldRectangle().width / 2;
        double cy = field.getFieldRectangle().height / 2;
        // The goals are drawn inside the margin, beyond the end lines.
        double margin = field.getMargin();
        // Goal in the top margin, 3 ft either side of the centre.
        assertEquals(img.colour(cx + 2.5, margin / 2), SoccerField.GRAY);
        assertEquals(img.colour(cx + 3.5, margin / 2), SoccerField.WHITE);
        // Centre circle 9 ft round the centre spot.
        assertTrue(img.lineAt(cx, cy - ConversionToFeet.yds(3), SoccerField.WHITE));
        // 4 yards out is a yard beyond the circle and must be bare.
        assertEquals(img.colour(cx, cy - ConversionToFeet.yds(4)), SoccerField.GREEN);
        // Where a 3 yard deep goal area would close, the field is bare.
        assertEquals(img.colour(cx, margin + ConversionToFeet.yds(3)), SoccerField.GREEN);
    }
}
