/*
 * Provides draggable handles that stencils hand out from getControlPoints. Each handle records its
 * owning stencil, a fixed position, and a colour, shape and size in screen pixels. render draws it
 * at a constant on-screen size and remembers the drawn shape, which intersects then uses for hit
 * testing. Dragging goes through the subclass's move, which receives an absolute target. Copying,
 * serialising, bounding boxes and type codes all throw, so handles cannot be copied or written.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p>
 * A handle attached to a <tt>Stencil</tt>, drawn as a small square or circle.
 * Subclasses define how moving the handle changes the associated stencil.
 * </p>
 */
public abstract class ControlPoint extends Stencil {
    protected static BasicStroke cpStroke = new BasicStroke(ConversionToFeet.in(1), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);

    private Stencil stencil;
    private double x;
    private double y;
    private Color color;
    private boolean circle;
    /**
     * Half the side or radius, in pixels. render divides it by the scale to get drawing units.
     */
    private double sizeInPixels;

    /**
     * Stays null until the first render, and intersects relies on it.
     */
    private RectangularShape lastRenderedRect;

    /**
     * Constructs a <code>ControlPoint</code> associated with a <code>Stencil</code>
     * at coordinates x, y within the current coordinate system.
     */
    public ControlPoint(Stencil stencil, double x, double y) {
        this(stencil, x, y, Color.green, false, 4);
    }
    
    public ControlPoint(Stencil stencil, double x, double y, Color color, boolean circle) {
        this(stencil, x, y, color, circle, 4);
    }

    public ControlPoint(Stencil stencil, double x, double y, Color color, boolean circle, double sizeInPixels) {
        this.stencil = stencil;
        this.x = x;
        this.y = y;
        this.color = color;
        this.circle = circle;
        this.sizeInPixels = sizeInPixels;
    }

    /**
     * Returns <code>false</code>; control points never compare equal.
     */
    public boolean equals(Object that) {
        return false;
    }

    /**
     * Draws the <code>ControlPoint</code> on the supplied <code>Graphics2D</code>.
     */
    public void render(Graphics2D g, RenderProperties properties) {
        // With the default 4 pixels at scale 10, realSize is 0.4 and the shape is 0.8 units
        // across. Handles therefore keep the same screen size at any zoom.
        double realSize = sizeInPixels/properties.scale;
        if (circle)
            lastRenderedRect = new Ellipse2D.Double(x-realSize, y-realSize, 2*realSize, 2*realSize);
        else
            lastRenderedRect = new Rectangle2D.Double(x-realSize, y-realSize, 2*realSize, 2*realSize);
        // Fills in the handle colour, then outlines in black with cpStroke. g is left holding
        // black paint and this stroke.
        g.setPaint(color);
        g.fill(lastRenderedRect);
        g.setPaint(Color.black);
        g.setStroke(cpStroke);
        g.draw(lastRenderedRect);
    }

    public void setTemporaryTranslation(double x, double y) {
        // Passes the absolute position (this.x+x, this.y+y) to the subclass's move with a null
        // court rectangle. This handle's own x and y are not updated.
        move(this.x+x, this.y+y, null);
    }

    public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
        try {
            return lastRenderedRect.intersects(rect);
        } catch (NullPointerException e) {
            // not rendered yet, so there is no rect to compare against.
            return false;
        }
    }

    /**
     * One shared zero-length array, since a handle has no handles of its own.
     */
    private static final ControlPoint[] emptyArray = new ControlPoint[0];

    /**
     * Returns an empty <code>ControlPoint[]</code> array.
     */
    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        return emptyArray;
    }

    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        // Throws, as copy, write, read and getStencilCode below also do. Callers must not treat a
        // ControlPoint as an ordinary stencil for these operations.
        throw new UnsupportedOperationException();
    }

    public Stencil getStencil() {
        return stencil;
    }

    public Stencil copy() {
        throw new UnsupportedOperationException();
    }

    /**
     * Does nothing, so x and y stay as constructed.
     */
    public void applyTransform(AffineTransform transform) {

    }

    public Point2D getStart() {
        // Returns a new point on each call, unlike the stencils above, which return their live
        // point.
        return new Point2D.Double(x, y);
    }

    public Point2D getEnd() {
        return new Point2D.Double(x, y);
    }

    public void write(DataOutputStream output) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void read(DataInputStream input, short code) throws IOException {
        throw new UnsupportedOperationException();
    }

    public short getStencilCode() {
        throw new UnsupportedOperationException();
    }

    public Color getColor() {
        return color;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public Stencil setColor(Color color) {
        this.color = color;
        return this;
    }

    public boolean isCircle() {
        return circle;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public double getSizeInPixels() {
        return sizeInPixels;
    }

    public void setSizeInPixels(double sizeInPixels) {
        this.sizeInPixels = sizeInPixels;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

}
