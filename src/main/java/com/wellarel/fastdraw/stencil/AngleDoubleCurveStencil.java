/*
 * Models a route drawn as a straight line whose end point is also the start of a cubic Bezier
 * curve, and implements the RouteStencil operations for that shape: drawing with an optional cap
 * at the curve end, hit testing, moving, handle editing, bounds, transforms and binary I/O. The
 * line and the curve are two separate Java2D objects that share the joint only because both are
 * given the same point, so the methods that change the joint (the middle handle, move,
 * applyTransform, read) set it on both. The curve keeps real Bezier control points, but handles,
 * move and bounds work on points derived from them by CubicHelper.mockCtrl1/mockCtrl2 and turned
 * back into control points with ctrl1/ctrl2.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.Geometry;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.stencil.util.CubicHelper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This stencil shape consists of a straight line that joins to the start of a
 * cubic Bezier curve. This is used to shape routes between objects.
 */
public abstract class AngleDoubleCurveStencil extends RouteStencil {
  /**
   * Runs from the route start to the joint; its end (x2, y2) must equal curve's start for the
   * shape to stay connected.
   */
  private Line2D.Double line;
  /**
   * Runs from the joint to the route end, where render places the cap.
   */
  private CubicCurve2D.Double curve;

  /**
   * Constructor.
   * 
   * @param x1
   *          line start x
   * @param y1
   *          line start y
   * @param x2
   *          line end x = curve start x
   * @param y2
   *          line end y = curve start y
   * @param ctrlx1
   *          curve c1x
   * @param ctrly1
   *          curve c1y
   * @param ctrlx2
   *          curve c2x
   * @param ctrly2
   *          curve c2y
   * @param x3
   *          curve end x
   * @param y3
   *          curve end y
   * @param routeStroke
   *          the stroke pattern to use for this route
   * @param cap
   *          an optional shape for the arrow head of this route
   */
  public AngleDoubleCurveStencil(double x1, double y1, double x2,
                                 double y2, double ctrlx1, double ctrly1, double ctrlx2, double ctrly2,
                                 double x3, double y3, Stroke routeStroke, Shape cap) {
    super(routeStroke, cap);
    line = new Line2D.Double();
    line.setLine(x1, y1, x2, y2);
    curve = new CubicCurve2D.Double();
    // The curve starts at (x2, y2), the same point the line ends at, which is what joins the two
    // pieces.
    curve.setCurve(x2, y2, ctrlx1, ctrly1, ctrlx2, ctrly2, x3, y3);
  }

  @Override
  public Stencil copy() {
    // The cast assumes copyTypeOnly returns an AngleDoubleCurveStencil whose line and curve are
    // already allocated, since the field writes below need them; stroke and cap references are
    // shared with the copy, not cloned.
    AngleDoubleCurveStencil copy = (AngleDoubleCurveStencil) copyTypeOnly();
    copy.line.x1 = line.x1;
    copy.line.y1 = line.y1;
    copy.line.x2 = line.x2;
    copy.line.y2 = line.y2;
    copy.curve.x1 = curve.x1;
    copy.curve.y1 = curve.y1;
    copy.curve.x2 = curve.x2;
    copy.curve.y2 = curve.y2;
    copy.curve.ctrlx1 = curve.ctrlx1;
    copy.curve.ctrly1 = curve.ctrly1;
    copy.curve.ctrlx2 = curve.ctrlx2;
    copy.curve.ctrly2 = curve.ctrly2;
    copy.stroke = stroke;
    copy.cap = cap;
    return copy;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object)
      return true;
    if (!(object instanceof AngleDoubleCurveStencil))
      return false;
    AngleDoubleCurveStencil other = (AngleDoubleCurveStencil) object;
    // Only geometry is compared, not stroke or cap, so instances of different subclasses with the
    // same points are equal.
    if (!Geometry.isEqual(line, other.line))
      return false;
    if (!Geometry.isEqual(curve, other.curve))
      return false;
    return true;
  }

  @Override
  public void render(Graphics2D g, RenderProperties properties) {
    if (stroke != null)
      g.setStroke(stroke);
    g.draw(line);
    g.draw(curve);
    if (cap != null) {
      // draw the cap at the curve end, pointing along the last control point
      if (getHead() == 0) {
        // Angle from the curve end toward the last control point plus a quarter turn; for end
        // (0,0) and ctrl2 (0,-10), atan2(-10,0) is -π/2, so theta is 0 and the cap's local +y axis
        // points away from the control point.
        double theta = Math.PI / 2
            + Math.atan2(curve.getCtrlY2() - curve.getY2(),
            curve.getCtrlX2() - curve.getX2());
        // The cap is drawn with defaultStroke so the route's stroke pattern does not apply to it.
        g.setStroke(defaultStroke);
        // The old transform is saved so translate and rotate affect only the cap and later drawing
        // on g is not shifted.
        AffineTransform old = g.getTransform();
        g.translate(curve.getX2(), curve.getY2());
        g.rotate(theta);
        // A line has no area to fill, so Line2D caps are outlined and other shapes are filled.
        if (cap instanceof Line2D)
          g.draw(cap);
        else
          g.fill(cap);
        g.setTransform(old);
      }
    }
  }

  @Override
  public boolean intersects(Rectangle2D rect, Court.Orientation o) {
    // Flattening with tolerance 0.5 turns the curve into straight segments, so the iterator yields
    // only MOVETO and LINETO and each segment can be tested with intersectsLine.
    PathIterator it = curve.getPathIterator(null, 0.5);
    double[] coords = new double[6];
    double x1 = 0, y1 = 0;
    while (!it.isDone()) {
      switch (it.currentSegment(coords)) {
        case PathIterator.SEG_MOVETO:
          x1 = coords[0];
          y1 = coords[1];
          break;
        case PathIterator.SEG_LINETO:
          if (rect.intersectsLine(x1, y1, coords[0], coords[1]))
            return true;
          x1 = coords[0];
          y1 = coords[1];
          break;
        default:
          assert false;
          break;
      }
      it.next();
    }
    // The straight line is tested only after no curve segment hits; the orientation argument is
    // not used.
    return line.intersects(rect);
  }

  @Override
  public void move(double dx, double dy, Rectangle2D bounds) {
    // Each line coordinate is shifted and then passed through autorangeX/autorangeY with the given
    // bounds.
    line.setLine(autorangeX(line.getX1() + dx, bounds), 
                 autorangeY(line.getY1() + dy, bounds), 
                 autorangeX(line.getX2() + dx, bounds), 
                 autorangeY(line.getY2() + dy, bounds));
    // getP1, getP2 and the ctrl getters return new points, so changing them below does not alter
    // the curve until setCurve; the handle points come from mockCtrl1/mockCtrl2, the same points
    // getControlPoints shows.
    Point2D start = curve.getP1(), end = curve.getP2(), c1 = CubicHelper
        .mockCtrl1(start, curve.getCtrlP1(), curve.getCtrlP2(), end), c2 = CubicHelper
        .mockCtrl2(start, curve.getCtrlP1(), curve.getCtrlP2(), end);
    // The curve start gets the same shift and autorange calls as the line end, so a joined shape
    // stays joined.
    start.setLocation(autorangeX(start.getX() + dx, bounds), autorangeY(start.getY() + dy, bounds));
    end.setLocation(autorangeX(end.getX() + dx, bounds), autorangeY(end.getY() + dy, bounds));
    c1.setLocation(autorangeX(c1.getX() + dx, bounds), autorangeY(c1.getY() + dy, bounds));
    c2.setLocation(autorangeX(c2.getX() + dx, bounds), autorangeY(c2.getY() + dy, bounds));
    // The shifted handle points are turned back into real control points with ctrl1/ctrl2 before
    // the curve is rebuilt.
    curve.setCurve(start, CubicHelper.ctrl1(start, c1, c2, end), CubicHelper
        .ctrl2(start, c1, c2, end), end);
  }

  @Override
  public ControlPoint[] getControlPoints(Court.Orientation o) {
    // These two points are computed once and captured by the yellow handles below, so each handle
    // rebuilds its control point against the other's value as it was when the handles were
    // created.
    Point2D ctrl1 = CubicHelper.mockCtrl1(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2()), ctrl2 = CubicHelper
        .mockCtrl2(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());
    return new ControlPoint[] {
        new ControlPoint(this, line.getX1(), line.getY1()) {
          @Override
          public void move(double x, double y, Rectangle2D bounds) {
            line.setLine(x, y, line.getX2(), line.getY2());
          }
        },
        new ControlPoint(this, curve.getX1(), curve.getY1()) {
          @Override
          public void move(double x, double y, Rectangle2D bounds) {
            // Joint handle: sets both the line end and the curve start so the pieces stay joined;
            // the control points are kept.
            line.setLine(line.getX1(), line.getY1(), x, y);
            curve.setCurve(x, y, curve.getCtrlX1(), curve.getCtrlY1(), curve.getCtrlX2(),
                           curve.getCtrlY2(), curve.getX2(), curve.getY2());
          }
        },
        new ControlPoint(this, curve.getX2(), curve.getY2()) {
          @Override
          public void move(double x, double y, Rectangle2D bounds) {
            curve.setCurve(curve.getX1(), curve.getY1(), curve.getCtrlX1(), curve.getCtrlY1(),
                           curve.getCtrlX2(), curve.getCtrlY2(), x, y);
          }
        },
        new ControlPoint(this, ctrl1.getX(), ctrl1.getY(), Color.yellow,
            true) {
          @Override
          public void move(double x, double y, Rectangle2D bounds) {
            // Rebuilds only the first real control point from the dragged point and the captured
            // ctrl2; the second real control point is kept as stored.
            curve.setCurve(curve.getP1(),
                CubicHelper.ctrl1(curve.getP1(), new Point2D.Double(x, y),
                                  ctrl2, curve.getP2()), curve.getCtrlP2(), curve.getP2());
          }
        },
        new ControlPoint(this, ctrl2.getX(), ctrl2.getY(), Color.yellow,
            true) {
          @Override
          public void move(double x, double y, Rectangle2D bounds) {
            // Rebuilds only the second real control point from the captured ctrl1 and the dragged
            // point.
            curve.setCurve(curve.getP1(), curve.getCtrlP1(), CubicHelper
                .ctrl2(curve.getP1(), ctrl1, new Point2D.Double(x, y),
                       curve.getP2()), curve.getP2());
          }
        }, };
  }

  @Override
  public Rectangle2D getBoundingRectangle(Court.Orientation o) {
    // Starts as a zero-size rectangle at the joint; the line end is not added separately because
    // it equals the curve start, and the handle points from mockCtrl1/mockCtrl2 are added instead
    // of the real control points.
    Rectangle2D.Double rect = new Rectangle2D.Double(curve.getX1(), curve.getY1(), 0, 0);
    rect.add(line.getX1(), line.getY1());
    rect.add(curve.getX2(), curve.getY2());
    rect.add(CubicHelper.mockCtrl1(curve.getP1(), curve.getCtrlP1(), curve
        .getCtrlP2(), curve.getP2()));
    rect.add(CubicHelper.mockCtrl2(curve.getP1(), curve.getCtrlP1(), curve
        .getCtrlP2(), curve.getP2()));
    // A zero width or height is padded by 0.1; points all on x = 5 give width 0, and adding (5.1,
    // y) makes it 0.1.
    if (rect.getWidth() == 0)
      rect.add(curve.getX1() + 0.1, curve.getY1());
    if (rect.getHeight() == 0)
      rect.add(curve.getX1(), curve.getY1() + 0.1);
    return rect;
  }

  @Override
  public void applyTransform(AffineTransform transform) {
    // Each point is transformed on its own into a new point, and the line end and curve start come
    // from equal coordinates, so the joint is kept.
    Point2D.Double pt0 = new Point2D.Double(line.getX1(), line.getY1()), pt0t = new Point2D.Double();
    Point2D.Double pt1 = new Point2D.Double(line.getX2(), line.getY2()), pt1t = new Point2D.Double();
    transform.transform(pt0, pt0t);
    transform.transform(pt1, pt1t);
    line.setLine(pt0t, pt1t);

    Point2D.Double start = new Point2D.Double(curve.getX1(), curve.getY1()), startt = new Point2D.Double();
    Point2D.Double c1 = new Point2D.Double(curve.getCtrlX1(), curve.getCtrlY1()), c1t = new Point2D.Double();
    Point2D.Double c2 = new Point2D.Double(curve.getCtrlX2(), curve.getCtrlY2()), c2t = new Point2D.Double();
    Point2D.Double end = new Point2D.Double(curve.getX2(), curve.getY2()), endt = new Point2D.Double();
    transform.transform(start, startt);
    transform.transform(c1, c1t);
    transform.transform(c2, c2t);
    transform.transform(end, endt);
    curve.setCurve(startt, c1t, c2t, endt);
  }

  @Override
  public Point2D getStart() {
    return line.getP1();
  }

  @Override
  public Point2D getEnd() {
    return curve.getP2();
  }

  @Override
  public Point2D getTrueEnd() {
    // Uses the last control point as the reference for the offset, the same point render uses to
    // orient the cap.
    return Geometry.offsetPoint(curve.getP2(), -getHeadOffset(), curve
        .getCtrlP2());
  }

  @Override
  public void setStart(Point2D pt) {
    // Moves only the line start; the joint and curve are kept.
    line.setLine(pt, line.getP2());
  }

  @Override
  public void setEnd(Point2D pt) {
    // Moves only the curve end; both control points are kept as stored.
    curve.setCurve(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), pt);
  }

  @Override
  public void write(DataOutputStream out) throws IOException {
    // Writes ten doubles; the curve start is left out because it equals the line end, and stroke
    // and cap are not written.
    out.writeDouble(line.x1);
    out.writeDouble(line.y1);
    out.writeDouble(line.x2);
    out.writeDouble(line.y2);
    out.writeDouble(curve.ctrlx1);
    out.writeDouble(curve.ctrly1);
    out.writeDouble(curve.ctrlx2);
    out.writeDouble(curve.ctrly2);
    out.writeDouble(curve.x2);
    out.writeDouble(curve.y2);
  }

  @Override
  public void read(DataInputStream in, short version) throws IOException {
    // Java evaluates arguments left to right, so the readDouble calls consume values in the order
    // write produced them; the curve start is taken from the line end just read, and version is
    // not used.
    line.setLine(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
    curve.setCurve(line.x2, line.y2, in.readDouble(), in.readDouble(), in.readDouble(),
                   in.readDouble(), in.readDouble(), in.readDouble());
  }
}
