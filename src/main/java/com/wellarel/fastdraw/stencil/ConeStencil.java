/*
 * Draws an outlined shape: a small ellipse at the top, two sides, and an arc base. It is placed at
 * a point and rotated by theta, with an extra quarter turn when the court is horizontal. It
 * follows the ball's pattern: a static shape list drawn through a translated and rotated transform
 * that is restored afterwards, a handle whose move does nothing, and a binary form of theta, x, y.
 * Its bounding box swaps axes with the orientation to follow the quarter turn.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ConeStencil extends Stencil {
    /**
     * Shared by every cone. render installs it on g and does not put the previous stroke back.
     */
    protected static BasicStroke coneStroke = new BasicStroke(ConversionToFeet.in(2), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
    private static Shape[] shapes;

    static {
        // Shapes are relative to the base point at the origin. The ellipse spans y from -3 to
        // -3+in(4), so its middle is at -3+in(2). The two side lines end there at x = ±in(4) and
        // start at (±1, 0), the ends of the open lower half-arc of a 2 by 1 ellipse.
        shapes = new Shape[] {
            new Ellipse2D.Double(-ConversionToFeet.in(4.0F), -3, ConversionToFeet.in(8.0F), ConversionToFeet.in(4.0F)),
            new Arc2D.Double(-1, -0.5, 2, 1, 180, 180, Arc2D.OPEN),
            new Line2D.Double(-1, 0, -ConversionToFeet.in(4.0F), -3+ConversionToFeet.in(2.0F)),
            new Line2D.Double(1, 0, ConversionToFeet.in(4.0F), -3+ConversionToFeet.in(2.0F)),
        };
    }

    protected Point2D.Double point = new Point2D.Double();
    protected double theta;

    private ConeStencil() {
        this(0, 0, 0);
    }

    public ConeStencil(double x, double y) {
        this(x, y, 0);
    }

    public ConeStencil(double x, double y, double theta) {
        point.setLocation(x, y);
        this.theta = theta;
    }

    public Stencil copy() {
        ConeStencil cone = (ConeStencil) copyTypeOnly();
        cone.point.x = point.x;
        cone.point.y = point.y;
        cone.theta = theta;
        return cone;
    }

    public boolean equals(Object that) {
        if (this==that) 
            return true;
        if (!(that instanceof ConeStencil)) 
            return false;
        ConeStencil thatStencil = (ConeStencil) that;
        if (Double.compare(thatStencil.theta, theta)!=0)
            return false;
        if (!point.equals(thatStencil.point))
            return false;
        return true;
    }

    public void render(Graphics2D g, RenderProperties properties) {
        g.setStroke(coneStroke);
        AffineTransform baseTransform = g.getTransform();
        g.translate(point.getX(), point.getY());
        g.rotate(theta);
        try {
            // Adds a quarter turn on top of theta for horizontal courts. If the court or its
            // orientation cannot be read, the exception is swallowed and the cone is drawn without
            // the turn.
            if (properties.court.getOrientation()==Court.Orientation.Horizontal)
                g.rotate(Math.PI/2.0D);
        } catch (Exception e) {
            // orientation unavailable; draw without the extra rotation.
        }
        for (Shape shape: shapes)
            g.draw(shape);
        g.setTransform(baseTransform);
    }

    public boolean intersects(Rectangle2D rectangle, Court.Orientation orientation) {
        return getBoundingRectangle(orientation).intersects(rectangle);
    }

    public void move(double x, double y, Rectangle2D courtRect) {
        this.point.setLocation(autorangeX(point.getX()+x, courtRect), autorangeY(point.getY()+y, courtRect));
    }

    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        // The handle sits 3 units from the base. At theta 0 it is at (x+3, y) for Horizontal and
        // at (x, y-3) otherwise.
        if (orientation==Court.Orientation.Horizontal)
            return new ControlPoint[] {new ControlPoint(this, point.getX()-3*Math.sin(theta-Math.PI/2), point.getY()+3*Math.cos(theta-Math.PI/2), Color.yellow, true) {
                public void move(double x, double y, Rectangle2D courtRect) {
                    // DISABLED
                }
            }};
        else
            return new ControlPoint[] {new ControlPoint(this, point.getX()+3*Math.cos(theta-Math.PI/2), point.getY()+3*Math.sin(theta-Math.PI/2), Color.yellow, true) {
                public void move(double x, double y, Rectangle2D courtRect) {
                    // DISABLED
                }
            }};
    }

    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        // Both boxes ignore theta. Vertically the shapes reach from y-3 at the top ellipse to
        // y+0.5 at the bottom of the arc. A quarter turn maps (x, y) to (-y, x), so the horizontal
        // box runs from x-0.5 to x+3 and from y-1 to y+1.
        if (orientation==Court.Orientation.Horizontal)
            return new Rectangle2D.Double(point.getX()-0.5, point.getY()-1, 3.5, 2);
        return new Rectangle2D.Double(point.getX()-1, point.getY()-3, 2, 3.5);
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
     * The code argument is unused. Fields are read in the order write produced them: theta, x, y.
     */
    public void read(DataInputStream input, short code) throws IOException {
        this.theta = input.readDouble();
        point.setLocation(input.readDouble(), input.readDouble());
    }

    public short getStencilCode() {
        return 108;
    }
}
