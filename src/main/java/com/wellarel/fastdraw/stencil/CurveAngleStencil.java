/*
 * Models a route as a quadratic curve whose end is shared with the start of a straight line, and
 * keeps the two joined while they are moved, dragged, transformed and stored. Subclasses pick only
 * stroke, cap and stencil code. render draws both pieces and turns the cap along the line;
 * intersects flattens the curve before testing the line. Editing uses four control points, the
 * middle one lying on the curve rather than at its control point, and write omits the line start
 * because read rebuilds it from the curve end.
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

// CurveAngleStencil is the superclass
// of all route shapes made of a curve
// followed by a straight line
public abstract class CurveAngleStencil extends RouteStencil {
    /**
     * The curve end must equal line's start; move, the corner control point, applyTransform and
     * read all keep them equal.
     */
    private QuadCurve2D.Double curve = new QuadCurve2D.Double();
    private Line2D.Double line = new Line2D.Double();

    /**
     * arcx1/arcy1 become the curve's control point, while arcx2/arcy2 serve as both curve end and
     * line start, which is what joins the two shapes.
     */
    public CurveAngleStencil(double x1, double y1,
                             double arcx1, double arcy1,
                             double arcx2, double arcy2,
                             double x2, double y2,
                             Stroke stroke, Shape cap) {
        super(stroke, cap);

        curve.setCurve(x1, y1,
                       arcx1, arcy1,
                       arcx2, arcy2);
        line.setLine(arcx2, arcy2,
                     x2, y2);
    }

    @Override
    public Stencil copy() {
        // Copies coordinates field by field into the instance copyTypeOnly returns and shares the
        // stroke and cap references with the original.
        CurveAngleStencil that = (CurveAngleStencil)copyTypeOnly();
        that.line.x1 = line.x1;
        that.line.y1 = line.y1;
        that.line.x2 = line.x2;
        that.line.y2 = line.y2;
        that.curve.x1 = curve.x1;
        that.curve.y1 = curve.y1;
        that.curve.ctrlx = curve.ctrlx;
        that.curve.ctrly = curve.ctrly;
        that.curve.x2 = curve.x2;
        that.curve.y2 = curve.y2;
        that.stroke = stroke;
        that.cap = cap;
        return that;
    }

    @Override
    public boolean equals(Object o) {
        if(this==o) return true;
        // Only geometry is compared, so stroke, cap and the concrete subclass take no part.
        if(!(o instanceof CurveAngleStencil)) return false;
        CurveAngleStencil that = (CurveAngleStencil)o;
        if(!Geometry.isEqual(this.curve,that.curve)) return false;
        if(!Geometry.isEqual(this.line, that.line)) return false;
        return true;
    }

    @Override
    public void render(Graphics2D g, RenderProperties props) {        
        if (stroke != null)
            g.setStroke(stroke);
        g.draw(curve);
        g.draw(line);
        // render the cap on the line only
        if (cap != null && getHead() == 0) {
            // rotate the cap so that it points along the line,
            // away from the line's start
            double psuedoUpRotation = 0.5*Math.PI +
                Math.atan2(line.getY1() - line.getY2(),
                           line.getX1() - line.getX2());
            // The cap uses defaultStroke so a route stroke such as sinusoidStroke does not shape
            // its outline.
            g.setStroke(defaultStroke);
            // For a line from (0, 0) to (10, 0), atan2(0, -10) is pi, so the cap is rotated by 1.5
            // pi about the line end; the saved transform is restored afterwards so later drawing
            // is not rotated.
            AffineTransform tOld = g.getTransform();
            g.translate(line.getX2(), line.getY2());
            g.rotate(psuedoUpRotation);
            // A Line2D cap has no area, so it is stroked; other caps are filled.
            if (cap instanceof Line2D)
                g.draw(cap);
            else
                g.fill(cap);
            g.setTransform(tOld);
        }
    }

    @Override
    public boolean intersects(Rectangle2D region, Court.Orientation orientation) {
        // Flattening with flatness 0.5 yields only MOVETO and LINETO segments, the MOVETO first,
        // so ix and iy are set before any edge is tested.
        PathIterator pi = curve.getPathIterator(null, 0.5);
        double[] pts = new double[6];
        double ix = 0.0;
        double iy = 0.0;
        while (!pi.isDone()) {
            switch(pi.currentSegment(pts)) {
              case PathIterator.SEG_LINETO:
                // check edge of segment
                if (region.intersectsLine(ix, iy, pts[0], pts[1]))
                    return true;
              // LINETO falls through here on purpose so its end point becomes the next segment's
              // start.
              case PathIterator.SEG_MOVETO:
                // update beginning of next segment
                ix = pts[0];
                iy = pts[1];
                break;
              default:
                assert(false);
            }
            pi.next();
        }
        return line.intersects(region);
    }

    @Override
    public void move(double dx, double dy, Rectangle2D bounds) {
        // move the line..
        line.setLine(
            autorangeX(line.getX1() + dx, bounds),
            autorangeY(line.getY1() + dy, bounds),
            autorangeX(line.getX2() + dx, bounds),
            autorangeY(line.getY2() + dy, bounds));

        // the curve handle sits halfway between ctrl and the midpoint of p1 and p2:
        //   handle = (ctrl + (p1 + p2) / 2) / 2
        // therefore...
        //   ctrl = 2*handle - (p1 + p2) / 2
        double x = (curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2.0) / 2.0;
        // Line start and curve end get the same autorange calls, so the corner stays joined after
        // the move.
        double y = (curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2.0) / 2.0;

        x = autorangeX(x + dx, bounds);
        y = autorangeY(y + dy, bounds);
        // Subtracting dx accounts for the end points shifting too: control (0, 0), ends (0, 10)
        // and (10, 10) give handle (2.5, 5); with dx 1, dy 0 and no clamping the handle becomes
        // 3.5 and cx = 7 - 5 - 1 = 1.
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
     * Four handles in order: start, corner, on-curve midpoint and end; each edits this stencil's
     * curve or line directly.
     */
    @Override
    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        return new ControlPoint[]{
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
            new ControlPoint(this,
                             curve.getX2(), curve.getY2()) {
                @Override
                public void move(double x,
                                 double y,
                                 Rectangle2D bounds) {
                    // The corner moves both curve end and line start so the pieces stay joined.
                    curve.setCurve(curve.getX1(), curve.getY1(),
                                   curve.getCtrlX(), curve.getCtrlY(),
                                   x, y);
                    line.setLine(x, y,
                                 line.getX2(), line.getY2());
                }
            },
            new ControlPoint(this,
                             (curve.getCtrlX() +
                              (curve.getX1() + curve.getX2()) / 2.0) / 2.0,
                             (curve.getCtrlY() +
                              (curve.getY1() + curve.getY2()) / 2.0) / 2.0,
                             Color.yellow, true) {
                    // The handle is the curve's t = 0.5 point, so the recomputed control makes the
                    // curve pass through the dragged position.
                    @Override
                    public void move(double x,
                                     double y,
                                     Rectangle2D bounds) {
                        // the handle sits halfway between ctrl and the midpoint of p1 and p2
                        // therefore...
                        //   ctrl = 2*handle - ((p1 + p2) / 2)
                        curve.setCurve(
                            curve.getX1(), curve.getY1(),
                            2.0*x - ((curve.getX1() + curve.getX2()) / 2.0),
                            2.0*y - ((curve.getY1() + curve.getY2()) / 2.0),
                            curve.getX2(), curve.getY2());
                    }
            },
            new ControlPoint(this, line.getX2(), line.getY2()) {
                @Override
                public void move(double x,
                                 double y,
                                 Rectangle2D bounds) {
                    line.setLine(line.getX1(), line.getY1(),
                                 x, y);
                }
            }
        };
    }

    @Override
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        // The on-curve midpoint stands in for the control point, alongside both curve ends and
        // both line ends.
        Rectangle2D.Double r =
            new Rectangle2D.Double(curve.getX1(), curve.getY1(), 0.0, 0.0);
        r.add(curve.getX2(), curve.getY2());
        r.add((curve.getCtrlX() + (curve.getX1() + curve.getX2()) / 2.0) / 2.0,
              (curve.getCtrlY() + (curve.getY1() + curve.getY2()) / 2.0) / 2.0);
        r.add(line.getX1(), line.getY1());
        r.add(line.getX2(), line.getY2());
        // keep the rectangle from having zero width or height
        if (r.getWidth() == 0.0)
            r.add(line.getX1() + 0.1, line.getY1());
        if (r.getHeight() == 0.0)
            r.add(line.getX1(), line.getY1() + 0.1);
        // Example: if every point has x = 4, the width check adds (4.1, y) at the corner, giving
        // width 0.1; a zero height grows the same way.
        return r;
    }

    @Override
    public void applyTransform(AffineTransform t) {
        // Mapping the defining points is exact, since an affine map of a segment or quadratic
        // curve equals the one built from the mapped points.
        Point2D.Double startPt = new Point2D.Double(line.getX1(), line.getY1());
        Point2D.Double startPtT = new Point2D.Double();
        Point2D.Double endPt = new Point2D.Double(line.getX2(), line.getY2());
        Point2D.Double endPtT = new Point2D.Double();
        t.transform(startPt, startPtT);
        t.transform(endPt, endPtT);
        line.setLine(startPtT, endPtT);

        startPt = new Point2D.Double(curve.getX1(), curve.getY1());
        startPtT = new Point2D.Double();
        Point2D.Double ctrlPt = new Point2D.Double(curve.getCtrlX(), curve.getCtrlY());
        Point2D.Double ctrlPtT = new Point2D.Double();
        endPt = new Point2D.Double(curve.getX2(), curve.getY2());
        endPtT = new Point2D.Double();
        t.transform(startPt, startPtT);
        t.transform(ctrlPt, ctrlPtT);
        t.transform(endPt, endPtT);
        curve.setCurve(startPtT, ctrlPtT, endPtT);
    }

    @Override
    public Point2D getStart() { return curve.getP1(); }

    @Override
    public Point2D getEnd() { return line.getP2(); }

    @Override
    public Point2D getTrueEnd() {
        // Offsets the line end by the negated head offset with the line start as reference, so
        // only the straight piece affects the result.
        return Geometry.offsetPoint(line.getP2(), -getHeadOffset(), line.getP1());
    }

    @Override
    public void setStart(Point2D p) { curve.setCurve(p, curve.getCtrlPt(), curve.getP2()); }

    @Override
    public void setEnd(Point2D p) { line.setLine(line.getP1(), p); }

    /**
     * Eight doubles: six for the curve, then the line end; the line start equals the curve end and
     * is not stored.
     */
    @Override
    public void write(DataOutputStream out) throws IOException {
        // curve
        out.writeDouble(curve.x1);
        out.writeDouble(curve.y1);
        out.writeDouble(curve.ctrlx);
        out.writeDouble(curve.ctrly);
        out.writeDouble(curve.x2);
        out.writeDouble(curve.y2);
        // line
        out.writeDouble(line.x2);
        out.writeDouble(line.y2);
    }

    @Override
    public void read(DataInputStream in, short version) throws IOException {
        // Java evaluates arguments left to right, so the six doubles fill x1, y1, ctrlx, ctrly,
        // x2, y2 in the order write emitted them.
        curve.setCurve(in.readDouble(), in.readDouble(),
                       in.readDouble(), in.readDouble(),
                       in.readDouble(), in.readDouble());
        // The line start is rebuilt from the curve end just read before the final two doubles give
        // the line end.
        line.setLine(curve.x2, curve.y2,
                     in.readDouble(), in.readDouble());
    }
}
