package com.wellarel.fastdraw.sport.football.court;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.testng.annotations.Test;

public class FootballFieldTest
{
    /**
     * At 5 pixels per foot, the one-pixel tolerance in painted is 0.2 ft.
     */
    private static final double SCALE = 5; // pixels per unit (foot)

    /**
     * Every field type saved with a play reads back as its own field, whose midfield marker names
     * half the distance between the goal lines: 50 yards on the full fields, 40 and 30 on the
     * youth fields, and C on the 110-yard CFL field.
     */
    @Test
    public void everyFieldReadsBackWithItsMidfieldMarker()
    {
        // The array is indexed by type code, so the order must follow the codes and a new type
        // needs an entry.
        String[] midfield = { "50", "C", "50", "50", "40", "30" }; // indexed by FIELD_* code
        for (short type = 0; type < midfield.length; type++)
        {
            FootballField created = FootballFieldFactory.create(type);
            assertEquals(created.getFieldType(), type);
            FootballField field = new FootballFieldFactory().read(created.getBytes());
            assertEquals(field.getClass(), created.getClass());
            assertEquals(field.getFieldType(), type);
            // Half the field length is taken as midfield, and its marker text is compared.
            assertEquals(field.getDistanceVector().getDistance(field.getFieldLength() / 2).text,
                midfield[type]);
        }
    }

    /**
     * NFL hash marks are 70 ft 9 in from the sidelines, NCAA ones 60 ft.
     */
    @Test
    public void hashMarksStandAtEachRulesDistanceFromTheSideline()
    {
        BufferedImage nfl = drawHashMarks(new NFLFootballField());
        BufferedImage ncaa = drawHashMarks(new NCAAFootballField());
        // One yard past the goal line, halfway along each 2 ft hash mark.
        assertTrue(painted(nfl, 71.75, 33));
        assertFalse(painted(ncaa, 71.75, 33));
        assertTrue(painted(ncaa, 61, 33));
        assertFalse(painted(nfl, 61, 33));
    }

    private static BufferedImage drawHashMarks(FootballField field)
    {
        field.setShowYardLines(false);
        RenderProperties properties = new RenderProperties();
        // With no background fill, only the markings carry alpha.
        properties.fillColorBackground = false;
        BufferedImage img = new BufferedImage((int)(field.getFieldWidth() * SCALE),
            (int)(field.getFieldLength() * SCALE), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.scale(SCALE, SCALE);
        field.render(g, properties, false);
        g.dispose();
        return img;
    }

    /**
     * Whether any pixel within one of the field point (x, y) is drawn.
     */
    private static boolean painted(BufferedImage img, double x, double y)
    {
        int px = (int)Math.round(x * SCALE);
        int py = (int)Math.round(y * SCALE);
        for (int i = px - 1; i <= px + 1; i++)
            for (int j = py - 1; j <= py + 1; j++)
                if ((img.getRGB(i, j) >>> 24) != 0)
                    return true;
        return false;
    }
}
