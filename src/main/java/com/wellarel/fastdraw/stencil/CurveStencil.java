/*
 * Models a route as one quadratic curve from start through a control point to an end, with a
 * factory mapping each RouteType to a concrete curved stencil. Moving, dragging and transforming
 * all rewrite that single curve, and the middle drag handle lies on the curve at its halfway
 * parameter rather than at the control point. The cap is drawn at the end facing from control
 * point toward end, the pair getTrueEnd also uses, and write and read exchange six coordinates in
 * one fixed order.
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
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// CurveStencil is a simple arc shaped curve line
// with a stroke and an optional cap;
// it is the superclass of all curved route lines
public abstract class CurveStencil extends RouteStencil {
    protected
        QuadCurve2D.Double curve = new QuadCurve2D.Double();

    /**
     * Maps CUT, PASS, SCREEN and DRIBBLE to their curved stencils; any other type trips the
     * assertion when assertions are enabled and otherwise yields null.
     */
    public static CurveStencil create(RouteType type,
                                      double x1, double y1,
                                      double arcx, double arcy,
                                      double x2, double y2) {
        switch (type) {
          case CUT:
              return new CurvedCutStencil(x1, y1, arcx, arcy, x2, y2);
          case PASS:
              return new CurvedPassStencil(x1, y1, arcx, arcy, x2, y2);
          case SCREEN:
              return new CurvedScreenStencil(x1, y1, arcx, arcy, x2, y2);
          case DRIBBLE:
              return new CurvedDribbleStencil(x1, y1, arcx, arcy, x2, y2);
          default:
              assert(false);
              return null;
        }
    }

    protected CurveStencil(double x1, double y1,
                           double arcx, double arcy,
                           double x2, double y2,
                           Stroke stroke, Shape cap) {
        super(stroke, cap);

        this.curve.setCurve(x1, y1,
                            arcx, arcy,
                            x2, y2);
    }

    @Override
    public Stencil copy() {
        // Copies coordinates field by field and shares the stroke and cap references with the
        // original.
        CurveStencil that = (CurveStencil)copyTypeOnly();
        that.curve.x1 = this.curve.x1;
        that.curve.y1 = this.curve.y1;
        that.curve.x2 = this.curve.x2;
        that.curve.y2 = this.curve.y2;
        that.curve.ctrlx = this.curve.ctrlx;
        that.curve.ctrly = this.curve.ctrly;
        that.stroke = stroke;
        that.cap = cap;
        return that;
    }

    @Override
    public boolean equals(Object o) {
        if(this==o) return true;
        // Equality rests on the curve alone; stroke, cap and concrete type are not compared.
        if(!(o instanceof CurveStencil)) return false;
        CurveStencil that = (CurveStencil)o;
        if(!Geometry.isEqual(this.curve,that.curve)) return false;
        return true;
    }

    @Override
    public void render(Graphics2D g, RenderProperties props) {
        if (stroke != null)
            g.setStroke(stroke);
        g.draw(curve);
        // The cap direction runs from control point to end, which is the tangent of a quadratic
        // curve at its end.
        if (cap != null && getHead() == 0)
            renderCap(g, curve.getCtrlPt(), curve.getP2());
    }

    @Override
    public boolean intersects(Rectangle2D region, Court.Orientation orientation) {
        return intersectsShape(region, curve);
    }

    @Override
    public void move(double dx, double dy, Rectangle2D bounds) {
        // the curve handle sits halfway between ctrl and the midpoint of p1 and p2:
        //   handle = (ctrl + (p1 + p2) / 2) / 2
        // therefore ...  ctrl = 2*handle - (p1 + p2) / 2
        double x = (curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2.0) / 2.0;
        double y = (curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2.0) / 2.0;

        // The on-curve handle, not the control point, is what gets clamped to bounds.
        x = autorangeX(x + dx, bounds);
        y = autorangeY(y + dy, bounds);
        // Example: control (0, 0), ends (0, 10) and (10, 10) give handle (2.5, 5); after dx = 2
        // with no clamping, cx = 9 - 5 - 2 = 2, so the control point shifts exactly by dx.
        double cx = 2 * x - (curve.getX1() + curve.getX2()) / 2.0 - dx;
        double cy = 2 * y - (curve.getY1() + curve.getY2()) / 2.0 - dy;

        // move the curve
        curve.setCurve(
            autorangeX(curve.getX1() + dx, bounds),
            autorangeY(curve.getY1() + dy, bounds),
            cx,
            cy,
            autorangeX(curve.getX2() + dx, bounds),
            autorangeY(curve.getY2() + dy, bounds));
    }

    /**
     * Three handles: start, end and the on-curve midpoint; moving an end leaves the control point
     * fixed, so the curve reshapes around it.
     */
    @Override
    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        return new ControlPoint[] {
            new ControlPoint(this, curve.getX1(), curve.getY1()) {
                @Override
                public void move(double x,
                                 double y,
                                 Rectangle2D bounds) {
                    curve.setCurve(x, y,
                                   curve.getCtrlX(), curve.getCtrlY(),
                                   curve.getX2(), curve.getY2());
                }
            },
            new ControlPoint(this, curve.getX2(), curve.getY2()) {
                @Override
                public void move(double x,
                                 double y,
                                 Rectangle2D bounds) {
                    curve.setCurve(curve.getX1(), curve.getY1(),
                                   curve.getCtrlX(), curve.getCtrlY(),
                                   x, y);
                }
            },
            new ControlPoint(this,
                             (curve.getCtrlX() +
                              (curve.getX1() + curve.getX2()) / 2.0) / 2.0,
                             (curve.getCtrlY() +
                              (curve.getY1() + curve.getY2()) / 2.0) / 2.0,
                             Color.yellow, true) {
                    // Because the t = 0.5 point of a quadratic is (ctrl + (p1 + p2) / 2) / 2, the
                    // redrawn curve passes exactly through the dragged position.
                    @Override
                    public void move(double x,
                                     double y,
                                     Rectangle2D bounds) {
                        // the handle sits halfway between ctrl and the midpoint of p1 and p2
                        // so the new ctrl = 2*handle - ((p1 + p2) / 2)
                        curve.setCurve(
                                       curve.getX1(), curve.getY1(),
                                       2.0*x - ((curve.getX1() + curve.getX2()) / 2.0),
                                       2.0*y - ((curve.getY1() + curve.getY2()) / 2.0),
                                       curve.getX2(), curve.getY2());
                    }
            }
        };
    }

    @Override
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        // Covers the two end points and the on-curve midpoint in place of the control point.
        Rectangle2D.Double r =
            new Rectangle2D.Double(curve.getX1(), curve.getY1(), 0.0, 0.0);
        r.add(curve.getX2(), curve.getY2());
        r.add((curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2.0) / 2.0,
              (curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2.0) / 2.0);
        // keep the rectangle from having zero width or height
        if (r.getWidth() == 0.0)
            r.add(curve.getX1() + 0.1, curve.getY1());
        if (r.getHeight() == 0.0)
            r.add(curve.getX1(), curve.getY1() + 0.1);
        // Example: a straight horizontal curve along y = 3 has height 0, so (x1, 3.1) is added and
        // the height becomes 0.1.
        return r;
    }

    @Override
    public void applyTransform(AffineTransform t) {
        // Mapping the three defining points suffices, since an affine map of a quadratic curve is
        // the quadratic curve of the mapped points.
        Point2D.Double startPt = new Point2D.Double(curve.getX1(), curve.getY1());
        Point2D.Double startPtT = new Point2D.Double();
        Point2D.Double ctrlPt = new Point2D.Double(curve.getCtrlX(), curve.getCtrlY());
        Point2D.Double ctrlPtT = new Point2D.Double();
        Point2D.Double endPt = new Point2D.Double(curve.getX2(), curve.getY2());
        Point2D.Double endPtT = new Point2D.Double();
        t.transform(startPt, startPtT);
        t.transform(ctrlPt, ctrlPtT);
        t.transform(endPt, endPtT);
        curve.setCurve(startPtT, ctrlPtT, endPtT);
    }

    @Override
    public Point2D getStart() { return curve.getP1(); }

    @Override
    public void setStart(Point2D p) { curve.setCurve(p, curve.getCtrlPt(), curve.getP2()); }

    /**
     * Exposes the control point itself, not the on-curve drag handle.
     */
    public Point2D getCtrl() { return curve.getCtrlPt(); }

    @Override
    public Point2D getEnd() { return curve.getP2(); }

    @Override
    public Point2D getTrueEnd() {
        // Offsets the end by the negated head offset using the control point as reference, the
        // same pair of points render passes to renderCap.
        return Geometry.offsetPoint(curve.getP2(), -getHeadOffset(), curve.getCtrlPt());
    }

    @Override
    public void setEnd(Point2D p) { curve.setCurve(curve.getP1(), curve.getCtrlPt(), p); }

    // replaces the control point and end point, keeping the start
    public void update(Point2D ctrl, Point2D end) {
        curve.setCurve(curve.getP1(), ctrl, end);
    }

    /**
     * Writes six doubles in the order start, control, end; read consumes them in that same order.
     */
    @Override
    public void write(DataOutputStream out) throws IOException {
        out.writeDouble(curve.x1);
        out.writeDouble(curve.y1);
        out.writeDouble(curve.ctrlx);
        out.writeDouble(curve.ctrly);
        out.writeDouble(curve.x2);
        out.writeDouble(curve.y2);
    }

    @Override
    public void read(DataInputStream in, short version) throws IOException {
        // Relies on left-to-right argument evaluation to assign the six doubles in the order write
        // emitted them.
        curve.setCurve(in.readDouble(), in.readDouble(),
                       in.readDouble(), in.readDouble(),
                       in.readDouble(), in.readDouble());
    }
}
