/*
 * Models a route made of two straight segments, a stem and a fork that starts where the stem ends,
 * and implements the RouteStencil operations for it: drawing with an optional cap at the fork end,
 * hit testing, moving, handle editing, bounds, transforms and binary I/O. The corner is stored
 * twice, as line1's end and line2's start, so the methods that change it (the middle handle, move,
 * applyTransform, read) update both. The Angled subclasses in the document pass in their own
 * stroke and cap and return their own stencil code.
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

public abstract class AngleStencil extends RouteStencil {

  /**
   * Sequence of two lines that forms an angle: 1st line is the stem, second
   * line is the arrow fork that juts away from the end of the stem
   */
  private Line2D.Double line1, line2;

  /**
   * Constructor.
   * 
   * @param x1
   *          stem start x
   * @param y1
   *          stem start y
   * @param x2
   *          stem end x = fork start x
   * @param y2
   *          stem end y
   * @param x3
   *          fork end x
   * @param y3
   *          fork end y
   * @param routeStroke
   *          the stroke pattern to use for this route
   * @param cap
   *          an optional shape for the arrow head of this route
   */
  public AngleStencil(double x1, double y1, double x2, double y2, double x3, double y3,
                      Stroke routeStroke, Shape cap) {
    super(routeStroke, cap);
    line1 = new Line2D.Double();
    line1.setLine(x1, y1, x2, y2);
    line2 = new Line2D.Double();
    // The fork starts at (x2, y2), the stem's end, which is what makes the two segments meet.
    line2.setLine(x2, y2, x3, y3);
  }

  @Override
  public Stencil copy() {
    // The cast assumes copyTypeOnly returns an AngleStencil with both lines already allocated;
    // stroke and cap references are shared with the copy.
    AngleStencil copy = (AngleStencil) copyTypeOnly();
    copy.line1.x1 = line1.x1;
    copy.line1.y1 = line1.y1;
    copy.line1.x2 = line1.x2;
    copy.line1.y2 = line1.y2;
    copy.line2.x1 = line2.x1;
    copy.line2.y1 = line2.y1;
    copy.line2.x2 = line2.x2;
    copy.line2.y2 = line2.y2;
    copy.stroke = stroke;
    copy.cap = cap;
    return copy;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object)
      return true;
    if (!(object instanceof AngleStencil))
      return false;
    AngleStencil other = (AngleStencil) object;
    // Only the two segments are compared, not stroke or cap, so instances of different subclasses
    // with the same points are equal.
    if (!Geometry.isEqual(line1, other.line1))
      return false;
    if (!Geometry.isEqual(line2, other.line2))
      return false;
    return true;
  }

  @Override
  public void render(Graphics2D g, RenderProperties properties) {
    if (stroke != null)
      g.setStroke(stroke);
    g.draw(line1);
    g.draw(line2);
    if (cap != null) {
      // draw the cap at the fork end, pointing along the fork
      if (getHead() == 0) {
        // Angle from the fork end back to the fork start plus a quarter turn; for a fork from
        // (0,0) to (10,0), atan2(0,-10) is π, theta is 3π/2, and the cap's local +y axis points
        // along +x, the direction the fork runs.
        double theta = Math.PI / 2
            + Math.atan2(line2.getY1() - line2.getY2(),
            line2.getX1() - line2.getX2());
        // The cap is drawn with defaultStroke so the route's stroke pattern does not apply to it.
        g.setStroke(defaultStroke);
        AffineTransform old = g.getTransform();
        g.translate(line2.getX2(), line2.getY2());
        g.rotate(theta);
        if (cap instanceof Line2D)
          g.draw(cap);
        else
          g.fill(cap);
        // Restores the saved transform so later drawing on g is not translated or rotated.
        g.setTransform(old);
      }
    }
  }

  @Override
  public boolean intersects(Rectangle2D rect, Court.Orientation o) {
    // A hit on either segment counts; the orientation argument is not used.
    return line1.intersects(rect) || line2.intersects(rect);
  }

  @Override
  public void move(double dx, double dy, Rectangle2D bounds) {
    // Both copies of the corner get the same shift and autorange calls, so a joined route stays
    // joined.
    line1.setLine(autorangeX(line1.getX1() + dx, bounds), 
                  autorangeY(line1.getY1() + dy, bounds), 
                  autorangeX(line1.getX2() + dx, bounds), 
                  autorangeY(line1.getY2() + dy, bounds));
    line2.setLine(autorangeX(line2.getX1() + dx, bounds), 
                  autorangeY(line2.getY1() + dy, bounds), 
                  autorangeX(line2.getX2() + dx, bounds), 
                  autorangeY(line2.getY2() + dy, bounds));
  }

  @Override
  public ControlPoint[] getControlPoints(Court.Orientation o) {
    return new ControlPoint[] {
        new ControlPoint(this, line1.getX1(), line1.getY1()) {
          @Override
          public void move(double x, double y, Rectangle2D bounds) {
            line1.setLine(x, y, line1.getX2(), line1.getY2());
          }
        },
        new ControlPoint(this, line1.getX2(), line1.getY2()) {
          @Override
          public void move(double x, double y, Rectangle2D bounds) {
            // Corner handle: moves the stem end and the fork start together so the segments keep
            // meeting.
            line1.setLine(line1.getX1(), line1.getY1(), x, y);
            line2.setLine(x, y, line2.getX2(), line2.getY2());
          }
        }, new ControlPoint(this, line2.getX2(), line2.getY2()) {
          @Override
          public void move(double x, double y, Rectangle2D bounds) {
            line2.setLine(line2.getX1(), line2.getY1(), x, y);
          }
        } };
  }

  @Override
  public Rectangle2D getBoundingRectangle(Court.Orientation o) {
    // The fork start is not added because it equals the stem end.
    Rectangle2D.Double rect = new Rectangle2D.Double(line1.getX1(), line1.getY1(), 0, 0);
    rect.add(line1.getX2(), line1.getY2());
    rect.add(line2.getX2(), line2.getY2());
    // A zero width or height is padded by 0.1; a route lying on x = 5 gets width 0.1 from adding
    // (5.1, y).
    if (rect.getWidth() == 0)
      rect.add(line1.getX1() + 0.1, line1.getY1());
    if (rect.getHeight() == 0)
      rect.add(line1.getX1(), line1.getY1() + 0.1);
    return rect;
  }

  @Override
  public void applyTransform(AffineTransform transform) {
    // Each endpoint is transformed into a new point, and the two corner copies come from equal
    // coordinates, so they stay equal.
    Point2D.Double pt0 = new Point2D.Double(line1.getX1(), line1.getY1()), pt0t = new Point2D.Double();
    Point2D.Double pt1 = new Point2D.Double(line1.getX2(), line1.getY2()), pt1t = new Point2D.Double();
    transform.transform(pt0, pt0t);
    transform.transform(pt1, pt1t);
    line1.setLine(pt0t, pt1t);

    Point2D.Double pt2 = new Point2D.Double(line2.getX1(), line2.getY1()), pt2t = new Point2D.Double();
    Point2D.Double pt3 = new Point2D.Double(line2.getX2(), line2.getY2()), pt3t = new Point2D.Double();
    transform.transform(pt2, pt2t);
    transform.transform(pt3, pt3t);
    line2.setLine(pt2t, pt3t);
  }

  @Override
  public Point2D getStart() {
    return line1.getP1();
  }

  @Override
  public Point2D getEnd() {
    return line2.getP2();
  }

  @Override
  public Point2D getTrueEnd() {
    // Uses the fork start as the reference for the offset, the same point render uses to orient
    // the cap.
    return Geometry.offsetPoint(line2.getP2(), -getHeadOffset(), line2.getP1());
  }

  @Override
  public void setStart(Point2D pt) {
    line1.setLine(pt, line1.getP2());
  }

  @Override
  public void setEnd(Point2D pt) {
    // Moves only the fork end; the corner is kept.
    line2.setLine(line2.getP1(), pt);
  }

  @Override
  public void write(DataOutputStream out) throws IOException {
    // Writes six doubles; the fork start is left out because it equals the stem end, and stroke
    // and cap are not written.
    out.writeDouble(line1.x1);
    out.writeDouble(line1.y1);
    out.writeDouble(line1.x2);
    out.writeDouble(line1.y2);
    out.writeDouble(line2.x2);
    out.writeDouble(line2.y2);
  }

  @Override
  public void read(DataInputStream in, short version) throws IOException {
    line1.setLine(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
    // The fork start is rebuilt from the stem end just read, and version is not used.
    line2.setLine(line1.x2, line1.y2, in.readDouble(), in.readDouble());
  }
}
