/*
 * Defines the fixed geometry of one small soccer pitch as shared static rectangles and lengths,
 * which the overridden SoccerField getters return. The field of play sits one margin in from the
 * origin. The full field box adds a margin on every side, and the half box is the top half of the
 * full box. Getters that return -1 or null report features this pitch does not measure.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;

public class U8AYSOField extends SoccerField {

    /**
     * The other two boxes depend on this value: it sets the play box offset and is added twice to
     * each full-box dimension.
     */
    static public final double margin = ConversionToFeet.yds(1);

    /**
     * The getters hand these static objects out unchanged, so any caller that edits one changes it
     * for every instance of this class.
     */
    static public final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(
            margin, margin,                                     // Upper left corner
            ConversionToFeet.yds(25), ConversionToFeet.yds(35)  // Size
    );

    /**
     * The box is two margins wider and taller than the field of play, so with the play box placed
     * at (margin, margin) a margin-wide strip remains on all four sides.
     */
    static public final Rectangle2D.Double fieldBox = new Rectangle2D.Double(
            0, 0,                                               // Upper left corner
            fieldOfPlayBox.width + 2.0 * margin,                // Width
            fieldOfPlayBox.height + 2.0 * margin                // Height
    );

    /**
     * Starts at the full box's corner and covers its whole width but only half its height, so it
     * includes the top margin and stops at the halfway line.
     */
    static public final Rectangle2D.Double halfFieldBox = new Rectangle2D.Double(
            fieldBox.x, fieldBox.y,                             // Upper left corner
            fieldBox.width, fieldBox.height / 2);               // Size

    @Override
    public Pitch getPitch() {
        return Pitch.U8AYSO;
    }

    @Override
    public String getName() {
        return "U8 - AYSO";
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
        return ConversionToFeet.yds(7);
    }

    /**
     * This method and the next two return -1 in place of a length, and callers receive that value
     * unchanged.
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
        return 10;
    }

    @Override
    public double getCornerArc() {
        return ConversionToFeet.yds(1);
    }

    /**
     * No goal area or penalty area rectangle is given for this pitch, so callers must handle a
     * null result.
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
