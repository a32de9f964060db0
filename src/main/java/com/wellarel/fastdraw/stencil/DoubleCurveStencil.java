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
 * <p>The route stencils drawn as a cubic bezier curve;</p>
 */
public abstract class DoubleCurveStencil extends RouteStencil {

    /**
     * the double cueve;
     */
    private CubicCurve2D.Double curve = new CubicCurve2D.Double();

    /**
     * default constructor.
     *
     * @param x1     the start point x ;
     * @param y1     the start point y ;
     * @param ctrlx1 the first ctrl point x;
     * @param ctrly1 the first ctrl point y;
     * @param ctrlx2 the second ctrl point x;
     * @param ctrly2 the second ctrl point y;
     * @param x2     the end point x;
     * @param y2     the end point y;
     * @param stroke the line stroke;
     * @param cap    the end cap shape;
     */
    public DoubleCurveStencil(double x1, double y1, double ctrlx1, double ctrly1,
                              double ctrlx2, double ctrly2,
                              double x2, double y2, Stroke stroke, Shape cap) {
        super(stroke, cap);
        curve.setCurve(x1, y1, ctrlx1, ctrly1, ctrlx2, ctrly2, x2, y2);
    }

    /**
     * like clone ,copy the stencil;
     *
     * @return stencil;
     */
    public Stencil copy() {
        // copyTypeOnly must return a fresh instance of the same concrete subclass; the eight
        // coordinates are then copied field by field so the copy shares no curve object with this
        // stencil.
        DoubleCurveStencil stencil = (DoubleCurveStencil) this.copyTypeOnly();
        stencil.curve.x1 = this.curve.x1;
        stencil.curve.y1 = this.curve.y1;
        stencil.curve.x2 = this.curve.x2;
        stencil.curve.y2 = this.curve.y2;
        stencil.curve.ctrlx1 = this.curve.ctrlx1;
        stencil.curve.ctrly1 = this.curve.ctrly1;
        stencil.curve.ctrlx2 = this.curve.ctrlx2;
        stencil.curve.ctrly2 = this.curve.ctrly2;
        // Stroke and cap objects are shared by reference, not duplicated.
        stencil.stroke = this.stroke;
        stencil.cap = this.cap;
        return stencil;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DoubleCurveStencil)) return false;
        DoubleCurveStencil otherStencil = (DoubleCurveStencil) other;
        // Equality compares only the curve geometry; stroke, cap and head are ignored, so two
        // subclasses with the same curve compare equal.
        if (!Geometry.isEqual(this.curve, otherStencil.curve)) return false;
        return true;
    }

    /**
     * render the double curve.
     *
     * @param g graphics 2d;
     */
    public void render(Graphics2D g, RenderProperties renderProperties) {
        if (stroke != null) g.setStroke(stroke);
        g.draw(curve);
        if (cap != null) {
            if (getHead() == 0) {
                // The cap is aimed along the tangent at the end point, which runs from the second
                // control point to p2; the quarter turn aligns the cap's own drawing axis with
                // that direction. If ctrlP2 equals p2, atan2(0,0) gives 0 and the cap points
                // straight along the default axis.
                double theta = Math.PI / 2 + Math.atan2(this.curve.ctrly2 - this.curve.y2, this.curve.ctrlx2 - this.curve.x2);
                // Caps are drawn with the default stroke so a sinusoid or pass stroke does not
                // distort the arrow or tee.
                g.setStroke(Stencil.defaultStroke);
                // The transform is saved and restored so the translate and rotate do not leak into
                // later drawing.
                AffineTransform ax = g.getTransform();
                g.translate(this.curve.x2, this.curve.y2);
                g.rotate(theta);
                // A line-shaped cap has no area to fill, so it is stroked instead.
                if (cap instanceof Line2D) {
                    g.draw(cap);
                } else {
                    g.fill(cap);
                }
                g.setTransform(ax);
            }
        }
    }

    /**
     * the double curve.
     *
     * @param r           the rectangle to bound;
     * @param orientation the court ori;
     * @return if intersects
     */
    public boolean intersects(Rectangle2D r, Court.Orientation orientation) {
        // Flattening with tolerance 0.5 yields only MOVETO and LINETO segments, which is why any
        // other segment type is treated as impossible.
        PathIterator i = curve.getPathIterator(null, .5);
        double floats[] = new double[6];
        double x1 = 0;
        double y1 = 0;
        while (!i.isDone()) {
            switch (i.currentSegment(floats)) {
                case PathIterator.SEG_MOVETO:
                    x1 = floats[0];
                    y1 = floats[1];
                    break;

                case PathIterator.SEG_LINETO:
                    // Each flattened chord is tested against the rectangle; the first hit ends the
                    // search.
                    if (r.intersectsLine(x1, y1, floats[0], floats[1])) {
                        return true;
                    }
                    x1 = floats[0];
                    y1 = floats[1];
                    break;

                default:
                    assert (false);
            }
            i.next();
        }
        return false;
    }

    /**
     * move the double curve .
     *
     * @param dx     offset x;
     * @param dy     offset y;
     * @param bounds the rectangle to bound;
     */
    public void move(double dx, double dy, Rectangle2D bounds) {
        Point2D p1 = curve.getP1();
        Point2D p2 = curve.getP2();
        // Editing happens on the mock points rather than the raw control points; they are computed
        // before moving so the curve can be rebuilt from the shifted mock points.
        Point2D m1 = CubicHelper.mockCtrl1(p1, curve.getCtrlP1(), curve.getCtrlP2(), p2);
        Point2D m2 = CubicHelper.mockCtrl2(p1, curve.getCtrlP1(), curve.getCtrlP2(), p2);

        // Each of the four points is clamped to the bounds separately, so near an edge the shape
        // can deform instead of sliding rigidly.
        p1.setLocation(autorangeX(p1.getX() + dx, bounds),
                autorangeY(p1.getY() + dy, bounds));
        p2.setLocation(autorangeX(p2.getX() + dx, bounds),
                autorangeY(p2.getY() + dy, bounds));
        m1.setLocation(autorangeX(m1.getX() + dx, bounds),
                autorangeY(m1.getY() + dy, bounds));
        m2.setLocation(autorangeX(m2.getX() + dx, bounds),
                autorangeY(m2.getY() + dy, bounds));
        // The real control points are recovered from the moved end points and mock points.
        this.curve.setCurve(p1, CubicHelper.ctrl1(p1, m1, m2, p2), CubicHelper.ctrl2(p1, m1, m2, p2), p2);
    }

    /**
     * the double curve get control points;
     *
     * @param orientation the court ori;
     * @return the doubleCurve control points;
     */
    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        // m1 and m2 are captured once, so the mock-point handles below solve against the partner
        // mock point as it was when the handles were created.
        final Point2D m1 = CubicHelper.mockCtrl1(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());
        final Point2D m2 = CubicHelper.mockCtrl2(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());

        return new ControlPoint[]{
                new ControlPoint(this, curve.getX1(), curve.getY1()) {
                    // Dragging an end point keeps both control points fixed; the bounds argument
                    // is not applied.
                    public void move(double x, double y, Rectangle2D bounds) {
                        DoubleCurveStencil.this.curve.setCurve(x, y, DoubleCurveStencil.this.curve.getCtrlX1(),
                                DoubleCurveStencil.this.curve.getCtrlY1(), DoubleCurveStencil.this.curve.getCtrlX2(),
                                DoubleCurveStencil.this.curve.getCtrlY2(), DoubleCurveStencil.this.curve.getX2(),
                                DoubleCurveStencil.this.curve.getY2());
                    }
                },

                new ControlPoint(this, curve.getX2(), curve.getY2()) {
                    public void move(double x, double y, Rectangle2D bounds) {
                        DoubleCurveStencil.this.curve.setCurve(DoubleCurveStencil.this.curve.getX1(), DoubleCurveStencil.this.curve.getY1(),
                                DoubleCurveStencil.this.curve.getCtrlX1(),
                                DoubleCurveStencil.this.curve.getCtrlY1(),
                                DoubleCurveStencil.this.curve.getCtrlX2(),
                                DoubleCurveStencil.this.curve.getCtrlY2(),
                                x, y);
                    }
                },
                new ControlPoint(this, m1.getX(), m1.getY(), Color.yellow, true) {
                    public void move(double x, double y, Rectangle2D bounds) {
                        // Only the first control point is recomputed from the dragged position;
                        // the second is left unchanged.
                        DoubleCurveStencil.this.curve.setCurve(DoubleCurveStencil.this.curve.getP1(),
                                CubicHelper.ctrl1(DoubleCurveStencil.this.curve.getP1(),
                                        new Point2D.Double(x, y), m2, DoubleCurveStencil.this.curve.getP2()),
                                DoubleCurveStencil.this.curve.getCtrlP2(), DoubleCurveStencil.this.curve.getP2());
                    }
                },
                new ControlPoint(this, m2.getX(), m2.getY(), Color.yellow, true) {
                    public void move(double x, double y, Rectangle2D bounds) {
                        DoubleCurveStencil.this.curve.setCurve(DoubleCurveStencil.this.curve.getP1(), DoubleCurveStencil.this.curve.getCtrlP1(),
                                CubicHelper.ctrl2(DoubleCurveStencil.this.curve.getP1(), m1, new Point2D.Double(x, y),
                                        DoubleCurveStencil.this.curve.getP2()), DoubleCurveStencil.this.curve.getP2());
                    }
                }
        };
    }

    /**
     * the double curve get the boundsRect;.
     *
     * @param orientation the court ori;
     * @return the doubleCurve bounds rect  points;
     */
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        // The box covers the end points and mock points, not the raw control points, matching the
        // handles shown to the user.
        Rectangle2D.Double r = new Rectangle2D.Double(curve.getX1(), curve.getY1(), 0, 0);
        r.add(curve.getX2(), curve.getY2());
        r.add(CubicHelper.mockCtrl1(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2()));
        r.add(CubicHelper.mockCtrl2(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2()));
        // A zero width or height is padded by 0.1 so a degenerate box still intersects and
        // selects.
        if (r.getWidth() == 0) r.add(curve.getX1() + .1, curve.getY1());
        if (r.getHeight() == 0) r.add(curve.getX1(), curve.getY1() + .1);
        return r;
    }

    /**
     * the double curve apply the transform;
     *
     * @param trans affine transform;
     */
    public void applyTransform(AffineTransform trans) {
        Point2D.Double p1 = new Point2D.Double(curve.getX1(), curve.getY1());
        Point2D.Double p1o = new Point2D.Double();
        Point2D.Double c1 = new Point2D.Double(curve.getCtrlX1(), curve.getCtrlY1());
        Point2D.Double c1o = new Point2D.Double();
        Point2D.Double c2 = new Point2D.Double(curve.getCtrlX2(), curve.getCtrlY2());
        Point2D.Double c2o = new Point2D.Double();
        Point2D.Double p2 = new Point2D.Double(curve.getX2(), curve.getY2());
        Point2D.Double p2o = new Point2D.Double();

        trans.transform(p1, p1o);
        trans.transform(c1, c1o);
        trans.transform(c2, c2o);
        trans.transform(p2, p2o);
        curve.setCurve(p1o, c1o, c2o, p2o);
    }

    /**
     * get the extend start point;
     *
     * @return start point;
     */
    public Point2D getStart() {
        return curve.getP1();
    }

    /**
     * get the extend end point;
     *
     * @return the end point;
     */
    public Point2D getEnd() {
        return curve.getP2();
    }

    /**
     * get the exact end point;
     *
     * @return the end point;
     */
    public Point2D getTrueEnd() {
        // The true end is moved back by the head offset toward the second control point, so the
        // drawn line stops where the cap begins.
        return Geometry.offsetPoint(curve.getP2(), -getHeadOffset(), curve.getCtrlP2());
    }

    /**
     * set the extend start point;
     *
     * @param p the point;
     */
    public void setStart(Point2D p) {
        curve.setCurve(p, curve.getCtrlP1(), curve.getCtrlP2(), curve.getP2());
    }

    /**
     * set thr end point;
     *
     * @param p the end point;
     */
    public void setEnd(Point2D p) {
        curve.setCurve(curve.getP1(), curve.getCtrlP1(), curve.getCtrlP2(), p);
    }

    /**
     * write to the stream;
     *
     * @param os daos;
     * @throws java.io.IOException if writing fails;
     */
    public void write(DataOutputStream os) throws IOException {
        // Field order x1, y1, ctrlx1, ctrly1, ctrlx2, ctrly2, x2, y2 must match read, which passes
        // them positionally to setCurve.
        os.writeDouble(curve.x1);
        os.writeDouble(curve.y1);
        os.writeDouble(curve.ctrlx1);
        os.writeDouble(curve.ctrly1);
        os.writeDouble(curve.ctrlx2);
        os.writeDouble(curve.ctrly2);
        os.writeDouble(curve.x2);
        os.writeDouble(curve.y2);
    }

    /**
     * read from the stream;
     *
     * @param is      dais;
     * @param version the version;
     * @throws IOException if reading fails;
     */
    public void read(DataInputStream is, short version) throws IOException {
        // Arguments are evaluated left to right, so the eight doubles are consumed in the order
        // write emits them; version is not used.
        curve.setCurve(is.readDouble(), is.readDouble(), is.readDouble(), is.readDouble(), is.readDouble(), is.readDouble(), is.readDouble(), is.readDouble());
    }

}
