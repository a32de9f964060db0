/*
 * Defines the fixed geometry of a small soccer pitch with a goal area, as shared static rectangles
 * and lengths that the overridden SoccerField getters return. The field of play is offset one
 * margin from the origin. The full box adds a margin on each side, the half box is its top half,
 * and the goal area sits against the top goal line. Lengths given as -1 and rectangles given as
 * null mark measurements this pitch does not supply.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;

public class U8YouthField extends SoccerField {

    static public final double margin = ConversionToFeet.yds(1);

    /**
     * These rectangles are shared static objects returned without copying, so a change made
     * through any getter affects every instance of this class.
     */
    static public final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(
            margin, margin,                                     // Upper left corner
            ConversionToFeet.yds(25), ConversionToFeet.yds(35)  // Size
    );

    /**
     * The box is the field of play grown by one margin on each side. Because the play box starts
     * at (margin, margin), it ends exactly one margin short of this box's right and bottom edges.
     */
    static public final Rectangle2D.Double fieldBox = new Rectangle2D.Double(
            0, 0,                                               // Upper left corner
            fieldOfPlayBox.width + 2.0 * margin,                // Width
            fieldOfPlayBox.height + 2.0 * margin                // Height
    );

    /**
     * Covers the full box's width and half its height from the origin, so it holds the top margin
     * and the top half of the field of play.
     */
    static public final Rectangle2D.Double halfFieldBox = new Rectangle2D.Double(
            fieldBox.x, fieldBox.y,                             // Upper left corner
            fieldBox.width, fieldBox.height / 2);               // Size

    /**
     * The x value subtracts the area's width from the full box width and halves the rest, which
     * centres the area horizontally. The y value equals margin, which puts its top edge on the top
     * goal line. The width matches getGoalWidth, and one rectangle describes only the top end.
     */
    static public  final Rectangle2D.Double goalArea = new Rectangle2D.Double(
            (fieldBox.width - ConversionToFeet.yds(6)) / 2,    // Upper left corner
            margin,
            ConversionToFeet.yds(6),                           // Width
            ConversionToFeet.yds(3)                            // Height
    );

    @Override
    public Pitch getPitch() {
        return Pitch.U8Youth;
    }

    @Override
    public String getName() {
        return "U8 - Youth Soccer";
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
    public double getMargin() {
        return margin;
    }

    /**
     * Returns -1 even though getGoalArea returns a rectangle for this pitch.
     */
    @Override
    public double getGoalAreaBoundaryDistance() {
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
        return ConversionToFeet.yds(4);
    }

    @Override
    public double getCornerArc() {
        return ConversionToFeet.yds(1);
    }

    @Override
    public Rectangle2D.Double getGoalArea() {
        return goalArea;
    }

    /**
     * There is no penalty area rectangle here, so callers must expect null.
     */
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
