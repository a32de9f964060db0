/*
 * Gives the one volleyball court type listed in Pitch its dimensions. Metric sizes are converted
 * through ConversionToFeet, and VolleyballCourt uses them to draw the lines and serialize the
 * court. The playing court is centred inside a field that adds a side zone to the left and right
 * and a service zone at each end. The rectangle getters build that layout from the constants.
 */
package com.wellarel.fastdraw.sport.volleyball.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;

public class NCAAVolleyballCourt extends VolleyballCourt {

    /**
     * Fixed sizes in metres and centimetres, converted once when the class loads: service zone,
     * side zone, line width, court width, court length and attack-line distance.
     */
    private static final double serviceZone = ConversionToFeet.m(2);
    private static final double sideZone = ConversionToFeet.m(1.75);
    private static final double lineSize = ConversionToFeet.cm(5);
    private static final double courtWidth = ConversionToFeet.m(9);
    private static final double courtLength = ConversionToFeet.m(18);
    private static final double attackLine = ConversionToFeet.m(3);

    @Override
    public Pitch getPitch() {
        return Pitch.NCAA;
    }

    @Override
    public String getName() {
        return "NCAA Standard";
    }

    @Override
    public Rectangle2D.Double getFieldRectangle() {
        // Each call allocates a new rectangle, so callers may change the result freely. The width
        // is 9 m plus two 1.75 m side zones, and the height is 18 m plus two 2 m service zones.
        return new Rectangle2D.Double(
                0, 0,                                                // Upper left corner at origin
                courtWidth + sideZone * 2,    // Width
                courtLength + serviceZone * 2    // Height
        );
    }

    @Override
    public Rectangle2D.Double getHalfFieldRectangle() {
        // The top half of the field, from the origin: the full width, with a height of one service
        // zone plus half the court length, which ends at the centre line.
        return new Rectangle2D.Double(
                0, 0,                                                // Upper left corner at origin
                courtWidth + sideZone * 2,    // Width
                courtLength / 2 + serviceZone    // Height
        );
    }

    @Override
    public Rectangle2D.Double getFieldOfPlayRectangle() {
        // The court starts at (sideZone, serviceZone), which matches getOriginX and getOriginY in
        // the base class.
        return new Rectangle2D.Double(
                sideZone, serviceZone,      // Upper left corner
                courtWidth, courtLength     // Size
        );
    }

    @Override
    protected double getServiceZoneSize() {
        return serviceZone;
    }

    @Override
    protected double getSideZoneSize() {
        return sideZone;
    }

    /**
     * The value is narrowed to float because the base class passes it to BasicStroke widths and
     * dash lengths.
     */
    @Override
    protected float getLineSize() {
        return (float) lineSize;
    }

    @Override
    protected double getAttackLine() {
        return attackLine;
    }

    @Override
    protected double getCourtLength() {
        return courtLength;
    }

    @Override
    protected double getCourtWidth() {
        return courtWidth;
    }

}
