/*
 * Defines the fixed geometry of a soccer pitch that is larger than the U8 ones, as shared static
 * rectangles and lengths returned by the overridden SoccerField getters. The field of play is
 * placed one margin in from the origin. The full box surrounds it with a margin on each side, and
 * the half box is the top half of the full box. Penalty measurements come back as -1, and the goal
 * area and penalty area rectangles as null.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;

public class U9AYSOField extends SoccerField {

    static public final double margin = ConversionToFeet.yds(1);

    /**
     * The play box is 30 by 45 yards converted through ConversionToFeet, and the other two boxes
     * are derived from it. The getters return all three as shared static objects, so callers must
     * not modify them.
     */
    static public final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(
            margin, margin,                                     // Upper left corner
            ConversionToFeet.yds(30), ConversionToFeet.yds(45)  // Size
    );

    /**
     * The box is the play box plus two margins in each direction, leaving a margin-wide border
     * around the field of play.
     */
    static public final Rectangle2D.Double fieldBox = new Rectangle2D.Double(
            0, 0,                                               // Upper left corner
            fieldOfPlayBox.width + 2.0 * margin,                // Width
            fieldOfPlayBox.height + 2.0 * margin                // Height
    );

    /**
     * Covers the top half of the full box from the origin, including the top margin.
     */
    static public final Rectangle2D.Double halfFieldBox = new Rectangle2D.Double(
            fieldBox.x, fieldBox.y,                             // Upper left corner
            fieldBox.width, fieldBox.height / 2);               // Size

    @Override
    public Pitch getPitch() {
        return Pitch.U9AYSO;
    }

    @Override
    public String getName() {
        return "U9 - AYSO";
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
        return 8;
    }

    @Override
    public double getMargin() {
        return margin;
    }

    @Override
    public double getGoalAreaBoundaryDistance() {
        return ConversionToFeet.yds(8);
    }

    /**
     * This method and the next two return -1 in place of a length.
     */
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
        return ConversionToFeet.yds(4);
    }

    @Override
    public double getCornerArc() {
        return ConversionToFeet.yds(1);
    }

    /**
     * Neither a goal area rectangle nor a penalty area rectangle is supplied, so callers get null
     * from both.
     */
    @Override
    public Rectangle2D.Double getGoalArea() {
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
