package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;

/**
 * Field of play is 20 by 30 yards inside a one-yard margin. The markings are those of the U8 AYSO
 * field: 6 ft goals, the goal area boundary line and no goal or penalty area.
 */
public class U7AYSOField extends U8AYSOField {

    /**
     * Only the sizes change here. The boxes are redeclared because static fields are hidden, and
     * each getter below is overridden so that it reads this class's copies.
     */
    static public final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(
            margin, margin,                                     // Upper left corner
            ConversionToFeet.yds(20), ConversionToFeet.yds(30)  // Size
    );

    /**
     * With the margin this is 22 by 32 yards, so halfFieldBox is 16 yards deep.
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

    @Override
    public Pitch getPitch() {
        return Pitch.U7AYSO;
    }

    @Override
    public String getName() {
        return "U7 - AYSO";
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
