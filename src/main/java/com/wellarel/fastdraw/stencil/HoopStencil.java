/*
 * Hoop marker placed at a point and rotated by theta, drawn as a backboard line and a rim circle.
 * Moving shifts the point, while the single control point turns theta. write stores theta, x, y in
 * that order, and read consumes them in the same order.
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
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HoopStencil extends Stencil {
  protected static BasicStroke hoopStroke = new BasicStroke(ConversionToFeet.in(2), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
  private static Shape[] shapes = new Shape[] {
    new Line2D.Double(-3, -ConversionToFeet.in(15), 3, -ConversionToFeet.in(15)),
    new Ellipse2D.Double(-ConversionToFeet.in(9), -ConversionToFeet.in(9), ConversionToFeet.in(18), ConversionToFeet.in(18))
  };
  
  protected Point2D.Double point = new Point2D.Double();
  /**
   * Rotation in radians, applied after translating to point in render.
   */
  protected double theta;

  private HoopStencil() {
    this(0, 0, 0);
  }
  
  public HoopStencil(double x, double y) {
    this(x, y, 0);
  }

  public HoopStencil(double x, double y, double theta) {
    point.setLocation(x, y);
    this.theta = theta;
  }
  
  public short getStencilCode() {
    return 110;
  }

  public Stencil copy() {
    // Fields are copied by value, so the copy does not share this point object.
    HoopStencil result = (HoopStencil) copyTypeOnly();
    result.point.x = point.x;
    result.point.y = point.y;
    result.theta = theta;
    return result;
  }

  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof HoopStencil)) return false;

    final HoopStencil hoopStencil = (HoopStencil) obj;

    // Double.compare counts NaN as equal to itself and tells 0.0 apart from -0.0.
    if (Double.compare(hoopStencil.theta, theta) != 0) return false;
    if (!point.equals(hoopStencil.point)) return false;

    return true;
  }

  public void render(Graphics2D g2d, RenderProperties props) {
    g2d.setStroke(hoopStroke);
    AffineTransform transform = g2d.getTransform();
    g2d.translate(point.getX(), point.getY());
    g2d.rotate(theta);
    for(Shape shape : shapes)
      g2d.draw(shape);
    g2d.setTransform(transform);
  }

  public boolean intersects(Rectangle2D region, Court.Orientation orientation) {
    return getBoundingRectangle(orientation).intersects(region);
  }

  public void move(double dX, double dY, Rectangle2D constraints) {
    point.setLocation(autorangeX(point.getX() + dX, constraints), autorangeY(point.getY() + dY, constraints));
  }

  public ControlPoint[] getControlPoints(Court.Orientation orientation) {
    // The handle sits 2.5 units out along local negative y, on the backboard side. At theta 0 it
    // is at (x, y - 2.5).
    return new ControlPoint[] {
        new ControlPoint(this, point.getX() + 2.5 * Math.cos(theta - Math.PI / 2), point.getY() + 2.5 * Math.sin(theta - Math.PI / 2), Color.YELLOW, true) {
          public void move(double xPrime, double yPrime, Rectangle2D constraints) {
            // Inverts the handle placement so theta follows the drag. For example, dragging to (x
            // + 1, y) gives atan2(0, 1) + π/2 = π/2.
            HoopStencil.this.theta = Math.atan2(yPrime - HoopStencil.this.point.getY(), xPrime - HoopStencil.this.point.getX()) + Math.PI / 2;
          }
        }
    };
  }

  public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
    // The box is a fixed 2 by 2 square around point, ignoring theta and orientation.
    return new Rectangle2D.Double(point.getX() - 1, point.getY() - 1, 2, 2);
  }

  public void applyTransform(AffineTransform transform) {
    Point2D.Double newPoint = new Point2D.Double();
    transform.transform(point, newPoint);
    // Only the position is transformed; theta is kept, so rotating the transform does not turn the
    // hoop.
    point = newPoint;
  }

  public Point2D getStart() {
    // Returns the live point, so changes by the caller move the hoop. The same point serves as
    // both start and end.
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

  public void read(DataInputStream dis, short version) throws IOException {
    // The version argument is not used, and fields are read in write's order. Java evaluates the
    // setLocation arguments left to right, so x is read before y.
    theta = dis.readDouble();
    point.setLocation(dis.readDouble(), dis.readDouble());
  }

}
