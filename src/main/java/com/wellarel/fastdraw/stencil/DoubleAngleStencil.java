/*
 * Models a route made of three joined straight segments, defined by a start point, two corners and
 * an end point, with a stroke and an optional end cap supplied by subclasses. Editing goes through
 * move, the control-point handles, setStart/setEnd and applyTransform, which all update the three
 * Line2D fields directly. Rendering, hit testing and bounds read those same fields. write and read
 * store only the four distinct points and rebuild the shared corners on load.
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

public abstract class DoubleAngleStencil extends RouteStencil {

    /**
     * The first segment runs from the start to the first corner, and its end must equal line2's
     * start.
     */
    private Line2D.Double line1 = new Line2D.Double();

    private Line2D.Double line2 = new Line2D.Double();

    /**
     * The last segment runs from the second corner to the end, and render places the cap at its
     * second point.
     */
    private Line2D.Double line3 = new Line2D.Double();

    public DoubleAngleStencil(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4,
            Stroke stroke, Shape cap) {
        super(stroke, cap);
        line1.setLine(x1, y1, x2, y2);
        line2.setLine(x2, y2, x3, y3);
        line3.setLine(x3, y3, x4, y4);
    }

    @Override
    public Stencil copy() {
        // copyTypeOnly supplies a fresh instance of the same subclass; every coordinate is then
        // copied by value, while stroke and cap are shared by reference.
        DoubleAngleStencil stencil = (DoubleAngleStencil) copyTypeOnly();
        stencil.line1.x1 = line1.x1;
        stencil.line1.y1 = line1.y1;
        stencil.line1.x2 = line1.x2;
        stencil.line1.y2 = line1.y2;
        stencil.line2.x1 = line2.x1;
        stencil.line2.y1 = line2.y1;
        stencil.line2.x2 = line2.x2;
        stencil.line2.y2 = line2.y2;
        stencil.line3.x1 = line3.x1;
        stencil.line3.y1 = line3.y1;
        stencil.line3.x2 = line3.x2;
        stencil.line3.y2 = line3.y2;
        stencil.stroke = stroke;
        stencil.cap = cap;
        return stencil;
    }

    /**
     * Two stencils compare equal when all three segments match under Geometry.isEqual, so stroke,
     * cap and the concrete subclass are ignored.
     */
    public boolean equals(Object obj) {

        if (this == obj)
            return true;

        if (!(obj instanceof DoubleAngleStencil))
            return false;

        DoubleAngleStencil stencil = (DoubleAngleStencil) obj;

        if (!Geometry.isEqual(line1, stencil.line1))
            return false;

        if (!Geometry.isEqual(line2, stencil.line2))
            return false;

        if (!Geometry.isEqual(line3, stencil.line3))
            return false;

        return true;

    }

    @Override
    public void render(Graphics2D g, RenderProperties properties) {
        if (stroke != null)
            g.setStroke(stroke);

        g.draw(line1);
        g.draw(line2);
        g.draw(line3);

        // The cap is drawn only when one exists and getHead() returns 0.
        if (cap != null && getHead() == 0) {
            // Adding a quarter turn to the angle of the vector pointing from the end back toward
            // the corner gives the rotation. Example: a segment from (0,0) to (10,0) gives
            // atan2(0,-10) = π, so theta = 3π/2.
            double theta = Math.PI / 2 + Math.atan2(line3.getY1() - line3.getY2(), line3.getX1() - line3.getX2());

            g.setStroke(defaultStroke);

            // The transform is saved so that the translate and rotate apply only to the cap and
            // are undone afterwards; the stroke set above stays on g.
            AffineTransform transform = g.getTransform();
            g.translate(line3.getX2(), line3.getY2());
            g.rotate(theta);
            // Line caps are stroked because filling a line paints nothing; any other shape is
            // filled.
            if (cap instanceof Line2D)
                g.draw(cap);
            else
                g.fill(cap);

            g.setTransform(transform);
        }
    }

    @Override
    public boolean intersects(Rectangle2D r, Court.Orientation orientation) {
        // The orientation is not used, and a hit on any one segment counts.
        return line1.intersects(r) || line2.intersects(r) || line3.intersects(r);
    }

    @Override
    public void move(double dx, double dy, Rectangle2D boundary) {
        // Each endpoint is shifted and then passed to autorangeX/autorangeY with the boundary. A
        // shared corner is computed from identical arguments in both segments that use it.
        line1.setLine(autorangeX(line1.getX1() + dx, boundary), autorangeY(line1.getY1() + dy, boundary),
                autorangeX(line1.getX2() + dx, boundary), autorangeY(line1.getY2() + dy, boundary));

        line2.setLine(autorangeX(line2.getX1() + dx, boundary), autorangeY(line2.getY1() + dy, boundary),
                autorangeX(line2.getX2() + dx, boundary), autorangeY(line2.getY2() + dy, boundary));

        line3.setLine(autorangeX(line3.getX1() + dx, boundary), autorangeY(line3.getY1() + dy, boundary),
                autorangeX(line3.getX2() + dx, boundary), autorangeY(line3.getY2() + dy, boundary));

    }

    @Override
    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        // There are four handles: the start, both corners and the end. Each handle writes straight
        // into the segments without using the boundary.
        return new ControlPoint[] {

                new ControlPoint(this, line1.getX1(), line1.getY1()) {

                    public void move(double x, double y, Rectangle2D boundary) {
                        line1.setLine(x, y, line1.getX2(), line1.getY2());
                    }

                },

                new ControlPoint(this, line2.getX1(), line2.getY1()) {

                    // A corner handle updates both segments that meet there, which keeps the chain
                    // joined.
                    public void move(double x, double y, Rectangle2D boundary) {
                        line1.setLine(line1.getX1(), line1.getY1(), x, y);
                        line2.setLine(x, y, line2.getX2(), line2.getY2());
                    }

                },

                new ControlPoint(this, line2.getX2(), line2.getY2()) {

                    public void move(double x, double y, Rectangle2D boundary) {
                        line2.setLine(line2.getX1(), line2.getY1(), x, y);
                        line3.setLine(x, y, line3.getX2(), line3.getY2());
                    }

                },

                new ControlPoint(this, line3.getX2(), line3.getY2()) {

                    public void move(double x, double y, Rectangle2D boundary) {
                        line3.setLine(line3.getX1(), line3.getY1(), x, y);
                    }

                },

        };
    }

    @Override
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {

        // The rectangle starts as a zero-size box at the start point and grows to include the
        // other three points.
        Rectangle2D.Double bounds = new Rectangle2D.Double(line1.getX1(), line1.getY1(), 0, 0);

        bounds.add(line2.getX1(), line2.getY1());
        bounds.add(line2.getX2(), line2.getY2());
        bounds.add(line3.getX2(), line3.getY2());

        // A zero width or height is padded by 0.1 so the box never collapses. Example: if all x
        // values are 5, the width becomes 0.1.
        if (bounds.getWidth() == 0)
            bounds.add(line1.getX1() + 0.1, line1.getY1());

        if (bounds.getHeight() == 0)
            bounds.add(line1.getX1(), line1.getY1() + 0.1);

        return bounds;

    }

    @Override
    public void applyTransform(AffineTransform transform) {

        // Each segment's two endpoints are transformed separately. A shared corner is transformed
        // twice from equal coordinates, so both copies land on the same point.
        Point2D src1 = new Point2D.Double(line1.getX1(), line1.getY1());
        Point2D dest1 = new Point2D.Double();
        Point2D src2 = new Point2D.Double(line1.getX2(), line1.getY2());
        Point2D dest2 = new Point2D.Double();

        transform.transform(src1, dest1);
        transform.transform(src2, dest2);

        line1.setLine(dest1, dest2);

        Point2D src3 = new Point2D.Double(line2.getX1(), line2.getY1());
        Point2D dest3 = new Point2D.Double();
        Point2D src4 = new Point2D.Double(line2.getX2(), line2.getY2());
        Point2D dest4 = new Point2D.Double();

        transform.transform(src3, dest3);
        transform.transform(src4, dest4);

        line2.setLine(dest3, dest4);

        Point2D src5 = new Point2D.Double(line3.getX1(), line3.getY1());
        Point2D dest5 = new Point2D.Double();
        Point2D src6 = new Point2D.Double(line3.getX2(), line3.getY2());
        Point2D dest6 = new Point2D.Double();

        transform.transform(src5, dest5);
        transform.transform(src6, dest6);

        line3.setLine(dest5, dest6);

    }

    @Override
    public Point2D getStart() {
        return line1.getP1();
    }

    @Override
    public Point2D getEnd() {
        return line3.getP2();
    }

    @Override
    public Point2D getTrueEnd() {
        // The end, the negated head offset and the last segment's start are passed to
        // Geometry.offsetPoint.
        return Geometry.offsetPoint(line3.getP2(), -getHeadOffset(), line3.getP1());
    }

    @Override
    public void setStart(Point2D point) {
        // Only the first point changes, and the first corner stays where it is.
        line1.setLine(point, line1.getP2());
    }

    @Override
    public void setEnd(Point2D point) {
        // Only the final point moves, so the second corner is unchanged.
        line3.setLine(line3.getP1(), point);
    }

    @Override
    public void write(DataOutputStream stream) throws IOException {
        // Eight doubles are written: the start, the first corner, the second corner and the end.
        // Redundant copies of shared corners are left out.
        stream.writeDouble(line1.x1);
        stream.writeDouble(line1.y1);
        stream.writeDouble(line1.x2);
        stream.writeDouble(line1.y2);

        stream.writeDouble(line2.x2);
        stream.writeDouble(line2.y2);

        stream.writeDouble(line3.x2);
        stream.writeDouble(line3.y2);
    }

    @Override
    public void read(DataInputStream stream, short version) throws IOException {

        // Java evaluates the arguments left to right, so the four reads fill x1, y1, x2 and y2 in
        // the order they were written. The version argument is not consulted.
        line1.setLine(stream.readDouble(), stream.readDouble(), stream.readDouble(), stream.readDouble());

        // Each later segment begins at the end of the previous one, so the corners are rebuilt
        // from a single stored copy.
        line2.setLine(line1.x2, line1.y2, stream.readDouble(), stream.readDouble());

        line3.setLine(line2.x2, line2.y2, stream.readDouble(), stream.readDouble());

    }

}
