/*
 * Defines the CFL field for the shared football renderer as fixed geometry: a 195-wide by 450-long
 * field whose play area runs from y = 60 to y = 390, leaving a 60-unit end zone at each end. It
 * adds goal posts to the inherited hash-mark pass.
 */
package com.wellarel.fastdraw.sport.football.court;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class CFLFootballField
    extends FootballField
{
    public static final Rectangle2D.Double fieldBox = new Rectangle2D.Double(0, 0, 195, 450);
    public static final Rectangle2D.Double fieldOfPlayBox =
        new Rectangle2D.Double(0, 60, 195, 330);

    public static final Rectangle2D.Double outerBox =
        new Rectangle2D.Double(fieldBox.getX() - MARGIN, fieldBox.getY() - MARGIN,
            fieldBox.getWidth() + MARGIN, fieldBox.getHeight() + MARGIN);

    public static final double GOAL_POST_DIAMETER = 2;

    @Override
    public short getFieldType()
    {
        return FIELD_CFL;
    }

    public double getFieldLength()
    {
        return fieldBox.height;
    }

    public double getFieldOfPlayLength()
    {
        return fieldOfPlayBox.height;
    }

    public double getFieldWidth()
    {
        return fieldBox.width;
    }

    public double getEndZoneLength()
    {
        // The end zone length is the play area's top offset of 60, so both end zones are taken to
        // be the same length.
        return fieldOfPlayBox.y;
    }

    public double getHashLength()
    {
        return 2;
    }

    public double getHashOutsideDistance()
    {
        return 51;
    }

    public Rectangle2D.Double getFieldRectangle()
    {
        return fieldBox;
    }

    public Rectangle2D.Double getFieldOfPlayRectangle()
    {
        return fieldOfPlayBox;
    }

    public boolean includeCenterMark()
    {
        return true;
    }

    @Override
    public void renderHashMarkers(Graphics2D g)
    {
        super.renderHashMarkers(g);

        g.setColor(GRAY);
        // Subtracting half the 2-unit diameter centres each gray circle on a goal line at
        // mid-width. For the shown boxes the centres are (97.5, 60) and (97.5, 390).
        ellipse.setFrame(getFieldWidth() / 2 - 1, getEndZoneLength() - 1, GOAL_POST_DIAMETER,
            GOAL_POST_DIAMETER);
        g.fill(ellipse);
        ellipse.setFrame(getFieldWidth() / 2 - 1, getEndZoneLength() + getFieldOfPlayLength() - 1,
            GOAL_POST_DIAMETER, GOAL_POST_DIAMETER);
        g.fill(ellipse);
    }

}
