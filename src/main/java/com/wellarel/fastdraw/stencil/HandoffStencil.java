/*
 * Draws a small fixed glyph of three line segments at a point, turned by theta, with one handle
 * that sets theta when dragged. Its state is only the point and theta, which copy, equals, write
 * and read handle as a pair, while moves and transforms shift only the point.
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
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HandoffStencil extends Stencil {

  /**
   * Shared by all instances; render leaves it set on the Graphics2D and restores only the
   * transform.
   */
  protected static BasicStroke coneStroke =
    new BasicStroke(ConversionToFeet.in(2.0f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);

  /**
   * A horizontal bar from x -2 to 2, crossed by two uprights at x = -0.75 and 0.75 that span y
   * -1.5 to 1.5.
   */
  private static Shape[] shapes = {
    new Line2D.Double(-2, 0, 2, 0),
    new Line2D.Double(-0.75, -1.5, -0.75, 1.5),
    new Line2D.Double(0.75, -1.5, 0.75, 1.5)};

  protected Point2D.Double point = new Point2D.Double();

  protected double theta;

  private HandoffStencil() {
    this(0.0, 0.0, 0.0);
  }

  public HandoffStencil(double x, double y) {
    this(x, y, 0.0);
  }

  public HandoffStencil(double x, double y, double t) {
    point.setLocation(x, y);
    theta = t;
  }

  public Stencil copy() {
    HandoffStencil st = (HandoffStencil) copyTypeOnly();
    st.point.x = this.point.x;
    st.point.y = this.point.y;
    st.theta = this.theta;
    return st;
  }

  public boolean equals(Object other) {
    if (this == other)
      return true;
    if (!(other instanceof HandoffStencil))
      return false;

    final HandoffStencil handoffStencil = (HandoffStencil) other;

    if (Double.compare(handoffStencil.theta, theta) != 0)
      return false;
    if (!point.equals(handoffStencil.point))
      return false;

    return true;
  }

  public short getStencilCode() {
    return 171;
  }

  public void render(Graphics2D g, RenderProperties renderProperties) {
    g.setStroke(coneStroke);
    AffineTransform origTrans = g.getTransform();
    g.translate(point.getX(), point.getY());
    g.rotate(theta);
    for (Shape shape : shapes) g.draw(shape);
    g.setTransform(origTrans);
  }

  public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
    return getBoundingRectangle(orientation).intersects(rect);
  }

  public void move(double dx, double dy, Rectangle2D bounds) {
    point.setLocation(autorangeX(point.getX() + dx, bounds), autorangeY(point.getY() + dy, bounds));
  }

  public ControlPoint[] getControlPoints(Court.Orientation orientation) {
    // The handle is 3 units out at angle theta - pi/2; dragging it to (x + 3, y) gives atan2(0, 3)
    // + pi/2 = pi/2, a quarter turn.
    return new ControlPoint[] {
      new ControlPoint(
        this,
        point.getX() + 3.0 * Math.cos(theta - Math.PI * 0.5),
        point.getY() + 3.0 * Math.sin(theta - Math.PI * 0.5),
        Color.yellow,
        true) {
        public void move(double nx, double ny, Rectangle2D bounds) {
          theta = Math.atan2(ny - point.getY(), nx - point.getX()) + Math.PI * 0.5;
        }
      }
    };
  }

  /**
   * Exactly the unrotated extents of the three segments, 4 by 3 around the point, whatever theta
   * is.
   */
  public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
    return new Rectangle2D.Double(point.getX() - 2, point.getY() - 1.5, 4, 3);
  }

  /**
   * Assigns a new point object, so a Point2D obtained earlier from getStart or getEnd no longer
   * tracks the stencil.
   */
  public void applyTransform(AffineTransform at) {
    Point2D.Double ptNew = new Point2D.Double();
    at.transform(point, ptNew);
    point = ptNew;
  }

  public Point2D getStart() {
    return point;
  }

  public Point2D getEnd() {
    return point;
  }

  public void write(DataOutputStream dos) throws IOException {
    dos.writeDouble(theta);
    dos.writeDouble(point.getX());
    dos.writeDouble(point.getY());
  }

  /**
   * Mirrors write: theta, then x, then y; id is ignored.
   */
  public void read(DataInputStream dis, short id) throws IOException {
    theta = dis.readDouble();
    point.setLocation(dis.readDouble(), dis.readDouble());
  }
}
