/*
 * Places a small filled flag at one point, turned by theta. Render moves the graphics to that
 * point, rotates, adds a quarter turn on a horizontal court, and fills the shared outline. Hit
 * tests, moves and the single handle all work from point and theta, and write and read keep theta,
 * x, y in that order.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p>the small flag to describe the route;</p>
 */
public class FlagStencil extends Stencil {
    /**
     * The shared outline for every flag, in local units, with the pole base at the origin and its
     * top at y = -4. It is built once in the static block.
     */
    public static final GeneralPath flag = new GeneralPath();

    static {
        flag.moveTo(0, 0);
        flag.lineTo(0, -4);
        flag.lineTo(2, -3);
        flag.lineTo(ConversionToFeet.in(2.0F), -3);
        flag.lineTo(ConversionToFeet.in(2.0F), 0);
        flag.lineTo(0, 0);
    }

    private FlagStencil() {
        this(0, 0, 0);
    }


    /**
     * constructor;
     *
     * @param x  stencil location x;
     * @param y  stencil location y;
     * @param th theta;
     */
    public FlagStencil(double x, double y, double th) {
        point.setLocation(x, y);
        theta = th;
    }

    public FlagStencil(double x, double y) {
        this(x, y, 0);
    }

    /**
     * Rotation in radians applied around point; neither move nor applyTransform changes it.
     */
    protected double theta;
    protected Point2D.Double point = new Point2D.Double();

    /**
     * copy to new one;
     *
     * @return new  copy;
     */
    public Stencil copy() {
        FlagStencil f = (FlagStencil) this.copyTypeOnly();
        f.point.x = this.point.x;
        f.point.y = this.point.y;
        f.theta = this.theta;
        return f;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FlagStencil)) return false;

        FlagStencil that = (FlagStencil) other;

        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(that.theta, theta) != 0) return false;
        if (!point.equals(that.point)) return false;

        return true;
    }

    /**
     * draw the graphic;
     *
     * @param g graphic2d;
     */
    public void render(Graphics2D g, RenderProperties renderProperties) {
        AffineTransform ax = g.getTransform();
        g.translate(point.getX(), point.getY());
        g.rotate(theta);
        try {
            // Any exception while reading the orientation, such as a null court, is swallowed, so
            // the flag is still drawn without the quarter turn.
            if (renderProperties.court.getOrientation() == Court.Orientation.Horizontal)
                g.rotate(Math.PI / 2);
        } catch (Exception e) {
            // do nothing
        }
        g.fill(flag);
        g.setTransform(ax);
    }

    /**
     * judge whether intersect the rect.
     *
     * @param r           the rect;
     * @param orientation court oriention;
     * @return result;
     */
    public boolean intersects(Rectangle2D r, Court.Orientation orientation) {
        // Tests the box rather than the filled outline, so a hit in the box's empty corner still
        // counts.
        return getBoundingRectangle(orientation).intersects(r);
    }

    /**
     * move the flag;
     *
     * @param deltaX    offset x;
     * @param deltaY    offset y;
     * @param autoRange boundRect;
     */
    public void move(double deltaX, double deltaY, Rectangle2D autoRange) {
        point.setLocation(autorangeX(point.getX() + deltaX, autoRange), autorangeY(point.getY() + deltaY, autoRange));
    }

    /**
     * get control Point;
     *
     * @param orientation the court orientation;
     * @return  a single control point;
     */
    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        // The handle sits 4 units out at the pole tip: with theta 0 it is at (x, y-4) when
        // vertical and (x+4, y) when horizontal, matching the extra quarter turn in render.
        if (orientation == Court.Orientation.Horizontal) {
            return new ControlPoint[]{
                new ControlPoint(this, point.getX() - (4 * Math.sin(theta - Math.PI / 2)),
                        point.getY() + (4 * Math.cos(theta - Math.PI / 2)), Color.yellow, true) {
                    // An empty move means dragging this handle changes nothing.
                    public void move(double x, double y, Rectangle2D autoRange) {
                    }
                }
            };
        } else {
            return new ControlPoint[]{
                new ControlPoint(this, point.getX() + (4 * Math.cos(theta - Math.PI / 2)),
                        point.getY() + (4 * Math.sin(theta - Math.PI / 2)), Color.yellow, true) {
                    public void move(double x, double y, Rectangle2D autoRange) {
                    }
                }
            };
        }
    }

    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        if (orientation == Court.Orientation.Horizontal) {
            // These boxes have a fixed size and ignore theta: 4 by 2 when horizontal, and 2 by 4
            // above point when vertical.
            return new Rectangle2D.Double(point.getX(), point.getY(), 4, 2);
        } else {
            return new Rectangle2D.Double(point.getX(), point.getY() - 4, 2, 4);
        }
    }

    public void applyTransform(AffineTransform trans) {
        Point2D.Double out = new Point2D.Double();
        trans.transform(point, out);
        // Replaces the field, so a point returned earlier by getStart or getEnd stops tracking the
        // flag; theta is not transformed.
        point = out;
    }


    public Point2D getStart() {
        // Returns the live point, shared with getEnd, so changing the result moves the flag.
        return point;
    }

    public Point2D getEnd() {
        return point;
    }

    public void write(DataOutputStream os) throws IOException {
        // Writes three doubles, 24 bytes, in the order that read expects.
        os.writeDouble(theta);
        os.writeDouble(point.getX());
        os.writeDouble(point.getY());
    }

    public void read(DataInputStream is, short version) throws IOException {
        theta = is.readDouble();
        point.setLocation(is.readDouble(), is.readDouble());
    }

    @Override
    public short getStencilCode() {
        return 109;
    }
}
