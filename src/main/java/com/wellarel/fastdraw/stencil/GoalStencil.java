/*
 * Draws a fixed outline of three line segments around a point, turned by theta, with one handle
 * that sets theta when dragged. The point and theta are the whole state: copy, equals, write and
 * read treat them as a pair, and moves and transforms change only the point.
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

public class GoalStencil extends Stencil {

  /**
   * Shared by every instance and set on the Graphics2D in render, where it stays after drawing;
   * only the transform is restored.
   */
  protected static BasicStroke goalStroke =
    new BasicStroke(ConversionToFeet.in(2.0f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);

  /**
   * Local outline with a = ConversionToFeet.in(15): a top edge from (-3,-a) to (3,-a), and two
   * legs from its ends out to x = -4 and x = 4 at y = a.
   */
  private static Shape[] shapes = {
    new Line2D.Double(-3, -ConversionToFeet.in(15), 3, -ConversionToFeet.in(15)),
    new Line2D.Double(-3, -ConversionToFeet.in(15), -4, ConversionToFeet.in(15)),
    new Line2D.Double(4, ConversionToFeet.in(15), 3, -ConversionToFeet.in(15))};

  protected Point2D.Double point = new Point2D.Double();

  protected double theta;

  private GoalStencil() {
    this(0.0, 0.0, 0.0);
  }

  public GoalStencil(double x, double y) {
    this(x, y, 0.0);
  }

  public GoalStencil(double x, double y, double t) {
    point.setLocation(x, y);
    theta = t;
  }

  public Stencil copy() {
    GoalStencil st = (GoalStencil) copyTypeOnly();
    st.point.x = this.point.x;
    st.point.y = this.point.y;
    st.theta = this.theta;
    return st;
  }

  public boolean equals(Object other) {
    if (this == other)
      return true;
    if (!(other instanceof GoalStencil))
      return false;

    final GoalStencil goalStencil = (GoalStencil) other;

    if (Double.compare(goalStencil.theta, theta) != 0)
      return false;
    if (!point.equals(goalStencil.point))
      return false;

    return true;
  }

  public short getStencilCode() {
    return 181;
  }

  public void render(Graphics2D g, RenderProperties renderProperties) {
    g.setStroke(goalStroke);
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

  /**
   * The handle sits 2.5 units from the point at angle theta - pi/2; with theta 0 that is (x, y -
   * 2.5), and dragging it back there gives atan2(-2.5, 0) + pi/2 = 0, so the angle round-trips.
   */
  public ControlPoint[] getControlPoints(Court.Orientation orientation) {
    return new ControlPoint[] {
      new ControlPoint(
        this,
        point.getX() + 2.5 * Math.cos(theta - Math.PI * 0.5),
        point.getY() + 2.5 * Math.sin(theta - Math.PI * 0.5),
        Color.yellow,
        true) {
        public void move(double nx, double ny, Rectangle2D bounds) {
          theta = Math.atan2(ny - point.getY(), nx - point.getX()) + Math.PI * 0.5;
        }
      }
    };
  }

  /**
   * Uses the unrotated extents of the shapes, -4..4 by -a..a around the point, whatever theta or
   * orientation is.
   */
  public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
    return new Rectangle2D.Double(
      point.getX() - 4, point.getY() - ConversionToFeet.in(15), 8, ConversionToFeet.in(30));
  }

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
   * Reads theta, x, y in the order write emits them; id is not consulted.
   */
  public void read(DataInputStream dis, short id) throws IOException {
    theta = dis.readDouble();
    point.setLocation(dis.readDouble(), dis.readDouble());
  }
}
