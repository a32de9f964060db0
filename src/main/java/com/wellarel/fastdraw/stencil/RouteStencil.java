/*
 * Defines the shared base for stencils that draw a route ending in a cap shape, plus helpers for
 * mirroring selected stencils and hit-testing shapes. RouteType bundles a stroke, a cap shape and
 * a toolbar icon for each kind of route, and the type-based constructor copies the stroke and cap
 * into the instance. renderCap draws the cap at the route's end, turned to follow the direction of
 * travel. flipHorizontal and flipVertical mirror each stencil about the centre of the player
 * nearest its start, or about the start itself when no player is found. intersectsShape flattens a
 * shape and tests its segments against a rectangle.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.Commons;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.drawing.FastMotionRules;
import com.wellarel.fastdraw.drawing.Frame;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

public abstract class RouteStencil extends Stencil {
    /**
     * NONE supplies null for cap, stroke and icon, while every other constant supplies a non-null
     * cap and stroke.
     */
    public enum RouteType {
        NONE {
            @Override
            public Shape getCap() {
                return null;
            }

            @Override
            public Stroke getStroke() {
                return null;
            }

            @Override
            public Icon getIcon() {
                return null;
            }
        },
        CUT {
            @Override
            public Shape getCap() {
                return ARROW;
            }

            @Override
            public Stroke getStroke() {
                return defaultStroke;
            }

            @Override
            public Icon getIcon() {
                return Resources.createImageIcon("stencil/images/straightcut.png");
            }
        },
        PASS {
            @Override
            public Shape getCap() {
                return ARROW;
            }

            @Override
            public Stroke getStroke() {
                return passStroke;
            }

            @Override
            public Icon getIcon() {
                return Resources.createImageIcon("stencil/images/straightpass.png");
            }
        },
        SCREEN {
            @Override
            public Shape getCap() {
                return TEE;
            }

            @Override
            public Stroke getStroke() {
                return defaultStroke;
            }

            @Override
            public Icon getIcon() {
                return Resources.createImageIcon("stencil/images/straightscreen.png");
            }
        },
        DRIBBLE {
            @Override
            public Shape getCap() {
                return ARROW;
            }

            @Override
            public Stroke getStroke() {
                return sinusoidStroke;
            }

            @Override
            public Icon getIcon() {
                return Resources.createImageIcon("stencil/images/straightdribble.png");
            }
        };

        public abstract Stroke getStroke();

        public abstract Shape getCap();

        public abstract Icon getIcon();

        @Override
        public String toString() {
            // The display label comes from the FastMotionRules instance that Commons returns, so
            // it follows those rules and not the constant's name.
            return Commons.getInstance(FastMotionRules.class).getMotionTerm(this);
        }
    }

    /**
     * stroke and cap are set from the type at construction, and from then on they are kept
     * separately from type, so changing one does not update the others.
     */
    protected Stroke stroke;
    protected Shape cap;
    protected RouteType type;

    //===========================================================================
    // constructors
    //===========================================================================

    protected RouteStencil(Stroke stroke, Shape cap) {
        // type stays null with this constructor; only the stroke and cap are recorded.
        this.stroke = stroke;
        this.cap = cap;
    }

    protected RouteStencil(RouteType type) {
        this.stroke = type.getStroke();
        this.cap = type.getCap();
        this.type = type;
    }

    //===========================================================================
    // methods
    //===========================================================================

    protected RouteStencil copyRoute() {
        // The copy shares the same Stroke and Shape objects, and this method does not assign type.
        RouteStencil copy = (RouteStencil) copyTypeOnly();
        copy.stroke = stroke;
        copy.cap = cap;
        return copy;
    }

    public abstract void setStart(Point2D position);

    public abstract void setEnd(Point2D position);

    public abstract Point2D getTrueEnd();

    public double getHeadOffset() {
        // An offset is returned only when a cap exists and getHead() is 0. It is the cap's bottom
        // edge (y + height) in its own frame; for example, bounds with y = -2 and height 3 give 1.
        if (this.cap != null && getHead() == 0) {
            Rectangle2D bounds = cap.getBounds2D();
            return bounds.getHeight() + bounds.getY();
        }
        return 0;
    }

    protected void renderCap(Graphics2D graphics, Point2D start, Point2D end) {
        // The angle of the vector from end to start, plus a quarter turn. For start (0,0) and end
        // (0,10), atan2(-10, 0) is -π/2, so the angle is 0 and the cap is drawn in its own
        // orientation.
        double angle = Math.PI / 2.0 + Math.atan2(start.getY() - end.getY(), start.getX() - end.getX());
        graphics.setStroke(defaultStroke);
        // The saved transform is restored after drawing, so later rendering is not shifted or
        // rotated by this cap.
        AffineTransform currentTransform = graphics.getTransform();
        graphics.translate(end.getX(), end.getY());
        graphics.rotate(angle);
        // A Line2D encloses no area, so it is stroked; any other cap is filled.
        if (cap instanceof Line2D) {
            graphics.draw(cap);
        } else {
            graphics.fill(cap);
        }
        graphics.setTransform(currentTransform);
    }

    private static Point2D getClosestPlayerPosition(Point2D point, Frame frame) {
        // Gives the centre of the nearest player's bounding rectangle for the court's orientation,
        // or null when no player is returned.
        PositionStencil stencil = PositionStencil.getPlayerClosestTo(point, frame.getPositions());
        if (stencil != null) {
            Rectangle2D bounds = stencil.getBoundingRectangle(frame.getCourt().getOrientation());
            return new Point2D.Double(bounds.getX() + bounds.getWidth() / 2, bounds.getY() + bounds.getHeight() / 2);
        }
        return null;
    }

    public static void flipHorizontal(Stencil[] selection, Frame frame) {
        for (Stencil stencil : selection) {
            // Each stencil gets its own pivot, so two stencils in one selection can be mirrored
            // about different points.
            Point2D point = stencil.getStart();
            Point2D playerPosition = getClosestPlayerPosition(point, frame);
            if (playerPosition != null) {
                point = playerPosition;
            }
            // Scaling after the translate maps x to 2·px − x; with a pivot of px = 5, x = 3
            // becomes 7, and y is unchanged.
            AffineTransform transform = new AffineTransform();
            transform.setToIdentity();
            transform.scale(-1, 1);
            transform.translate(-2 * point.getX(), 0);
            stencil.applyTransform(transform);
        }
    }

    public static void flipVertical(Stencil[] selection, Frame frame) {
        for (Stencil stencil : selection) {
            Point2D point = stencil.getStart();
            Point2D playerPosition = getClosestPlayerPosition(point, frame);
            if (playerPosition != null) {
                point = playerPosition;
            }
            // Same construction on the y axis: y maps to 2·py − y, and x is unchanged.
            AffineTransform transform = new AffineTransform();
            transform.setToIdentity();
            transform.scale(1, -1);
            transform.translate(0, -2 * point.getY());
            stencil.applyTransform(transform);
        }
    }

    protected boolean intersectsShape(Rectangle2D rectangle, Shape shape) {
        // A flatness of 0.5 turns curves into straight segments. Each LINETO is tested from the
        // previous point, which is tracked in sx and sy, and the first segment that meets the
        // rectangle returns true.
        PathIterator iterator = shape.getPathIterator(null, 0.5);
        double sx = 0;
        double sy = 0;
        double[] out = new double[6];
        while (!iterator.isDone()) {
            switch (iterator.currentSegment(out)) {
                case PathIterator.SEG_MOVETO: {
                    sx = out[0];
                    sy = out[1];
                    break;
                }
                case PathIterator.SEG_LINETO: {
                    if (rectangle.intersectsLine(sx, sy, out[0], out[1])) {
                        return true;
                    }
                    sx = out[0];
                    sy = out[1];
                    break;
                }
                default:
                    assert false;
            }
            iterator.next();
        }
        return false;
    }
}
