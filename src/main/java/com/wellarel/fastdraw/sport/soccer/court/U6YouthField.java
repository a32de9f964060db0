package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;

/**
 * Field of play is 20 by 30 yards inside a one-yard margin, with 6 ft goals. There is no goal
 * area and no penalty area.
 */
public class U6YouthField extends SoccerField {

    static public final double margin = ConversionToFeet.yds(1);

    static public final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(
            margin, margin,                                     // Upper left corner
            ConversionToFeet.yds(20), ConversionToFeet.yds(30)  // Size
    );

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

    @Override
    public Pitch getPitch() {
        return Pitch.U6Youth;
    }

    @Override
    public String getName() {
        return "U6 - Youth Soccer";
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
        return ConversionToFeet.yds(2);
    }

    @Override
    public double getMargin() {
        return margin;
    }

    @Override
    public double getGoalAreaBoundaryDistance() {
        // A value of -1 marks a feature this field does not have.
        return -1;
    }

    @Override
    public double getPenaltySpotRadius() {
        return -1;
    }

    @Override
    public double getPenaltySpotDistance() {
        return -1;
    }

    @Override
    public double getPenaltyArcRadius() {
        return -1;
    }

    @Override
    public double getMidfieldSpotRadius() {
        return ConversionToFeet.in(8);
    }

    @Override
    public double getMidfieldCircleRadius() {
        return ConversionToFeet.yds(3);
    }

    @Override
    public double getCornerArc() {
        return ConversionToFeet.yds(1);
    }

    @Override
    public Rectangle2D.Double getGoalArea() {
        // A null return means there is no goal area, and so no penalty area either.
        return null;
    }

    @Override
    public Rectangle2D.Double getPenaltyArea() {
        return null;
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
