/*
 * Sizes a 55 by 85 yard AYSO field by hiding each of the parent's static boxes with one of the
 * same name and overriding every getter that reads them, while goal width and penalty mark come
 * from the parent chain.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;

/**
 * Field of play is 55 by 85 yards inside a one-yard margin. The markings are those of the
 * U11 AYSO field.
 */
public class U12AYSOField extends U11AYSOField {

    /**
     * Declared first because the boxes below read it while the class initializes, in textual
     * order.
     */
    static public final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(
            margin, margin,                                     // Upper left corner
            ConversionToFeet.yds(55), ConversionToFeet.yds(85)  // Size
    );

    /**
     * The margin is added on all four sides; with a one-yard margin this is 57 by 87 yards.
     */
    static public final Rectangle2D.Double fieldBox = new Rectangle2D.Double(
            0, 0,                                               // Upper left corner
            fieldOfPlayBox.width + 2.0 * margin,                // Width
            fieldOfPlayBox.height + 2.0 * margin                // Height
    );

    /**
     * Top half of the outer box, margin included: 43.5 of its 87 yards.
     */
    static public final Rectangle2D.Double halfFieldBox = new Rectangle2D.Double(
            fieldBox.x, fieldBox.y,                             // Upper left corner
            fieldBox.width, fieldBox.height / 2);               // Size

    /**
     * The U11 AYSO goal and penalty areas, centred on this field's width.
     */
    static public final Rectangle2D.Double goalArea = new Rectangle2D.Double(
            (fieldBox.width - U11AYSOField.goalArea.width) / 2, margin,
            U11AYSOField.goalArea.width, U11AYSOField.goalArea.height);

    /**
     * The parent's areas are named with their class because an unqualified name here means this
     * field itself. Centring in yards: (57 - 39) / 2 = 9 from the outer edge, so 8 inside the
     * touch line.
     */
    static public final Rectangle2D.Double penaltyArea = new Rectangle2D.Double(
            (fieldBox.width - U11AYSOField.penaltyArea.width) / 2, margin,
            U11AYSOField.penaltyArea.width, U11AYSOField.penaltyArea.height);

    @Override
    public Pitch getPitch() {
        return Pitch.U12AYSO;
    }

    @Override
    public String getName() {
        return "U12 - AYSO";
    }

    /**
     * Static fields are not virtual, so the parent's getters would still return U11 AYSO sizes;
     * each override here returns this class's boxes instead.
     */
    @Override
    public double getTouchLineHeight() {
        return fieldOfPlayBox.height;
    }

    @Override
    public double getGoalLineWidth() {
        return fieldOfPlayBox.width;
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
