/*
 * Holds a drawing route as a chain of line, quadratic and cubic pieces, where each piece begins
 * exactly where the previous one ends, and renders, hit-tests, moves, transforms, copies and
 * serializes that chain. The pieces are inner Segment objects that keep the real Java2D curve
 * geometry, while editing goes through getPoints, setPoints and draggable control points that, for
 * curves, use derived handle positions instead of the raw control points. Appending goes through
 * appendSegment or add, which keep the chain joined; read rebuilds the chain from a shared start
 * point plus each piece's remaining points, in the order write emits them.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.Geometry;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.stencil.util.CubicHelper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MultiSegmentStencil extends RouteStencil {
    /**
     * The declaration order is part of the stored format and of updateLastSegment: write stores
     * the ordinal as a byte and read indexes values() with it, and updateLastSegment maps 2, 3 and
     * 4 points to indexes 0, 1 and 2, so reordering or inserting constants changes both.
     */
    public static enum SegmentType {
        LINE,
        QUAD_CURVE,
        CUBIC_CURVE,
    }

    public MultiSegmentStencil(RouteType type) {
        super(type);
    }

    @SuppressWarnings("unused")
    private MultiSegmentStencil() {
        this(RouteType.CUT);
    }

    /** A cut of one line segment running defaultLength to the right of the given point. */
    public MultiSegmentStencil(double x, double y) {
        this(RouteType.CUT);
        // appendSegment places this first segment at the origin; setPoints then overwrites both
        // ends, so the result starts at (x, y).
        appendSegment(SegmentType.LINE).setPoints(new Point2D[] { new Point2D.Double(x, y), new Point2D.Double(x + defaultLength, y) });
    }

    /**
     * Segments in drawing order; each one's start must equal the previous one's end, as add
     * asserts.
     */
    private List<Segment> segments = new ArrayList<Segment>();

    public short getStencilCode() {
        // The code depends on the route type's ordinal, so a type with ordinal 2 yields 192.
        return (short) (190 + type.ordinal());
    }

    public boolean isCut() {
        return type == RouteType.CUT;
    }

    public boolean isDribble() {
        return type == RouteType.DRIBBLE;
    }

    public boolean isPass() {
        return type == RouteType.PASS;
    }

    public boolean isScreen() {
        return type == RouteType.SCREEN;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the segments' geometry, compared pairwise in order; the route
        // type and the copied attributes are not compared.
        if (obj == this)
            return true;
        if (!(obj instanceof MultiSegmentStencil))
            return false;
        MultiSegmentStencil that = (MultiSegmentStencil) obj;
        if (that.getSegmentCount() != this.getSegmentCount())
            return false;
        for (int i = 0; i < this.getSegmentCount(); i++) {
            if (!that.getSegment(i).equals(this.getSegment(i)))
                return false;
        }
        return true;
    }

    @Override
    public void render(Graphics2D g, RenderProperties props) {
        if (stroke != null) {
            g.setStroke(stroke);
        }
        for (Segment seg : segments) {
            g.draw(seg.getShape());
        }
        // The cap is drawn only when getHead() is zero, aimed from the last segment's
        // second-to-last real point to its end: the start for a line, the real control point for a
        // quadratic curve and the second control point for a cubic.
        if (cap != null && getHead() == 0) {
            Segment seg = lastSegment();
            Point2D[] pts = seg.getRealPoints();
            renderCap(g, pts[pts.length - 2], seg.getEnd());
        }

    }

    @Override
    public boolean intersects(Rectangle2D bounds, Court.Orientation orientation) {
        // A hit on any single segment is enough; a stencil with no segments never intersects.
        for (Segment seg : segments) {
            if (intersectsShape(bounds, seg.getShape()))
                return true;
        }
        return false;
    }

    @Override
    public void move(double deltaX, double deltaY, Rectangle2D boundary) {
        // Each segment moves its own copy of a junction, but both neighbours get the same delta
        // and boundary, so joined ends are shifted alike.
        for (Segment seg : segments)
            seg.move(deltaX, deltaY, boundary);
    }

    @Override
    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        // The list alternates junction handles and inner handles: junction 0, segment 0's inner
        // handles, junction 1, and so on, ending with the final end point. A line followed by a
        // cubic gives 3 junctions plus 0 and 2 inner handles, 5 in all. The last call uses
        // lastSegment, so at least one segment is expected.
        List<ControlPoint> list = new ArrayList<ControlPoint>();
        int i;
        for (i = 0; i < segments.size(); i++) {
            addControlPoint(list, i);
            segments.get(i).addInnerControlPoints(list);
        }
        addControlPoint(list, segments.size());
        return list.toArray(new ControlPoint[list.size()]);
    }

    /**
     * Junction i is the start of segment i, or, when i equals the segment count, the end of the
     * last segment.
     */
    private void addControlPoint(List<ControlPoint> list, final int i) {
        Point2D pt = i < segments.size() ? segments.get(i).getStart() : lastSegment().getEnd();
        list.add(new ControlPoint(this, pt.getX(), pt.getY(),
                Color.green, false) {
            public void move(double deltaX, double deltaY, Rectangle2D boundary) {
                // The handle's move takes the values it receives as the junction's new coordinates
                // and writes them to both adjoining segments, the end of segment i - 1 and the
                // start of segment i, so dragging keeps the chain joined; the outermost junctions
                // touch only one segment.
                if (i > 0)
                    segments.get(i - 1).setEnd(new Point2D.Double(deltaX, deltaY));
                if (i < segments.size())
                    segments.get(i).setStart(new Point2D.Double(deltaX, deltaY));
            }
        });
    }

    public Segment lastSegment() {
        assert segments.size() > 0;
        return segments.get(segments.size()-1);
    }

    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        // Seeding the rectangle at the start point with zero size stops Rectangle2D.add from also
        // stretching it to include the origin; with no segments the result is the empty rectangle
        // at the origin.
        Rectangle2D.Double rect = new Rectangle2D.Double();
        if (segments.size() > 0) {
            Point2D start = segments.get(0).getStart();
            rect.setRect(start.getX(), start.getY(), 0, 0);
        }
        for (Segment seg : segments) {
            seg.accumulateBoundingRectangle(rect);
        }
        return rect;
    }

    public Stencil copy() {
        // Attributes come from copyAttributes, and each segment is copied so the new stencil does
        // not share curve objects with this one.
        MultiSegmentStencil that = new MultiSegmentStencil(this.type);
        copyAttributes(that);
        for (Segment seg : segments) {
            that.add(seg.copy());
        }
        return that;
    }

    private void add(Segment segment) {
        // Requires the new segment to start where the current last one ends; the check runs only
        // with assertions enabled.
        assert segments.size() == 0 || lastSegment().getEnd().equals(segment.getStart());
        segments.add(segment);
    }

    public Point2D getStart() {
        // A stencil with no segments reports the origin rather than failing.
        return segments.size() > 0 ? segments.get(0).getStart() : new Point2D.Double(0.0, 0.0);
    }

    public Point2D getEnd() {
        return segments.size() > 0 ? lastSegment().getEnd() : new Point2D.Double(0.0, 0.0);
    }

    public Point2D getTrueEnd() {
        if (segments.size() > 0) {
            // Uses the real points, not the editing points, so the offset is taken relative to the
            // actual final control point (or the start, for a line), with the head offset negated
            // before Geometry.offsetPoint is applied.
            Segment last = lastSegment();
            Point2D[] pts = last.getRealPoints();
            assert pts.length >= 2;
            Point2D endPoint = pts[pts.length - 1];
            return Geometry.offsetPoint(endPoint,
                    -getHeadOffset(), pts[pts.length - 2]);
        } else {
            return new Point2D.Double(0.0, 0.0);
        }
    }

    public void setStart(Point2D pt) {
        // Only the first segment's start moves; later junctions stay where they are.
        if (segments.size() > 0)
            segments.get(0).setStart(pt);
    }

    public void setEnd(Point2D pt) {
        if (segments.size() > 0)
            lastSegment().setEnd(pt);
    }

    public void applyTransform(AffineTransform transform) {
        // Transforms the editing points and rebuilds each segment through setPoints. For a
        // quadratic curve the editing midpoint is an affine combination of the real points, so the
        // result matches transforming the real control point directly.
        for (Segment seg : segments) {
            Point2D[] pts = seg.getPoints();
            Point2D[] newPts = new Point2D[pts.length];
            transform.transform(pts, 0, newPts, 0, pts.length);
            seg.setPoints(newPts);
        }
    }

    public void write(DataOutputStream os) throws IOException {
        // Layout: a short count, then, only if the count is positive, the shared start point as
        // two doubles, then per segment a type byte followed by that segment's own points after
        // its start. One line segment takes 2 + 16 + 1 + 16 = 35 bytes.
        os.writeShort(segments.size());
        if (segments.size() > 0) {
            writePoint(os, segments.get(0).getStart());
            for (Segment seg : segments) {
                os.writeByte(seg.getType().ordinal());
                seg.write(os);
            }
        }
    }

    private static void writePoint(DataOutputStream os, Point2D pt) throws IOException {
        os.writeDouble(pt.getX());
        os.writeDouble(pt.getY());

    }

    public void read(DataInputStream is, short version) throws IOException {
        // The version argument is not consulted, and new segments are appended after any already
        // held.
        int count = is.readShort();
        if (count > 0) {
            Point2D pt0 = readPoint(is);
            for (int i = 0; i < count; i++) {
                byte b = is.readByte();
                Segment seg = appendSegment(SegmentType.values()[b]);
                // appendSegment has already placed the segment at the previous end, so this mainly
                // matters for the first segment, which would otherwise stay at the origin; the
                // start must be set before seg.read fills in the rest.
                seg.setStart(pt0);
                seg.read(is);
                // Each following segment starts at the end just read, mirroring write, which
                // stores each shared point once.
                pt0 = seg.getEnd();
            }
        }
    }

    private static Point2D readPoint(DataInputStream is)  throws IOException {
        return new Point2D.Double(is.readDouble(), is.readDouble());
    }

    public Segment appendSegment(SegmentType type) {
        // Each new segment is created with all its points at the origin.
        Segment seg = null;
        switch (type) {
            case LINE:
                seg = new LineSegment();
                break;
            case QUAD_CURVE:
                seg = new QuadSegment();
                break;
            case CUBIC_CURVE:
                seg = new CubicSegment();
                break;
            default:
                assert false;
                break;
        }
        // Moving by the previous end's coordinates shifts every point of the fresh segment from
        // the origin onto that end, so add's continuity check passes; a null boundary is passed
        // for this shift. The first segment stays at the origin.
        if (segments.size() > 0) {
            Point2D pt = lastSegment().getEnd();
            seg.move(pt.getX(), pt.getY(), null);
        }
        add(seg);
        return seg;
    }

    public int getSegmentCount() {
        return segments.size();
    }

    public Segment getSegment(int i) {
        return segments.get(i);
    }

    public void updateLastSegment(RouteType routeType, List<Point2D> points) {
        // Changing the route type through setMotionType also refreshes the stroke and cap.
        assert segments.size() > 0;
        if (this.type != routeType)
            setMotionType(routeType);
        assert points.size() >= 2 && points.size() <= 4;
        // The point count picks the segment type: 2 gives LINE, 3 QUAD_CURVE, 4 CUBIC_CURVE.
        SegmentType segType = SegmentType.values()[points.size() - 2];
        Segment seg = lastSegment();
        if (seg.getType() != segType) {
            // A different kind replaces the last segment; appendSegment puts the replacement at
            // the new last end, or at the origin if none is left, and setPoints then overwrites
            // all its points with the given editing-form points.
            segments.remove(seg);
            seg = appendSegment(segType);
        }
        seg.setPoints(points.toArray(new Point2D[points.size()]));
    }

    public void setMotionType(RouteType type) {
        // Stroke and cap follow the type, so the next render picks up the change.
        this.type = type;
        this.stroke = type.getStroke();
        this.cap = type.getCap();
    }

    public void append(MultiSegmentStencil that) {
        // Requires the other stencil to start where this one ends, then copies its segments rather
        // than taking them over.
        assert this.getEnd().equals(that.getStart());
        for (Segment seg : that.segments) {
            add(seg.copy());
        }
    }

    /**
     * Each segment keeps its Java2D geometry. getPoints and setPoints use editing points, while
     * getRealPoints returns the curve's actual defining points; write stores only the points after
     * the start, and read expects the caller to have set that start already.
     */
    public abstract class Segment {
        public abstract SegmentType getType();
        public abstract Shape getShape();
        public abstract Point2D getStart();
        public abstract Point2D getEnd();
        public abstract void setStart(Point2D pt);
        public abstract void setEnd(Point2D pt);
        public abstract boolean equals(Object other);
        public abstract Point2D[] getPoints();
        public abstract Point2D[] getRealPoints();
        public abstract void setPoints(Point2D[] pts);
        public abstract void write(DataOutputStream os) throws IOException;
        public abstract void read(DataInputStream is) throws IOException;
        public abstract void move(double deltaX, double deltaY, Rectangle2D boundary);
        public abstract void addInnerControlPoints(List<ControlPoint> controlPoints);
        public abstract void accumulateBoundingRectangle(Rectangle2D.Double rect);
        public abstract Segment copy();

        /**
         * apply deltas to this point, then adjust it so that it lies in the boundary
         */
        protected Point2D movePoint(Point2D pt, double deltaX, double deltaY, Rectangle2D boundary) {
            return new Point2D.Double(
                    autorangeX(pt.getX() + deltaX, boundary),
                    autorangeY(pt.getY() + deltaY, boundary));
        }
    }

    private class LineSegment extends Segment {
        private Line2D.Double line = new Line2D.Double();

        public void accumulateBoundingRectangle(java.awt.geom.Rectangle2D.Double rect) {
            rect.add(getStart());
            rect.add(getEnd());
        }

        public SegmentType getType() {
            return SegmentType.LINE;
        }

        public Shape getShape() {
            return line;
        }

        public Point2D getStart() {
            // Line2D getP1 and getP2 return new point objects, so callers cannot change the line
            // through them.
            return line.getP1();
        }

        public Point2D getEnd() {
            return line.getP2();
        }

        public void setStart(Point2D pt) {
            line.setLine(pt, line.getP2());
        }

        public void setEnd(Point2D pt) {
            line.setLine(line.getP1(), pt);
        }

        public boolean equals(Object other) {
            if (other == null || !(other instanceof LineSegment))
                return false;
            return Geometry.isEqual(this.line, ((LineSegment) other).line);
        }

        public Point2D[] getPoints() {
            return new Point2D[] {line.getP1(), line.getP2()};
        }

        public Point2D[] getRealPoints() {
            return getPoints();
        }

        public void setPoints(Point2D[] pts) {
            line.setLine(pts[0], pts[1]);
        }

        public void write(DataOutputStream os) throws IOException {
            // Only the end is stored; the start is shared with the previous segment or is the
            // stencil's stored start point.
            writePoint(os, line.getP2());
        }

        public void read(DataInputStream is) throws IOException {
            line.setLine(line.getP1(), readPoint(is));
        }

        public void move(double deltaX, double deltaY, Rectangle2D boundary) {
            line.setLine(
                    movePoint(line.getP1(), deltaX, deltaY, boundary),
                    movePoint(line.getP2(), deltaX, deltaY, boundary));
        }

        public void addInnerControlPoints(List<ControlPoint> controlPoints) {
            // no inner control points
        }

        public Segment copy() {
            LineSegment that = new LineSegment();
            that.line.setLine(this.line.getP1(), this.line.getP2());
            return that;
        }
    }

    private class QuadSegment extends Segment {
        QuadCurve2D.Double curve = new QuadCurve2D.Double();

        private Point2D getCtrlPt() {
            // Returns the curve's point at t = 0.5, which is a quarter of each end plus half the
            // control point. With ends (0,0) and (4,0) and control (2,4), this gives (2,2).
            double x = (curve.getCtrlX() + (curve.getX1() + curve.getX2())/2.0)/2.0;
            double y = (curve.getCtrlY() + (curve.getY1() + curve.getY2())/2.0)/2.0;
            return new Point2D.Double(x, y);
        }

        private void setCtrlPt(Point2D pt) {
            Point2D.Double ctrlPt = convertCtrlPtForCurve(pt);
            curve.setCurve(curve.getP1(), ctrlPt, curve.getP2());
        }

        private Point2D.Double convertCtrlPtForCurve(Point2D pt) {
            // Inverts getCtrlPt using the current ends: control = 2 * midpoint - average of the
            // ends. For (2,2) with ends (0,0) and (4,0) this gives back (2,4). Because it reads
            // the curve's current ends, they must already be set.
            return new Point2D.Double(
                    2 * pt.getX() - (curve.getX1() + curve.getX2())/2.0,
                    2 * pt.getY() - (curve.getY1() + curve.getY2())/2.0);
        }

        public void accumulateBoundingRectangle(java.awt.geom.Rectangle2D.Double rect) {
            rect.add(curve.getP1());
            // Uses the real control point; the curve lies inside its control triangle, so the
            // rectangle covers it, though it may be larger than the curve.
            rect.add(curve.getCtrlPt());
            rect.add(curve.getP2());
        }

        public SegmentType getType() {
            return SegmentType.QUAD_CURVE;
        }

        public Shape getShape() {
            return curve;
        }

        public Point2D getStart() {
            return curve.getP1();
        }

        public Point2D getEnd() {
            return curve.getP2();
        }

        public void setStart(Point2D pt) {
            curve.setCurve(pt, curve.getCtrlPt(), curve.getP2());
        }

        public void setEnd(Point2D pt) {
            curve.setCurve(curve.getP1(), curve.getCtrlPt(), pt);
        }

        public boolean equals(Object other) {
            if (other == null || !(other instanceof QuadSegment))
                return false;
            return Geometry.isEqual(this.curve, ((QuadSegment) other).curve);
        }

        public Point2D[] getPoints() {
            return new Point2D[] {curve.getP1(), getCtrlPt(), curve.getP2()};
        }

        public Point2D[] getRealPoints() {
            return new Point2D[] {curve.getP1(), curve.getCtrlPt(), curve.getP2()};
        }

        public void setPoints(Point2D[] pts) {
            // The ends are set first because setCtrlPt converts against the curve's current ends;
            // pts[1] is the on-curve midpoint, not the control point.
            curve.setCurve(pts[0], pts[1], pts[2]);
            setCtrlPt(pts[1]);
        }

        public void write(DataOutputStream os) throws IOException {
            // The real control point is stored, so read can use it without conversion.
            writePoint(os, curve.getCtrlPt());
            writePoint(os, curve.getP2());
        }

        public void read(DataInputStream is) throws IOException {
            // Arguments are evaluated left to right, so the first point read is the control point
            // and the second the end, matching write.
            curve.setCurve(curve.getP1(), readPoint(is), readPoint(is));
        }

        public void move(double deltaX, double deltaY, Rectangle2D boundary) {
            // The midpoint is captured before the ends move, because getCtrlPt depends on them.
            // Clamping then applies to the moved midpoint, and the control point is rebuilt from
            // it against the moved ends.
            Point2D ctrlPt = getCtrlPt();
            curve.setCurve(
                    movePoint(curve.getP1(), deltaX, deltaY, boundary),
                    curve.getCtrlPt(),
                    movePoint(curve.getP2(), deltaX, deltaY, boundary));
            setCtrlPt(movePoint(ctrlPt, deltaX, deltaY, boundary));
        }

        public void addInnerControlPoints(List<ControlPoint> controlPoints) {
            final Point2D ctrlPt = getCtrlPt();
            controlPoints.add(
                    new ControlPoint(MultiSegmentStencil.this, ctrlPt.getX(), ctrlPt.getY(),
                    Color.yellow, true) {
                public void move(double deltaX, double deltaY, Rectangle2D boundary) {
                    // The values the handle receives become the new midpoint; the ends stay put.
                    setCtrlPt(new Point2D.Double(deltaX, deltaY));
                }
            });
        }

        public Segment copy() {
            QuadSegment that = new QuadSegment();
            that.curve.setCurve(this.curve.getP1(), this.curve.getCtrlPt(), this.curve.getP2());
            return that;
        }
    }

    private class CubicSegment extends Segment {
        CubicCurve2D.Double curve = new CubicCurve2D.Double();

        public void accumulateBoundingRectangle(java.awt.geom.Rectangle2D.Double rect) {
            rect.add(curve.getP1());
            // Uses the CubicHelper-derived points rather than the real control points.
            rect.add(ctrl1());
            rect.add(ctrl2());
            rect.add(curve.getP2());
        }

        private Point2D ctrl2() {
            return CubicHelper.mockCtrl2(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());
        }

        private Point2D ctrl1() {
            return CubicHelper.mockCtrl1(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());
        }

        public SegmentType getType() {
            return SegmentType.CUBIC_CURVE;
        }

        public Shape getShape() {
            return curve;
        }

        public Point2D getStart() {
            return curve.getP1();
        }

        public Point2D getEnd() {
            return curve.getP2();
        }

        public void setStart(Point2D pt) {
            curve.setCurve(pt, curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());
        }

        public void setEnd(Point2D pt) {
            curve.setCurve(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), pt);
        }

        public boolean equals(Object other) {
            if (other == null)
                return false;
            if (!(other instanceof CubicSegment))
                return false;
            return Geometry.isEqual(this.curve, ((CubicSegment) other).curve);
        }

        public Point2D[] getPoints() {
            // Editing form: the ends plus the two points CubicHelper derives from the real curve;
            // setPoints converts such points back with CubicHelper.ctrl1 and ctrl2.
            return new Point2D[] {curve.getP1(), ctrl1(), ctrl2(), curve.getP2()};
        }

        public Point2D[] getRealPoints() {
            return new Point2D[] {curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2()};
        }

        public void setPoints(Point2D[] pts) {
            // Exactly four points are required: start, two editing points, end.
            assert pts.length == 4;
            Point2D ptM0 = pts[0];
            Point2D ptM1 = pts[1];
            Point2D ptM2 = pts[2];
            Point2D ptM3 = pts[3];
            curve.setCurve(ptM0, CubicHelper.ctrl1(ptM0, ptM1, ptM2, ptM3),
                            CubicHelper.ctrl2(ptM0, ptM1, ptM2, ptM3), ptM3);
        }

        public void write(DataOutputStream os) throws IOException {
            // The real control points are stored, so read uses them without conversion.
            writePoint(os, curve.getCtrlP1());
            writePoint(os, curve.getCtrlP2());
            writePoint(os, curve.getP2());
        }

        public void read(DataInputStream is) throws IOException {
            curve.setCurve(curve.getP1(), readPoint(is), readPoint(is), readPoint(is));
        }

        public void move(double deltaX, double deltaY, Rectangle2D boundary) {
            Point2D pt0 = curve.getP1();
            Point2D pt3 = curve.getP2();
            // The editing points are derived from the unmoved curve before anything changes.
            Point2D pt1 = CubicHelper.mockCtrl1(pt0, curve.getCtrlP1(), curve.getCtrlP2(), pt3);
            Point2D pt2 = CubicHelper.mockCtrl2(pt0, curve.getCtrlP1(), curve.getCtrlP2(), pt3);
            // getP1 and getP2 return new points, so setLocation edits only these locals until
            // setCurve.
            pt0.setLocation(MultiSegmentStencil.this.autorangeX(pt0.getX() + deltaX, boundary),
                            MultiSegmentStencil.this.autorangeY(pt0.getY() + deltaY, boundary));
            pt3.setLocation(MultiSegmentStencil.this.autorangeX(pt3.getX() + deltaX, boundary),
                            MultiSegmentStencil.this.autorangeY(pt3.getY() + deltaY, boundary));
            pt1.setLocation(MultiSegmentStencil.this.autorangeX(pt1.getX() + deltaX, boundary),
                            MultiSegmentStencil.this.autorangeY(pt1.getY() + deltaY, boundary));
            pt2.setLocation(MultiSegmentStencil.this.autorangeX(pt2.getX() + deltaX, boundary),
                            MultiSegmentStencil.this.autorangeY(pt2.getY() + deltaY, boundary));
            // The real control points are rebuilt from the four moved and clamped editing points.
            curve.setCurve(pt0, CubicHelper.ctrl1(pt0, pt1, pt2, pt3),
                                CubicHelper.ctrl2(pt0, pt1, pt2, pt3), pt3);
        }

        public void addInnerControlPoints(List<ControlPoint> controlPoints) {
            // Both editing points are captured once when the handles are built; each handle's move
            // uses the captured partner, not a fresh one.
            final Point2D ctrl1 = ctrl1();
            final Point2D ctrl2 = ctrl2();
            controlPoints.add(
                    new ControlPoint(MultiSegmentStencil.this, ctrl1.getX(), ctrl1.getY(),
                    Color.yellow, true) {
                public void move(double deltaX, double deltaY, Rectangle2D boundary) {
                    // Dragging the first handle rebuilds only the first real control point, from
                    // the received position and the captured second editing point; the second real
                    // control point is kept.
                    curve.setCurve(curve.getP1(),
                            CubicHelper.ctrl1(curve.getP1(), new Point2D.Double(deltaX, deltaY), ctrl2, curve.getP2()),
                            curve.getCtrlP2(), curve.getP2());
                }
            });
            controlPoints.add(
                    new ControlPoint(MultiSegmentStencil.this, ctrl2.getX(), ctrl2.getY(),
                    Color.yellow, true) {
                public void move(double deltaX, double deltaY, Rectangle2D boundary) {
                    // The mirror case: only the second real control point is rebuilt, using the
                    // captured first editing point.
                    curve.setCurve(curve.getP1(), curve.getCtrlP1(),
                            CubicHelper.ctrl2(curve.getP1(), ctrl1, new Point2D.Double(deltaX, deltaY), curve.getP2()),
                            curve.getP2());
                }
            });
        }

        public Segment copy() {
            CubicSegment that = new CubicSegment();
            that.curve.setCurve(this.curve.getP1(), this.curve.getCtrlP1(), this.curve.getCtrlP2(), this.curve.getP2());
            return that;
        }
    }
}
