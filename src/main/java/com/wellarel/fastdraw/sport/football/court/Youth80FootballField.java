package com.wellarel.fastdraw.sport.football.court;

import java.awt.geom.Rectangle2D;

public class Youth80FootballField
    extends FootballField
{
    /**
     * A high school field shortened to 80 yards between the goal lines, three units per yard,
     * with 10-yard end zones.
     */
    public static final Rectangle2D.Double fieldBox = new Rectangle2D.Double(0, 0, 160, 300);
    /**
     * The field of play starts 30 units down, so each end zone is 30 units deep, and 30 + 240 + 30
     * gives the 300 unit fieldBox length.
     */
    public static final Rectangle2D.Double fieldOfPlayBox =
        new Rectangle2D.Double(0, 30, 160, 240);

    @Override
    public short getFieldType()
    {
        return FIELD_YOUTH_80;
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
        return fieldOfPlayBox.y;
    }

    public double getHashLength()
    {
        return 2;
    }

    /**
     * End zone depth comes from fieldOfPlayBox.y, so the shortened field keeps the 30 unit end
     * zones of the full-length fields.
     */
    public double getHashOutsideDistance()
    {
        // High school hash marks, 53 ft 4 in from each sideline.
        return getFieldWidth() / 3;
    }

    public Rectangle2D.Double getFieldRectangle()
    {
        return fieldBox;
    }

    public Rectangle2D.Double getFieldOfPlayRectangle()
    {
        return fieldOfPlayBox;
    }

}
