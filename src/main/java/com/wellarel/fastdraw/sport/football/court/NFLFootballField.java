package com.wellarel.fastdraw.sport.football.court;

import java.awt.geom.Rectangle2D;

public class NFLFootballField
    extends FootballField
{
    /**
     * 120 by 53 1/3 yards, three units per yard: 10-yard end zones at each end of a 100-yard
     * field of play.
     */
    public static final Rectangle2D.Double fieldBox = new Rectangle2D.Double(0, 0, 160, 360);
    /**
     * The field of play starts 30 units down, so each end zone is 30 units deep, and 30 + 300 + 30
     * gives the 360 unit fieldBox length.
     */
    public static final Rectangle2D.Double fieldOfPlayBox =
        new Rectangle2D.Double(0, 30, 160, 300);

    @Override
    public short getFieldType()
    {
        return FIELD_NFL;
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
     * With the 160 unit width this returns 160 - 141.5 = 18.5.
     */
    public double getHashOutsideDistance()
    {
        // Hash marks are 70 ft 9 in from each sideline, so 18 ft 6 in apart.
        return getFieldWidth() - 2 * 70.75;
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
