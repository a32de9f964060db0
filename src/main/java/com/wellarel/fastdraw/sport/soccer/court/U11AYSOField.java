package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;

/**
 * Field of play is 50 by 75 yards inside a one-yard margin, with 21 ft goals. It has the adult
 * markings scaled down: a 5 yard goal area, a 16 yard penalty area and the penalty mark at 11
 * yards, with the adult 10 yard arc and centre circle.
 */
public class U11AYSOField extends AdultMinField {

    /**
     * Static fields are hidden, not overridden, so this class declares its own boxes and overrides
     * every getter that reads them.
     */
    static public final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(
            margin, margin,                                     // Upper left corner
            ConversionToFeet.yds(50), ConversionToFeet.yds(75)  // Size
    );

    /**
     * Must follow fieldOfPlayBox, which it reads: 50 + 2 = 52 yards, or 156 ft, wide.
     */
    static public final Rectangle2D.Double fieldBox = new Rectangle2D.Double(
            0, 0,                                               // Upper left corner
            fieldOfPlayBox.width + 2.0 * margin,                // Width
            fieldOfPlayBox.height + 2.0 * margin                // Height
    );

    /**
     * The top half of the full field, margin included.
     */
    static public final Rectangle2D.Double halfFieldBox = new Rectangle2D.Double(
            fieldBox.x, fieldBox.y,                             // Upper left corner
            fieldBox.width, fieldBox.height / 2);               // Size

    /**
     * The goal area reaches 5 yards either side of the 7 yard goal and 5 yards into the field;
     * the penalty area 16 yards either side and 16 yards in. Both sit on the top goal line.
     */
    static public final Rectangle2D.Double goalArea = new Rectangle2D.Double(
            (fieldBox.width - ConversionToFeet.yds(17)) / 2,   // Upper left corner
            margin,
            ConversionToFeet.yds(17),                          // Width
            ConversionToFeet.yds(5)                            // Height
    );

    /**
     * The 39 yard (117 ft) penalty area starts at (156 - 117) / 2 = 19.5 ft; the 17 yard (51 ft)
     * goal area at (156 - 51) / 2 = 52.5 ft.
     */
    static public final Rectangle2D.Double penaltyArea = new Rectangle2D.Double(
            (fieldBox.width - ConversionToFeet.yds(39)) / 2,   // Upper left corner
            margin,
            ConversionToFeet.yds(39),                          // Width
            ConversionToFeet.yds(16)                           // Height
    );

    @Override
    public Pitch getPitch() {
        return Pitch.U11AYSO;
    }

    @Override
    public String getName() {
        return "U11 - AYSO";
    }

    @Override
    public double getTouchLineHeight() {
        return fieldOfPlayBox.height;
    }

    @Override
    public double getGoalLineWidth() {
        return fieldOfPlayBox.width;
    }

    @Override
    public double getGoalWidth() {
        return ConversionToFeet.yds(7);
    }

    /**
     * The penalty arc and midfield circle are not overridden here, so the AdultMinField values
     * apply.
     */
    @Override
    public double getPenaltySpotDistance() {
        return ConversionToFeet.yds(11);
    }

    @Override
    public Rectangle2D.Double getGoalArea() {
        return goalArea;
    }

    @Override
    public Rectangle2D.Double getPenaltyArea() {
        return penaltyArea;
    }

    @Override
    public Rectangle2D.Double getFieldRectangle() {
        return fieldBox;
    }

    @Override
    public Rectangle2D.Double getHalfFieldRectangle() {
        return halfFieldBox;
    }

    @Override
    public Rectangle2D.Double getFieldOfPlayRectangle() {
        return fieldOfPlayBox;
    }
}
