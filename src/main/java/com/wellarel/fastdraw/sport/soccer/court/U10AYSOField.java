package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;

/**
 * Field of play is 45 by 65 yards inside a one-yard margin, with 18 ft goals. It has the adult
 * markings scaled down: a 4 yard goal area, a 14 yard penalty area, the penalty mark at 10 yards
 * with an 8 yard arc, and an 8 yard centre circle.
 */
public class U10AYSOField extends AdultMinField {

    /**
     * Static fields are hidden, not overridden, so each field size declares its own boxes and
     * overrides every getter that returns them.
     */
    static public final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(
            margin, margin,                                     // Upper left corner
            ConversionToFeet.yds(45), ConversionToFeet.yds(65)  // Size
    );

    /**
     * Must follow fieldOfPlayBox, which it reads: 45 + 2 = 47 yards, or 141 ft, wide.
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
     * The goal area reaches 4 yards either side of the 6 yard goal and 4 yards into the field;
     * the penalty area 14 yards either side and 14 yards in. Both sit on the top goal line.
     */
    static public final Rectangle2D.Double goalArea = new Rectangle2D.Double(
            (fieldBox.width - ConversionToFeet.yds(14)) / 2,   // Upper left corner
            margin,
            ConversionToFeet.yds(14),                          // Width
            ConversionToFeet.yds(4)                            // Height
    );

    /**
     * Centring on fieldBox equals centring on the field of play, since the margin is equal on both
     * sides: (141 - 102) / 2 = 19.5 ft.
     */
    static public final Rectangle2D.Double penaltyArea = new Rectangle2D.Double(
            (fieldBox.width - ConversionToFeet.yds(34)) / 2,   // Upper left corner
            margin,
            ConversionToFeet.yds(34),                          // Width
            ConversionToFeet.yds(14)                           // Height
    );

    @Override
    public Pitch getPitch() {
        return Pitch.U10AYSO;
    }

    @Override
    public String getName() {
        return "U10 - AYSO";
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
        return ConversionToFeet.yds(6);
    }

    @Override
    public double getPenaltySpotDistance() {
        return ConversionToFeet.yds(10);
    }

    @Override
    public double getPenaltyArcRadius() {
        // The arc and the midfield circle both use 8 yards, replacing the adult values.
        return ConversionToFeet.yds(8);
    }

    @Override
    public double getMidfieldCircleRadius() {
        return ConversionToFeet.yds(8);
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
