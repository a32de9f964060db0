package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.Geometry;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stencil representing a path made of straight and curved segments.
 *
 * @see RouteStencil
 */
public abstract class PathStencil extends RouteStencil {

    /**
     * Points along the path.
     */
    private Point2D.Float[] points;

    /**
     * List of segments determining if the path is straight or curved.
     */
    private int[] segments;

    /**
     * Shape of this stencil.
     */
    private GeneralPath path;


    /**
     * Constructs a path stencil from the given points and segment types.
     *
     * @param offset   The points of the route
     * @param segments The straight or curved portions of the segments
     * @param stroke   The stroke used to draw the path.
     * @param cap      The shape of the end cap.
     */
    public PathStencil(Point2D.Float[] offset, int[] segments, Stroke stroke, Shape cap) {
        super(stroke, cap);
        // The arrays are stored without copying, so later edits by the caller show through here.
        // path stays null until createPath first runs, from read, applyTransform or first use.
        points = offset;
        this.segments = segments;
    }

    /**
     * Returns a copy of this stencil.
     */
    @Override
    public Stencil copy() {
        PathStencil dup = (PathStencil) copyTypeOnly();
        // The copy gets its own points array, since applyTransform writes into points in place.
        // The segments array and path object are shared.
        dup.points = points.clone();
        dup.segments = segments;
        dup.path = path;
        dup.stroke = stroke;
        dup.cap = cap;
        return dup;
    }

    /**
     * Determines if the <code>Object</code> o is equal to this <code>PathStencil</code>. It is equal if they are both
     * PathStencils sharing the same points, segments and path.
     *
     * @param o The <code>Object</code> to compare this with.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof PathStencil)) {
            return false;
        }

        PathStencil that = (PathStencil) o;

        // Equality is by reference identity of the arrays and path, not by coordinates. Two
        // separately loaded but identical routes compare unequal.
        if (this.points != that.points) {
            return false;
        }

        if (this.segments != that.segments) {
            return false;
        }

        if (this.path != that.path) {
            return false;
        }

        return true;
    }

    /**
     * Implements the <code>render</code> method from <code>Stencil</code>.
     */
    @Override
    public void render(Graphics2D g, RenderProperties renderProps) {
        if (stroke != null) {
            g.setStroke(stroke);
        }

        if (path == null) {
            createPath();
        }

        g.draw(path);

        if (cap != null && points.length > 1) {
            // The cap angle comes from the direction of the last segment. It needs at least two
            // points, and the added quarter turn aligns the cap shape with that direction.
            double angle = Math.PI / 2 + (Math.atan2(points[points.length - 2].y - points[points.length - 1].y, points[points.length - 2].x - points[points.length - 1].x));
            // The cap always uses the plain stroke so a dashed or wavy route stroke does not
            // distort the head.
            g.setStroke(defaultStroke);

            AffineTransform atInitial = g.getTransform();
            g.translate(points[points.length - 1].x, points[points.length - 1].y);
            g.rotate(angle);

            if (cap instanceof Line2D) {
                g.draw(cap);
            } else {
                g.fill(cap);
            } 

            // The saved transform is restored so the translate and rotate do not leak into later
            // drawing.
            g.setTransform(atInitial);
        }
    }

    /**
     * Implements the <code>intersects</code> method from <code>Stencil</code>.
     */
    @Override
    public boolean intersects(Rectangle2D rect, Court.Orientation courtOrientationMarked) {
        if (path == null) {
            createPath();
        }

        return path.intersects(rect);
    }

    /**
     * Implements the <code>move</code> method from <code>Stencil</code>.
     */
    @Override
    public void move(double x, double y, Rectangle2D autorangeRegion) {
    }

    /**
     * Implements the <code>getControlPoints</code> method from <code>Stencil</code>.
     */
    @Override
    public ControlPoint[] getControlPoints(Court.Orientation courtOrientationMarked) {
        ControlPoint[] result = new ControlPoint[points.length];

        for (int i = 0; i < points.length; i++) {
            result[i] = new ControlPoint(this, points[i].x, points[i].y, Color.red, true, 2.0) {
                @Override
                public void move(double x, double y, Rectangle2D autorangeRegion) {
                }
            };
        }

        return result;
    }

    /**
     * Implements the <code>getBoundingRectangle</code> method from <code>Stencil</code>.
     */
    @Override
    public Rectangle2D getBoundingRectangle(Court.Orientation courtOrientationMarked) {
        // For a path that is a single point or a straight horizontal or vertical line, a zero
        // dimension is widened by 0.1 so the bounds stay selectable.
        if (path == null) {
            createPath();
        }

        Rectangle2D pathBounds = path.getBounds2D();

        if (pathBounds.getWidth() == 0) {
            pathBounds.add(points[0].x + .1, points[0].y);
        }

        if (pathBounds.getHeight() == 0) {
            pathBounds.add(points[0].x, points[0].y + .1);
        }

        return pathBounds;
    }

    /**
     * Implements the <code>applyTransform</code> method from <code>Stencil</code>.
     */
    @Override
    public void applyTransform(AffineTransform transform) {
        // New Float points replace each entry of the shared array, then the path is rebuilt from
        // them.
        for (int i = 0; i < points.length; i++) {
            Point2D.Float point = points[i];
            Point2D.Float trans = new Point2D.Float();
            transform.transform(point, trans);
            points[i] = trans;
        } 

        createPath();
    }

    /**
     * Implements the <code>getStart</code> method from <code>Stencil</code>.
     */
    @Override
    public Point2D getStart() {
        return points[0];
    }

    /**
     * Implements the <code>getEnd</code> method from <code>Stencil</code>.
     */
    @Override
    public Point2D getEnd() {
        return points[points.length - 1];
    }

    /**
     * Returns the location of the true end (offset so it doesn't get covered by the arrow head).
     *
     * @return the location of the arrow head in court coordinates.
     */
    @Override
    public Point2D getTrueEnd() {
        // The end is pulled back by the head offset toward the second-to-last point, so the line
        // stops where the arrow head begins.
        if (points.length < 2) {
            return getEnd();
        }

        return Geometry.offsetPoint(getEnd(), -getHeadOffset(), points[points.length - 2]);
    }

    @Override
    public void setStart(Point2D start) {
        // Coordinates are narrowed to float. The path is rebuilt so the drawn shape follows the
        // new point.
        points[0] = new Point2D.Float((float) start.getX(), (float) start.getY());
        createPath();
    }

    @Override
    public void setEnd(Point2D end) {
        points[points.length - 1] = new Point2D.Float((float) end.getX(), (float) end.getY());
        createPath();
    }

    /**
     * Writes the object to an output stream.
     *
     * @param out The stream to receive the data.
     * @throws IOException when writing to the stream throws.
     */
    @Override
    public void write(DataOutputStream out) throws IOException {
        // The layout is the point count, then count x,y float pairs, then count-1 segment ints.
        // read depends on the segment count being one less than the point count.
        out.writeInt(points.length);

        for (Point2D.Float point : points) {
            out.writeFloat(point.x);
            out.writeFloat(point.y);
        }

        for (int segment : segments) {
            out.writeInt(segment);
        }

    }

    /**
     * Reads the object from an input stream.
     *
     * @param in The stream to produce the data.
     * @throws IOException when reading the stream throws.
     */
    @Override
    public void read(DataInputStream in, short version) throws IOException {
        int count = in.readInt();

        // A count below 1 is rejected, since createPath needs points[0]. One point gives zero
        // segments.
        if (count < 1) {
            throw new IOException("Invalid point count: " + count);
        }

        List<Point2D.Float> readPoints = new ArrayList<Point2D.Float>();

        for (int i = 0; i < count; i++) {
            readPoints.add(new Point2D.Float(in.readFloat(), in.readFloat()));
        }

        points = readPoints.toArray(new Point2D.Float[count]);

        // Each segment joins consecutive points, so there is exactly one fewer than points.
        segments = new int[points.length - 1];

        for (int i = 0; i < segments.length; i++) {
            segments[i] = in.readInt();
        }

        createPath();
    }

    /**
     * Generates the path and shape to be drawn
     */
    private void createPath() {
        path = new GeneralPath();
        path.moveTo(points[0].x, points[0].y);

        for (int i = 1; i < points.length; i++) {
            // Segment type 0 draws straight and 2 draws curved. Any other value adds nothing, so
            // the path resumes from the previous point.
            switch (segments[i - 1]) {
            case 0: // straight
                path.lineTo(points[i].x, points[i].y);
                break;
            case 2: // curve
                Point2D.Float cp = null;

                // A curve needs a point before and after the segment to define its tangents. The
                // first and last segments therefore fall back to a straight line.
                if (i >= 2 && i + 1 < points.length) {
                    cp = reduceToCurve(points[i - 2], points[i - 1], points[i], points[i + 1]);
                }

                if (cp != null) {
                    path.quadTo(cp.x, cp.y, points[i].x, points[i].y);
                } else {
                    path.lineTo(points[i].x, points[i].y);
                }

                break;
            }
        }
    }

    /**
     * Converts a two line segments (specified by their endpoints: p1, p2, p3, p4) into a curve segment ending at p3
     * with extended to cp the intersection of the lines through p1 - p2 and p3 - p4.
     *
     * @param p1 First endpoint of first segment of line before curve
     * @param p2 Second endpoint of first segment of line before curve
     * @param p3 First endpoint of second segment of line before curve
     * @param p4 Second endpoint of second segment of line before curve
     * @return The control point of the curved route or null if no curve is possible
     */
    static Point2D.Float reduceToCurve(Point2D.Float p1, Point2D.Float p2, Point2D.Float p3, Point2D.Float p4) {
        // The tolerance of 0.001 treats nearly vertical segments as vertical so the slope division
        // does not blow up.
        if (Math.abs(p2.x - p1.x) < 0.001f && Math.abs(p3.x - p4.x) < 0.001f) {
            // Both vertical.
            return null;
        } else if (Math.abs(p2.x - p1.x) < 0.001f) {
            float m2 = (p4.y - p3.y) / (p4.x - p3.x);
            float b2 = p3.y - m2 * p3.x;
            // For a vertical first line, the control point lies at x = p1.x on the second line.
            // Example: p3 (1,0), p4 (2,2) gives m2=2, b2=-2, so at p1.x=0 the point is (0,-2).
            return new Point2D.Float(p1.x, m2 * p1.x + b2);
        } else if (Math.abs(p3.x - p4.x) < 0.001f) {
            float m1 = (p2.y - p1.y) / (p2.x - p1.x);
            float b1 = p1.y - m1 * p1.x;
            return new Point2D.Float(p3.x, m1 * p3.x + b1);
        } else {
            float m1 = (p2.y - p1.y) / (p2.x - p1.x);
            float b1 = p1.y - m1 * p1.x;
            float m2 = (p4.y - p3.y) / (p4.x - p3.x);
            float b2 = p3.y - m2 * p3.x;
            // Parallel lines make m1-m2 zero. The result is then infinite or NaN; both are
            // rejected below.
            float x0 = (b2 - b1) / (m1 - m2);
            // y is the average of both lines evaluated at x0, so float error in either line is
            // split evenly.
            float y0 = ((m1 + m2) * x0 + (b1 + b2)) / 2;

            if (Float.isNaN(x0) || Float.isNaN(y0) || Float.isInfinite(x0) || Float.isInfinite(y0)) {
                return null;
            } else {
                return new Point2D.Float(x0, y0);
            }
        }
    }

}
