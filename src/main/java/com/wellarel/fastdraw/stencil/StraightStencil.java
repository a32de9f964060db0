/*
 * Represents a route drawn as one straight segment from a start point to an end point, optionally
 * finished by a cap shape at the end. The static factory picks a concrete subclass by route type,
 * and each subclass supplies its stroke and cap through the constructor. All geometry lives in the
 * single line field, which render, hit testing, dragging, transforms and stream I/O read or
 * rewrite in place. read must consume the four coordinates in the same order that write emits
 * them.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.Geometry;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

abstract public class StraightStencil extends RouteStencil
{
    /**
     * Start is (x1, y1) and end is (x2, y2); the methods rewrite this one object rather than
     * replacing it.
     */
    protected Line2D.Double line = new Line2D.Double();

    /**
     * Maps each route type to its straight subclass. A type with no case trips the assertion when
     * assertions are enabled, and otherwise yields null.
     */
    public static StraightStencil create(RouteType type, double x1, double y1, double x2, double y2) {
        switch (type)
        {
            case CUT:
                return new StraightCutStencil(x1,y1,x2,y2);
            case PASS:
                return new StraightPassStencil(x1,y1,x2,y2);
            case SCREEN:
                return new StraightScreenStencil(x1,y1,x2,y2);
            case DRIBBLE:
                return new StraightDribbleStencil(x1,y1,x2,y2);
            default:
                assert false; /* programmer error */
                return null;
        }
    }

    protected StraightStencil(double x1, double y1, double x2, double y2, Stroke stroke, Shape cap)
    {
        super(stroke, cap);
        line.setLine(x1,y1,x2,y2);
    }


    /**
     * copyTypeOnly supplies a fresh instance of the same subclass. The coordinates are copied by
     * value, while stroke and cap are shared references.
     */
    public Stencil copy()
    {
        StraightStencil copy = (StraightStencil) copyTypeOnly();
        copy.line.x1 = line.x1;
        copy.line.y1 = line.y1;
        copy.line.x2 = line.x2;
        copy.line.y2 = line.y2;
        copy.stroke = stroke;
        copy.cap = cap;
        return copy;
    }


    /**
     * Only the segment endpoints are compared, through Geometry.isEqual; stroke and cap take no
     * part.
     */
    public boolean equals(Object o)
    {
        // self check
        if (this == o)
            return true;
        // null check
        if (!(o instanceof StraightStencil))
            return false;
        StraightStencil that = (StraightStencil) o;
        if (!Geometry.isEqual(line, that.line)) return false;
        return true;
    }


    public void render(Graphics2D g, RenderProperties renderProperties)
    {
        if(stroke != null)
            g.setStroke(stroke);

        g.draw(line);

        // The cap is drawn only when one is set and getHead() returns 0.
        if(cap != null
           && getHead() == 0)
        {
            // The angle points from the end back toward the start, turned a quarter turn. For a
            // segment from (0,0) to (10,0), atan2(0, -10) is PI, giving 3PI/2.
            double angle = Math.PI/2 + Math.atan2(line.getY1() - line.getY2(),
                                                  line.getX1() - line.getX2());

            g.setStroke(defaultStroke);
            // The saved transform is restored after the cap, so the translation to the end point
            // and the rotation do not carry into later drawing on the same Graphics2D.
            AffineTransform saved_transform = g.getTransform();
            g.translate(line.getX2(), line.getY2());
            g.rotate(angle);

            // A Line2D encloses no area, so filling it would paint nothing; it is stroked instead.
            if(cap instanceof Line2D)
                g.draw(cap);
            else
                g.fill(cap);

            g.setTransform(saved_transform);
        }
    }


    public boolean intersects(Rectangle2D rect, Court.Orientation orientation)
    {
        return line.intersects(rect);
    }


    public void move(double x, double y, Rectangle2D bounds)
    {
        // Both endpoints shift by (x, y), and each resulting coordinate is passed through
        // autorangeX or autorangeY against bounds.
        line.setLine(autorangeX(line.getX1() + x, bounds),
                     autorangeY(line.getY1() + y, bounds),
                     autorangeX(line.getX2() + x, bounds),
                     autorangeY(line.getY2() + y, bounds));
    }


    /**
     * Returns two handles, one per endpoint. Each handle's move takes its arguments as the new
     * absolute position of that endpoint and leaves the other endpoint fixed.
     */
    public ControlPoint[] getControlPoints(Court.Orientation orientation)
    {
        return new ControlPoint[]
            {
                new ControlPoint(this, line.getX1(), line.getY1())
                {
                    public void move(double dx, double dy, Rectangle2D bounds)
                    {
                        line.setLine(dx, dy, line.getX2(), line.getY2());
                    }
                },
                new ControlPoint(this, line.getX2(), line.getY2())
                {
                    public void move(double dx, double dy, Rectangle2D bounds)
                    {
                        line.setLine(line.getX1(), line.getY1(), dx, dy);
                    }
                },
            };
    }


    /**
     * A vertical or horizontal segment gives a side of zero size, which is widened by 0.1. For
     * (1,2)-(1,5) the width becomes 0.1 and the height stays 3.
     */
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation)
    {
        Rectangle2D r = new Rectangle2D.Double(line.getX1(), line.getY1(),
                                               0, 0);
        r.add(line.getX2(), line.getY2());
        if(r.getWidth() == 0.0)
            r.add(line.getX1() + 0.1, line.getY1());

        if (r.getHeight() == 0.0)
            r.add(line.getX1(), line.getY1() + 0.1);
        return r;
    }


    /**
     * Both endpoints are mapped into new points, and the line is reset from them.
     */
    public void applyTransform(AffineTransform transform)
    {
        Point2D p1, p2, pt1, pt2;

        p1 = new Point2D.Double(line.getX1(), line.getY1());
        pt1 = new Point2D.Double();
        p2 = new Point2D.Double(line.getX2(), line.getY2());
        pt2 = new Point2D.Double();

        transform.transform(p1, pt1);
        transform.transform(p2, pt2);

        line.setLine(pt1, pt2);
    }
    

    /**
     * Line2D.getP1 returns a new point, so changing the result does not move the segment; the same
     * holds for getEnd.
     */
    public Point2D getStart()
    {
        return line.getP1();
    }
    

    public Point2D getEnd()
    {
        return line.getP2();
    }
    

    /**
     * Derived through Geometry.offsetPoint from the end point, the start point and the negated
     * head offset.
     */
    public Point2D getTrueEnd() {
        return Geometry.offsetPoint(line.getP2(), -getHeadOffset(), line.getP1());
    }
    

    public void setStart(Point2D p)
    {
        line.setLine(p, line.getP2());
    }
    

    public void setEnd(Point2D p)
    {
        line.setLine(line.getP1(), p);
    }


    /**
     * Writes four doubles in the order x1, y1, x2, y2.
     */
    public void write(DataOutputStream out)
        throws IOException
    {
        out.writeDouble(line.x1);
        out.writeDouble(line.y1);
        out.writeDouble(line.x2);
        out.writeDouble(line.y2);
    }


    /**
     * The version argument is not consulted.
     */
    public void read(DataInputStream in, short version)
        throws IOException
    {
        line.setLine(in.readDouble(), in.readDouble(),
                     in.readDouble(), in.readDouble());
    }

} /* StraightStencil */
