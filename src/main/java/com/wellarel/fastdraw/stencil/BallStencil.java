/*
 * Draws a ball as one filled circle centred on a stored point and rotated by theta. It can be
 * moved, transformed, and written to or read from a binary stream. Rendering translates and
 * rotates the graphics context, fills the shared shape array in the caller's current paint, then
 * restores the earlier transform. The handle from getControlPoints only marks the angle, because
 * its move does nothing. write and read must keep the same field order: theta, then x, then y.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BallStencil extends Stencil {
    /**
     * Built once and shared by every instance. Its coordinates are relative to the ball's centre,
     * so render supplies the position and angle through the transform.
     */
    private static Shape[] shapes;

    static {
        shapes = new Shape[] {
            new Ellipse2D.Double(-ConversionToFeet.in(6.0F), -ConversionToFeet.in(6.0F), ConversionToFeet.in(12.0F), ConversionToFeet.in(12.0F))
        };
    }

    /**
     * applyTransform replaces this object rather than changing it, so a reference taken earlier
     * from getStart stops following the ball after a transform.
     */
    protected Point2D.Double point = new Point2D.Double();
    protected double theta;

    private BallStencil() {
        this(0, 0, 0);
    }

    public BallStencil(Point2D point) {
        this(point.getX(), point.getY(), 0);
    }

    public BallStencil(double x, double y) {
        this(x, y, 0);
    }

    public BallStencil(double x, double y, double theta) {
        point.setLocation(x, y);
        this.theta = theta;
    }

    /**
     * Fills the instance from copyTypeOnly field by field, writing into its own point so the copy
     * does not share this Point2D.
     */
    public Stencil copy() {
        BallStencil ball = (BallStencil) copyTypeOnly();
        ball.point.x = point.x;
        ball.point.y = point.y;
        ball.theta = theta;
        return ball;
    }

    public boolean equals(Object that) {
        if (this==that) 
            return true;
        if (!(that instanceof BallStencil)) 
            return false;
        BallStencil thatStencil = (BallStencil) that;
        // Unlike ==, Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
        if (Double.compare(thatStencil.theta, theta)!=0)
            return false;
        if (!point.equals(thatStencil.point))
            return false;
        return true;
    }

    public void render(Graphics2D g, RenderProperties properties) {
        AffineTransform baseTransform = g.getTransform();
        g.translate(point.getX(), point.getY());
        g.rotate(theta);
        for (Shape shape: shapes)
            g.fill(shape);
        g.setTransform(baseTransform);
    }

    public boolean intersects(Rectangle2D rectangle, Court.Orientation orientation) {
        return getBoundingRectangle(orientation).intersects(rectangle);
    }

    public void move(double x, double y, Rectangle2D courtRect) {
        this.point.setLocation(autorangeX(point.getX()+x, courtRect), autorangeY(point.getY()+y, courtRect));
    }

    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        // The handle sits 1.5 units from the centre. At theta 0 it is at (x+1.5, y) for Horizontal
        // and at (x, y-1.5) otherwise, a quarter turn apart.
        if (orientation==Court.Orientation.Horizontal)
            return new ControlPoint[] {new ControlPoint(this, point.getX()-1.5*Math.sin(theta-Math.PI/2), point.getY()+1.5*Math.cos(theta-Math.PI/2), Color.yellow, true) {
                public void move(double x, double y, Rectangle2D courtRect) {
                    // DISABLED
                }
            }};
        else
            return new ControlPoint[] {new ControlPoint(this, point.getX()+1.5*Math.cos(theta-Math.PI/2), point.getY()+1.5*Math.sin(theta-Math.PI/2), Color.yellow, true) {
                public void move(double x, double y, Rectangle2D courtRect) {
                    // DISABLED
                }
            }};
    }

    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        // A fixed 2 by 2 box centred on the point, whatever the angle or orientation.
        return new Rectangle2D.Double(point.getX()-1, point.getY()-1, 2, 2);
    }

    public void applyTransform(AffineTransform transform) {
        Point2D.Double newpoint = new Point2D.Double();
        transform.transform(point, newpoint);
        point = newpoint;
    }

    public Point2D getStart() {
        return point;
    }

    public Point2D getEnd() {
        return point;
    }

    public void write(DataOutputStream output) throws IOException {
        output.writeDouble(theta);
        output.writeDouble(point.getX());
        output.writeDouble(point.getY());
    }

    /**
     * The code argument is not used. Fields are read in the same order write produced them.
     */
    public void read(DataInputStream input, short code) throws IOException {
        this.theta = input.readDouble();
        point.setLocation(input.readDouble(), input.readDouble());
    }

    public short getStencilCode() {
        return 107;
    }
}
