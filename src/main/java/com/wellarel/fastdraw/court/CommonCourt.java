/*
 * Shared base for courts that holds the visible sub-court rectangle, the orientation and the
 * position scale. Copies are built by asking the court's factory for a new instance of the same
 * pitch type and then copying those three fields into it. Subclasses supply the field, half-field
 * and field-of-play rectangles, the pitch type and the name. renderGrid draws a grid over the
 * visible sub-court.
 */
package com.wellarel.fastdraw.court;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Common superclass for Court implementations.  It holds the visible sub-court,
 * the orientation and the position scale, and supports complete and partial
 * court features.
 */
public abstract class CommonCourt extends Court {

    /**
     * Starts as the half-field. The abstract call runs during construction, before any subclass
     * field initializers, so an implementation must not rely on subclass fields.
     */
    protected Rectangle2D.Double subcourt = getHalfFieldRectangle();
    protected Orientation orientation = Orientation.Vertical;
    /**
     * The float literal 1f widens to the double 1.0, meaning positions are unscaled by default.
     */
    protected double positionScale = 1f;

    // shared shapes, reused to avoid allocation costs while rendering
    protected static final Line2D.Double line = new Line2D.Double();
    /**
     * These static shapes are shared by every court instance, so concurrent renders would
     * overwrite each other's coordinates.
     */
    protected static final Rectangle2D.Double rect = new Rectangle2D.Double();
    protected static final Ellipse2D.Double ellipse = new Ellipse2D.Double();
    protected static final Arc2D.Double arc = new Arc2D.Double();


    /**
     * With hasalpha true, the top byte 0x55 (85 of 255) is the alpha, making this yellow roughly
     * one third opaque.
     */
    public static final Color TRANSPARENT_YELLOW = new Color(0x55F4EB00, true);

    public CommonCourt() {
    }

    public void setSubCourtRectangle(Rectangle2D.Double pitch) {
        // The requested rectangle is clipped to the full field. For example, a field spanning x 0
        // to 100 and a pitch spanning x 80 to 120 gives x 80 to 100.
        this.subcourt = (Rectangle2D.Double) pitch.createIntersection(getFieldRectangle());
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public Orientation getOrientation() {
        return this.orientation;
    }

    public void setPositionScale(double scale) {
        this.positionScale = scale;
    }

    @Override
    public double getPositionScale() {
        return positionScale;
    }

    protected void copyFields(CommonCourt dest) {
        // A fresh rectangle is built so the copy does not share this court's mutable subcourt.
        dest.subcourt = new Rectangle2D.Double(subcourt.x, subcourt.y, subcourt.width, subcourt.height);
        dest.orientation = this.orientation;
        dest.positionScale = this.positionScale;
    }

    @Override
    public Court copy() {
        // The factory creates a default court for this pitch type, then copyFields overwrites its
        // sub-court, orientation and scale. The cast requires the factory to produce a
        // CommonCourt.
        Court newCourt = getFactory().create(this.getPitch());
        copyFields((CommonCourt) newCourt);
        return newCourt;
    }
    
    @Override
    public Rectangle2D.Double getSubCourtRectangle() {
        return subcourt;
    }

    @Override
    public Rectangle2D.Double getVisibleRectangle() {
        return getSubCourtRectangle();
    }   
    
    @Override
    public Rectangle2D.Double getFullCourtRectangle() {
        return getFieldRectangle();
    }    

    public abstract Rectangle2D.Double getFieldRectangle();

    public abstract Rectangle2D.Double getHalfFieldRectangle();

    public abstract CourtType getPitch();
    
    public abstract String getName();

    /** This is the area of court-play (out-of-bounds line to out-of-bounds line) */
    public abstract Rectangle2D.Double getFieldOfPlayRectangle();    

    @Override
    public void renderGrid(Graphics2D g, RenderProperties properties) {
        // Darker gray lines are used when the background is filled.
        g.setColor((properties.fillColorBackground ? Color.darkGray : Color.gray));
        g.setStroke(gridLines);

        double xMax = getSubCourtRectangle().getMaxX();
        double yMax = getSubCourtRectangle().getMaxY();

        // Vertical lines step from getOriginX() by gridSpacing while below the sub-court's right
        // edge, each drawn from y 0 to yMax. With origin 0, spacing 5 and xMax 12, lines fall at x
        // 0, 5 and 10.
        for (double x = getOriginX(); x < xMax; x = x + gridSpacing) {
            line.setLine(x, 0, x, yMax);
            g.draw(line);
        }

        // Horizontal lines work the same way from getOriginY(), each spanning x 0 to xMax.
        for (double y = getOriginY(); y < yMax; y = y + gridSpacing) {
            line.setLine(0, y, xMax, y);
            g.draw(line);
        }

    }

}
