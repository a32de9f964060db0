package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.position.Position;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * This class is used to draw the shapes representing positions and is used to supply all of the logic common to these
 * positions. The reason this class inherits from <code>TextStencil</code> is to give labels to the positions.
 *
 * @see TextStencil
 */
public abstract class PositionShapeStencil extends TextStencil implements PlayerStencil {

    /**
     * The diameter of all position shape stencils.
     */
    public static final double CIRCLE_DIAMETER = 4.8;

    /**
     * The height of all position text stencils.
     */
    public static final double TEXT_HEIGHT = 1.85;

    /**
     * Constructs a position shape stencils at the specified coordinates with no text.
     *
     * @param x The x offset of the stencil.
     * @param y The y offset of the stencil.
     */
    public PositionShapeStencil(double x, double y) {
        // Text starts empty with the given location. The point is then reset explicitly so the
        // centre is exactly (x, y).
        super("", x, y, 0.0, false, false);
        point.setLocation(x, y);
    }

    /**
     * Returns a copy of this stencil.
     */
    @Override
    public Stencil copy() {
        PositionShapeStencil dup = (PositionShapeStencil) copyTypeOnly();
        // Only the centre is copied, so the copy's text and width are whatever copyTypeOnly
        // produced.
        dup.point.x = point.x;
        dup.point.y = point.y;
        return dup;
    }

    /**
     * Determines if the <code>Object</code> o is equal to this <code>PositionShapeStencil</code>. It is equal if they are
     * both position stencils in the same location with the same text.
     *
     * @param o The <code>Object</code> to compare this with.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof PositionShapeStencil)) {
            return false;
        }

        PositionShapeStencil that = (PositionShapeStencil) o;

        if (!point.equals(that.point)) {
            return false;
        }

        if ((text != null) ? (!text.equals(that.text)) : (that.text != null)) {
            return false;
        }

        return true;
    }

    /**
     * The default width of this stencil.
     */
    protected double width = CIRCLE_DIAMETER;

    /**
     * Renders this position shape stencil.
     *
     * @param g           The graphics object used to render.
     * @param renderProps The current rendering properties.
     */
    @Override
    public final void render(Graphics2D g, RenderProperties renderProps) {
        Rendering.push(g, Rendering.fractionalRenderingHints);
        renderShape(g, renderProps, null);
        Rendering.pop(g);
    }

    /**
     * Allows polymorphic definition over how shapes get rendered.
     */
    public abstract void renderShape(Graphics2D g, RenderProperties renderProps, Position pos);

    @Override
    public boolean intersects(Rectangle2D rect, Court.Orientation courtOrientationMarked) {
        Rectangle2D ourRect = getBoundingRectangle(courtOrientationMarked);
        return ourRect.intersects(rect);
    }

    /**
     * Moves the stencil the specified offsets without changing the size.
     *
     * @param x The offset in the x direction.
     * @param y the offset in the y direction.
     */
    @Override
    public void move(double x, double y, Rectangle2D autorangeRegion) {
        point.setLocation(autorangeX(point.getX() + x, autorangeRegion), autorangeY(point.getY() + y,
                autorangeRegion));
    }
    
    /**
     * Rounds value to the nearest multiple of step counted from origin.
     */
    private double toNearest(double value, double origin, double step) {
    	// Example: origin 0, step 2.5 and value 3.9 give 0 + 2.5*round(1.56) = 5.0.
    	return origin + step*Math.round((value - origin)/step);
    }
    
    /**
     * Set the temporary offset of the position. When snapping to the grid, the offset is adjusted so the
     * position lands on half grid marks.
     * 
     * @param x offset in the X direction.
     * @param y offset in the Y direction
     */
    @Override
    public void setTemporaryTranslation(double x, double y) {
        // Reading the current editor and court means this must run while a frame is open in the
        // editor.
        Court court = FrameEditor.getCurrent().getFrame().getCourt();
        if (FastDrawGUI.currentPlayEditor().renderProps.snapToGrid) {
            // The snapped absolute position minus the current point gives an offset that lands the
            // centre on a half grid mark.
            super.setTemporaryTranslation(toNearest(x+point.getX(), court.getOriginX(), Court.getGridSpacing()/2.0) - point.getX(), toNearest(y+point.getY(), court.getOriginY(), Court.getGridSpacing()/2.0) - point.getY());
        }
        else { 
            super.setTemporaryTranslation(x, y);
        }
    }
    
    /**
     * The position version of stencil is allowed to "snap" to 1/2 grid marks
     */
    @Override
    protected double autorangeX(double x, Rectangle2D autorangeRegion) {
        // Range clamping runs first and snapping second, so the snapped value can step just past
        // the region edge.
        x = super.autorangeX(x, autorangeRegion);
        Court court = FrameEditor.getCurrent().getFrame().getCourt();
        if (FastDrawGUI.currentPlayEditor().renderProps.snapToGrid) {
            return toNearest(x, court.getOriginX(), Court.getGridSpacing() / 2.0);
        }
        else {
            return x;
        }
    }

    /**
     * The position version of stencil is allowed to "snap" to 1/2 grid marks
     */
    @Override
    protected double autorangeY(double y, Rectangle2D autorangeRegion) {
        y = super.autorangeY(y, autorangeRegion);
        Court court = FrameEditor.getCurrent().getFrame().getCourt();
        if (FastDrawGUI.currentPlayEditor().renderProps.snapToGrid) {
            return toNearest(y, court.getOriginY(), Court.getGridSpacing() / 2.0);
        }
        else {
            return y;
        }
    }

    /**
     * Returns the bounding rectangle of this player position.
     */
    @Override
    public Rectangle2D getBoundingRectangle(Court.Orientation courtOrientationMarked) {
        // The box is 2.4 tall around the centre and at least CIRCLE_DIAMETER wide. A larger width,
        // such as for a longer label, widens it.
        return new Rectangle2D.Double(point.getX() - Math.max(width, CIRCLE_DIAMETER) / 2, point.getY() - 1.2, Math.max(width, CIRCLE_DIAMETER), 2.4);
    }

    /**
     * Translates this position stencil.
     *
     * @param transform The matrix representing the translation.
     */
    @Override
    public void applyTransform(AffineTransform transform) {
        Point2D.Double trans = new Point2D.Double();
        transform.transform(point, trans);
        // The point is replaced, not mutated. Any Point2D handed out earlier by getPoint or
        // getStart no longer tracks the stencil.
        point = trans;
    }

    /**
     * Allows access to the beginning point of the stencil.
     *
     * @return The position of the start of the stencil.
     */
    @Override
    public Point2D getStart() {
        // The live internal point is returned, so callers that modify it move the stencil
        // directly.
        return point;
    }

    /**
     * Allows access to the ending point of the stencil.
     *
     * @return The position of the end of the stencil.
     */
    @Override
    public Point2D getEnd() {
        return point;
    }

    /**
     * Gets the center point of the position shape stencil.
     *
     * @return The center point of the position shape stencil.
     */
    @Override
    public Point2D.Double getPoint() {
        return point;
    }

    /**
     * Sets the center point of the position shape stencil.
     *
     * @param p The center point of the position shape stencil.
     */
    @Override
    public void setPoint(Point2D p) {
        point.setLocation(p);
    }

    /**
     * Sets the center point of the position shape stencil.
     *
     * @param x The x coordinate of the center point of the position shape stencil.
     * @param y The y coordinate of the center point of the position shape stencil.
     */
    @Override
    public void setPoint(double x, double y) {
        point.setLocation(x, y);
    }
}
