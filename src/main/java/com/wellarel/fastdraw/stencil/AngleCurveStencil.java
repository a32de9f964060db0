/*
 * Draws a route made of a straight segment followed by a quadratic curve that starts where the
 * segment ends; subclasses choose the stroke and the end cap. The join point is held twice, as the
 * line's end and the curve's start, and the constructor, move, applyTransform, the join control
 * point and read set both copies from the same values. The curve is edited through a handle on its
 * midpoint rather than its control point, and move, getControlPoints and getBoundingRectangle
 * convert between the two. write stores only eight doubles and read rebuilds the curve start from
 * the line end.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.Geometry;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class AngleCurveStencil extends RouteStencil
{
    /**
     * Runs from the route start to the join point.
     */
    private Line2D.Double line;
    /**
     * Runs from the join point, bending toward the control point, to the route end.
     */
    private QuadCurve2D.Double curve;

    public AngleCurveStencil(double x1, double y1, double x2, double y2, double eX, double eY,
                             double x3, double y3, Stroke s, Shape c)
    {
        super(s, c);
        line = new Line2D.Double();
        line.setLine(x1,y1,x2,y2);
        curve = new QuadCurve2D.Double();
        // The curve starts at (x2, y2), the line's end, so the two pieces meet.
        curve.setCurve(x2,y2,eX,eY,x3,y3);
    }

    public Stencil copy()
    {
        // copyTypeOnly supplies a new instance of the same stencil; every coordinate, the stroke
        // and the cap are then assigned to it field by field.
        AngleCurveStencil c = (AngleCurveStencil) copyTypeOnly();
        c.line.x1 = this.line.x1;
        c.line.y1 = this.line.y1;
        c.line.x2 = this.line.x2;
        c.line.y2 = this.line.y2;
        c.curve.x1 = this.curve.x1;
        c.curve.y1 = this.curve.y1;
        c.curve.ctrlx = this.curve.ctrlx;
        c.curve.ctrly = this.curve.ctrly;
        c.curve.x2 = this.curve.x2;
        c.curve.y2 = this.curve.y2;
        c.stroke = this.stroke;
        c.cap = this.cap;
        return c;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof AngleCurveStencil)) return false;
        AngleCurveStencil s = (AngleCurveStencil) o;
        // Only the line and curve geometry are compared; stroke and cap take no part.
        if (!Geometry.isEqual(this.line, s.line)) return false;
        if (!Geometry.isEqual(this.curve, s.curve)) return false;
        return true;
    }

    public void render(Graphics2D g, RenderProperties rp)
    {
        if (stroke != null) g.setStroke(stroke);
        g.draw(line);
        g.draw(curve);
        // p aims the cap along the vector from the end toward the control point, plus a quarter
        // turn; e.g. end (10,0) and control (0,0) give atan2(0,-10)=π, so p=3π/2.
        if (cap != null && getHead() == 0)
        {
            double p = (Math.PI/2.0) + Math.atan2(curve.getCtrlY() - curve.getY2(), curve.getCtrlX() - curve.getX2());
            // The cap is always drawn with defaultStroke, whatever stroke the route itself used.
            g.setStroke(defaultStroke);
            AffineTransform old = g.getTransform();
            g.translate(curve.getX2(), curve.getY2());
            g.rotate(p);
            // Line2D caps are stroked, other cap shapes are filled.
            if (cap instanceof Line2D)
                g.draw(cap);
            else
                g.fill(cap);
            // Restoring the saved transform keeps later drawing on this Graphics2D from being
            // shifted and rotated.
            g.setTransform(old);
        }
    }

    public boolean intersects(Rectangle2D r, Court.Orientation o)
    {
        // Flattening with a tolerance of 0.5 turns the curve into straight pieces, so only MOVETO
        // and LINETO segments arise; each piece is tested against r, then the straight segment is;
        // the orientation argument is not used.
        PathIterator iter = curve.getPathIterator(null, 0.5);
        double [] coords = new double[6];
        double lastX = 0;
        double lastY = 0;
        double spare = 0;
        while (!iter.isDone())
        {
            int type = iter.currentSegment(coords);
            switch(type)
            {
                case PathIterator.SEG_MOVETO:
                    lastX = coords[0];
                    lastY = coords[1];
                    break;

                case PathIterator.SEG_LINETO:
                    if (r.intersectsLine(lastX, lastY, coords[0], coords[1])) return true;
                    lastX = coords[0];
                    lastY = coords[1];
                    break;

                default:
                    assert false;
            }
            iter.next();
        }

        return line.intersects(r);
    }

    public void move(double dx, double dy, Rectangle2D pitch)
    {
        line.setLine(autorangeX(line.getX1() + dx, pitch), 
                autorangeY(line.getY1() + dy, pitch),
                autorangeX(line.getX2() + dx, pitch),
                autorangeY(line.getY2() + dy, pitch));

        // (dax, day) is the handle point: half the control point plus half the endpoint midpoint,
        // which is the curve's point at t=0.5.
        double dax = (curve.getCtrlX() + (curve.getX1() + curve.getX2())/2)/2;
        double day = (curve.getCtrlY() + (curve.getY1() + curve.getY2())/2)/2;

        // The handle, not the control point, is clamped to the pitch, and the control point is
        // solved back from it; e.g. x1=0, x2=8, ctrl=4, dx=2 unclamped gives dax=4, nax=6,
        // newcurvex=12-4-2=6, the old control moved by 2.
        double nax = autorangeX(dax + dx, pitch);
        double nay = autorangeY(day + dy, pitch);

        double newcurvex = 2*nax - (curve.getX1() + curve.getX2())/2 - dx;
        double newcurvey = 2*nay - (curve.getY1() + curve.getY2())/2 - dy;

        curve.setCurve(autorangeX(curve.getX1() + dx, pitch),
                autorangeY(curve.getY1() + dy, pitch),
                newcurvex,
                newcurvey,
                autorangeX(curve.getX2() + dx, pitch),
                autorangeY(curve.getY2() + dy, pitch));

    }

    public ControlPoint [] getControlPoints(Court.Orientation o)
    {
        // Four handles: route start, join point, route end, and a yellow handle on the curve's
        // midpoint; none of their move methods use the pitch argument.
        return new ControlPoint [] 
        { 
            new ControlPoint(this, line.getX1(), line.getY1())
            {
                public void move(double x, double y, Rectangle2D pitch)
                {
                    line.setLine(x,y,line.getX2(),line.getY2());                    
                }               
            },

            new ControlPoint(this, curve.getX1(), curve.getY1())
            {
                public void move(double x, double y, Rectangle2D pitch)
                {
                    // Both copies of the join point move together, so line and curve stay
                    // connected.
                    line.setLine(line.getX1(),line.getY1(),x,y);
                    curve.setCurve(x, y, curve.getCtrlX(), curve.getCtrlY(), curve.getX2(), curve.getY2());
                }
                              
            },

            new ControlPoint(this, curve.getX2(), curve.getY2())
            {
                public void move(double x, double y, Rectangle2D pitch)
                {
                    curve.setCurve(curve.getX1(), curve.getY1(), curve.getCtrlX(), curve.getCtrlY(), x,y);
                }                
               
            },

            new ControlPoint(this, (curve.getCtrlX() + (curve.getX1() + curve.getX2())/2)/2, 
                (curve.getCtrlY() + (curve.getY1() + curve.getY2())/2)/2, Color.yellow, true)
            {
                public void move(double x, double y, Rectangle2D pitch)
                {
                    // Inverse of the handle formula, control = 2 × handle − endpoint midpoint;
                    // e.g. endpoints at x 0 and 8 with the handle dragged to x 6 put the control
                    // at x 8.
                    curve.setCurve(curve.getX1(), curve.getY1(),
                        2*x - (curve.getX1() + curve.getX2())/2,
                        2*y - (curve.getY1() + curve.getY2())/2,
                        curve.getX2(), curve.getY2());
                }                
               
            }
        };
    }

    public Rectangle2D getBoundingRectangle(Court.Orientation o)
    {
        // The box covers the curve ends, the midpoint handle and the line start; the join is
        // already included as the curve start, and the true control point is left out.
        Rectangle2D.Double r = new Rectangle2D.Double(curve.getX1(), curve.getY1(),0,0);
        r.add(curve.getX2(), curve.getY2());
        r.add((curve.getCtrlX() + (curve.getX1() + curve.getX2())/2)/2, 
            (curve.getCtrlY() + (curve.getY1() + curve.getY2())/2)/2);
        r.add(line.getX1(), line.getY1());
        // A zero width or height is widened by 0.1, so a straight horizontal or vertical route
        // still gets a box with area.
        if (r.getWidth() == 0) r.add(line.getX1() + 0.1, line.getY1());
        if (r.getHeight() == 0) r.add(line.getX1(), line.getY1() + 0.1);
        return r;
    }

    public void applyTransform(AffineTransform t)
    {
        // Each stored point is mapped through t; mapping the curve's control point along with its
        // ends is enough, because an affine map of a quadratic curve is the curve of the mapped
        // points.
        java.awt.geom.Point2D.Double p1 = new java.awt.geom.Point2D.Double(line.getX1(), line.getY1());
        java.awt.geom.Point2D.Double p1Trans = new java.awt.geom.Point2D.Double();
        java.awt.geom.Point2D.Double p2 = new java.awt.geom.Point2D.Double(line.getX2(), line.getY2());
        java.awt.geom.Point2D.Double p2Trans = new java.awt.geom.Point2D.Double();
        t.transform(p1,p1Trans);
        t.transform(p2,p2Trans);
        line.setLine(p1Trans,p2Trans);

        java.awt.geom.Point2D.Double cp1 = new java.awt.geom.Point2D.Double(curve.getX1(), curve.getY1());
        java.awt.geom.Point2D.Double cp1Trans = new java.awt.geom.Point2D.Double();
        java.awt.geom.Point2D.Double cpC = new java.awt.geom.Point2D.Double(curve.getCtrlX(), curve.getCtrlY());
        java.awt.geom.Point2D.Double cpCTrans = new java.awt.geom.Point2D.Double();
        java.awt.geom.Point2D.Double cp2 = new java.awt.geom.Point2D.Double(curve.getX2(), curve.getY2());
        java.awt.geom.Point2D.Double cp2Trans = new java.awt.geom.Point2D.Double();

        t.transform(cp1,cp1Trans);
        t.transform(cpC,cpCTrans);
        t.transform(cp2,cp2Trans);

        curve.setCurve(cp1Trans, cpCTrans, cp2Trans);
    }

    public Point2D getStart()
    {
        return line.getP1();
    }

    public Point2D getEnd()
    {
        return curve.getP2();
    }
    
    public Point2D getTrueEnd()
    {
        // Computed by Geometry.offsetPoint from the curve end, the negated head offset and the
        // control point, so it depends on the curve's final direction.
        return Geometry.offsetPoint(curve.getP2(), -getHeadOffset(), curve.getCtrlPt());
    }

    public void setEnd(Point2D p)
    {
        // Only the route end changes; the curve start and control point stay put, so the join is
        // untouched.
        curve.setCurve(curve.getP1(), curve.getCtrlPt(), p);
    }

    public void setStart(Point2D p)
    {
        // Only the route start changes; the join point stays where it is.
        line.setLine(p, line.getP2());
    }

    public void write(DataOutputStream s) throws IOException
    {
        // The curve start is not written because it equals the line end, and read relies on that.
        s.writeDouble(line.x1);
        s.writeDouble(line.y1);
        s.writeDouble(line.x2);
        s.writeDouble(line.y2);
        s.writeDouble(curve.ctrlx);
        s.writeDouble(curve.ctrly);
        s.writeDouble(curve.x2);
        s.writeDouble(curve.y2);        
    }

    public void read(DataInputStream s, short version) throws IOException
    {
        // Java evaluates arguments left to right, so the doubles are consumed in the order write
        // produced them; version is not consulted.
        line.setLine(s.readDouble(), s.readDouble(), s.readDouble(), s.readDouble());
        curve.setCurve(line.x2, line.y2, s.readDouble(), s.readDouble(), s.readDouble(), s.readDouble());
    }
}
