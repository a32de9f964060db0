/*
 * Places a vector graphic, taken from SVG.list, at a single point on the court, with an angle
 * stored alongside it. Rendering scales the graphic by the court's position scale and turns it a
 * quarter turn on horizontal courts. Hit-testing and selection use a fixed 8 by 6 box around the
 * point whose long side follows the orientation. The stencil is serialized as x, y, the graphic's
 * ordinal and theta, in that order, and it counts as a ball only when its graphic is SVG.BALL.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.stencil.svg.SVG;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SVGStencil extends Stencil implements PlayerStencil {

    /**
     * The start, the end and getPoint all return this same object, and move and setPoint change it
     * in place, so callers see later changes. applyTransform replaces the object, and references
     * taken before that stop following the stencil.
     */
    protected Point2D.Double point = new Point2D.Double();
    protected double theta;
    protected SVG svg;


    /**
     * Starts at the origin with the graphic at index 0 and no angle.
     */
    private SVGStencil() {
        this(0, 0, 0, 0);
    }


    /**
     * Constructor for the SVG at index 0 with no rotation.
     */
    public SVGStencil(double x, double y) {
        this(x, y, 0, 0);
    }


    /**
     * Constructor for SVG with no rotation.
     */
    public SVGStencil(double x, double y, int svgCode) {
        this(x, y, svgCode, 0);
    }


    /**
     * Constructor.
     */
    public SVGStencil(double x, double y, int svgCode, double theta) {
        this.point.setLocation(x, y);
        this.theta = theta;
        // read resolves the stored ordinal through this same SVG.list lookup.
        this.svg = SVG.list.get(svgCode);
    }


    @Override
    public Stencil copy() {
        SVGStencil stencil = (SVGStencil) copyTypeOnly();
        // The coordinates are copied into the copy's own point rather than sharing this one; the
        // graphic is shared by reference.
        stencil.point.x = this.point.x;
        stencil.point.y = this.point.y;
        stencil.theta = this.theta;
        stencil.svg = this.svg;
        return stencil;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SVGStencil)) {
            return false;
        }

        SVGStencil that = (SVGStencil) obj;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0. The point
        // is compared by value and the graphic by identity.
        if (Double.compare(that.theta, theta) != 0) {
            return false;
        }
        if (!point.equals(that.point)) {
            return false;
        }
        return svg == that.svg;
    }


    @Override
    public void render(Graphics2D graphics, RenderProperties props) {
        AffineTransform transform = graphics.getTransform();
        graphics.translate(point.getX(), point.getY());
        // With no court, the graphic is drawn at unit scale and without rotation.
        if (props.court != null) {
            graphics.scale(props.court.getPositionScale(), props.court.getPositionScale());
            if (props.court.getOrientation() == Court.Orientation.Horizontal) {
                graphics.rotate(Math.PI / 2);
            }
        }
        svg.paint(graphics, getColor());
        graphics.setTransform(transform);
    }


    @Override
    public boolean intersects(Rectangle2D rectangle, Court.Orientation orientation) {
        // The hit test uses only the bounding box, not the graphic's outline.
        return this.getBoundingRectangle(orientation).intersects(rectangle);
    }


    @Override
    public void move(double dx, double dy, Rectangle2D bounds) {
        // Each new coordinate goes through autorangeX or autorangeY with the given bounds before
        // it is stored.
        double x = autorangeX(point.getX() + dx, bounds);
        double y = autorangeY(point.getY() + dy, bounds);
        point.setLocation(x, y);
    }


    @Override
    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        ControlPoint[] points;

        // A single green handle sits 3 units from the point: along +x on horizontal courts and
        // along −y on vertical ones. Its move does nothing, so dragging it leaves the stencil in
        // place.
        if (orientation == Court.Orientation.Horizontal) {
            points = new ControlPoint[] {new ControlPoint(this, point.getX() + 3, point.getY(), Color.green, true) {
                                             @Override
                                             public void move(double dx, double dy, Rectangle2D bounds) {
                                             }
                                         }
            };
        } else {
            points = new ControlPoint[] {new ControlPoint(this, point.getX(), point.getY() - 3, Color.green, true) {
                                             @Override
                                             public void move(double dx, double dy, Rectangle2D bounds) {
                                             }
                                         }
            };
        }

        return points;
    }


    @Override
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        // For example, a point at (10,10) gives (6,7) with size 8×6 on a horizontal court, and
        // (7,6) with size 6×8 on a vertical one.
        if (orientation == Court.Orientation.Horizontal) {
            return new Rectangle2D.Double(point.getX() - 4, point.getY() - 3, 8, 6);
        }
        return new Rectangle2D.Double(point.getX() - 3, point.getY() - 4, 6, 8);
    }


    @Override
    public void applyTransform(AffineTransform transform) {
        Point2D.Double p = new Point2D.Double();
        transform.transform(this.point, p);
        this.point = p;
    }


    @Override
    public Point2D getStart() {
        return point;
    }


    @Override
    public Point2D getEnd() {
        return point;
    }


    @Override
    public void write(DataOutputStream dos) throws IOException {
        // read takes the values back in exactly this order: x, y, ordinal, theta.
        dos.writeDouble(point.getX());
        dos.writeDouble(point.getY());
        dos.writeInt(svg.ordinal());
        dos.writeDouble(theta);
    }


    @Override
    public void read(DataInputStream dis, short stencilCode) throws IOException {
        // Java evaluates the arguments from left to right, so the first double becomes x.
        point.setLocation(dis.readDouble(), dis.readDouble());
        svg = SVG.list.get(dis.readInt());
        theta = dis.readDouble();
    }


    @Override
    public short getStencilCode() {
        return 317;
    }


    @Override
    public void mirrorLeftRight(double location, Court.Orientation orientation) {
        super.mirrorLeftRight(location, orientation);
        // A horizontal court draws the graphic turned a quarter turn, so a left-right mirror on
        // screen is a top-bottom flip of the graphic; the next method swaps them the same way.
        if (orientation == Court.Orientation.Vertical) {
            svg = svg.getLeftRightFlip();
        } else {
            svg = svg.getTopBottomFlip();
        }
    }


    @Override
    public void mirrorTopBottom(double location, Court.Orientation orientation) {
        super.mirrorTopBottom(location, orientation);
        if (orientation == Court.Orientation.Vertical) {
            svg = svg.getTopBottomFlip();
        } else {
            svg = svg.getLeftRightFlip();
        }
    }

    // ---- Ball things ----

    public boolean isBall() {
        // The ball test and the two player tests look only at whether the graphic is SVG.BALL, so
        // no stencil of this class ever counts as a player with the ball.
        return svg == SVG.BALL;
    }

    @Override
    public boolean isPlayer() {
        return svg != SVG.BALL;
    }


    @Override
    public boolean isPlayerWithoutBall()
    {
        return svg != SVG.BALL;
    }

    @Override
    public boolean isPlayerWithBall()
    {
        return false;
    }



    // ---- PARMS ----

    public Point2D.Double getPoint()
    {
        return point;
    }

    public void setPoint(Point2D p) {
        // Only the coordinates are copied; p itself is not kept.
        point.setLocation(p);
    }


    public void setPoint(double x, double y) {
        point.setLocation(x, y);
    }


    public double getTheta() {
        return theta;
    }


    public void setTheta(double theta) {
        this.theta = theta;
    }


    public Point2D.Double getBallOffset() {
        // The offset comes from the current graphic, so it follows any flip applied by the mirror
        // methods.
        return svg.getBallOffset();
    }

    public double getDiameter() {
        return 0;
    }
}
