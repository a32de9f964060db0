package com.wellarel.fastdraw.stencil;

import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Shading stencil shaped like an oval.
 *
 * @see ShadingStencil
 */
public class OvalShadingStencil extends ShadingStencil {

    /**
     * Shape of this stencil.
     */
    private Ellipse2D.Double rect = new Ellipse2D.Double();

    /**
     * Default constructor, placing an oval of the default size at the origin.
     */
    private OvalShadingStencil() {
        // The default frame is twice as wide as defaultLength and three times as tall, so it forms
        // an upright oval.
        this(0, 0, 2 * ShadingStencil.defaultLength, 3 * ShadingStencil.defaultLength);
    }

    /**
     * Constructs a new OvalShadingStencil at the given location with the given default size.
     *
     * @param x The x coordinate for the upper-left corner.
     * @param y The y coordinate for the upper-left corner.
     */
    public OvalShadingStencil(double x, double y) {
        this(x, y, 2 * ShadingStencil.defaultLength, 3 * ShadingStencil.defaultLength);
    }

    /**
     * Constructs a new OvalShadingStencil at the given location with the given size.
     *
     * @param x The x coordinate for the upper-left corner.
     * @param y The y coordinate for the upper-left corner.
     * @param width The width of the oval portion.
     * @param height The height of the oval portion.
     */
    public OvalShadingStencil(double x, double y, double width, double height) {
        // The frame is stored as given. A negative width or height leaves it empty, so it neither
        // draws nor intersects anything.
        rect.setFrame(x, y, width, height);
    }

    /**
     * Returns a copy of this stencil.
     */
    @Override
    public Stencil copy() {
        // copyTypeOnly supplies a fresh instance of the same class. Only the frame is then copied,
        // by value, so moving the copy never moves the original.
        OvalShadingStencil dup = (OvalShadingStencil) copyTypeOnly();
        dup.rect.setFrame(rect.x, rect.y, rect.width, rect.height);
        return dup;
    }

    /**
     * Determines if the <code>Object</code> o is equal to this <code>OvalShadingStencil</code>. It is equal if they are
     * both OvalShadingStencils and their ovals match.
     *
     * @param o The <code>Object</code> to compare this with.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof OvalShadingStencil)) {
            return false;
        }

        // Equality compares the frame only; the colour is not part of it.
        return ((OvalShadingStencil) o).rect.equals(rect);
    }

    /**
     * Implements the <code>render</code> method from <code>Stencil</code>.
     */
    @Override
    public void render(Graphics2D g, RenderProperties renderProps) {
        Color color = getColor();

        // A null colour falls back to the shared translucent yellow used by the trapezoid stencil.
        if (color == null) {
            g.setColor(TrapezoidShadingStencil.TRANSPARENT_YELLOW);
        } else {
            // The stencil's own RGB is kept, but alpha is forced to 100 of 255 so the court stays
            // visible beneath the shading.
            g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 100));
        }

        g.fill(rect);
    }

    /**
     * Implements the <code>intersects</code> method from <code>Stencil</code>.
     */
    @Override
    public boolean intersects(Rectangle2D rect, Court.Orientation courtOrientationMarked) {
        return this.rect.intersects(rect);
    }

    /**
     * Implements the <code>move</code> method from <code>Stencil</code>.
     */
    @Override
    public void move(double x, double y, Rectangle2D autorangeRegion) {
    	// Both corners are shifted, then autoranged separately. If clamping moves only one corner,
    	// the oval shrinks rather than sliding out of the region.
    	rect.setFrameFromDiagonal(autorangeX(rect.getMinX() + x, autorangeRegion), autorangeY(rect.getMinY() + y, autorangeRegion),autorangeX(rect.getMaxX() + x, autorangeRegion), autorangeY(rect.getMaxY() + y, autorangeRegion));
    }

    /**
     * Implements the <code>getControlPoints</code> method from <code>Stencil</code>.
     */
    @Override
    public ControlPoint[] getControlPoints(Court.Orientation courtOrientationMarked) {
        // Bounds are taken once, before any handle is dragged. Each handle then resizes against
        // the fixed opposite corner rather than a corner that moves during the drag.
        final Rectangle2D copy = rect.getBounds2D();

        return new ControlPoint[]{
            new ControlPoint(this, rect.getMinX(), rect.getMinY(), Color.yellow, false) {
                @Override
                public void move(double x, double y, Rectangle2D autorangeRegion) {
                  	// The top-left handle keeps the bottom-right corner fixed.
                  	// setFrameFromDiagonal sorts the corners, so dragging past it flips the oval
                  	// instead of giving a negative size.
                  	rect.setFrameFromDiagonal(x, y, copy.getMaxX(), copy.getMaxY());
                }
            },
            new ControlPoint(this, rect.getMinX(), rect.getMaxY(), Color.yellow, false) {
                @Override
                public void move(double x, double y, Rectangle2D autorangeRegion) {
                   	// The bottom-left handle anchors the top-right corner.
                   	rect.setFrameFromDiagonal(x, y, copy.getMaxX(), copy.getMinY());
                }
            },
            new ControlPoint(this, rect.getMaxX(), rect.getMinY(), Color.yellow, false) {
                @Override
                public void move(double x, double y, Rectangle2D autorangeRegion) {
                    // The top-right handle anchors the bottom-left corner.
                    rect.setFrameFromDiagonal(x, y, copy.getMinX(), copy.getMaxY());
                }
            },
            new ControlPoint(this, rect.getMaxX(), rect.getMaxY(), Color.yellow, false) {
                @Override
                public void move(double x, double y, Rectangle2D autorangeRegion) {
                    // The bottom-right handle anchors the top-left corner.
                    rect.setFrameFromDiagonal(x, y, copy.getMinX(), copy.getMinY());
                }
            }
        };
    }

    /**
     * Implements the <code>getBoundingRectangle</code> method from <code>Stencil</code>.
     */
    @Override
    public Rectangle2D getBoundingRectangle(Court.Orientation courtOrientationMarked) {
        return rect.getBounds2D();
    }

    /**
     * Implements the <code>applyTransform</code> method from <code>Stencil</code>.
     */
    @Override
    public void applyTransform(AffineTransform transform) {
        // Only the two diagonal corners are transformed. A rotation or shear therefore gives the
        // axis-aligned frame spanned by the moved corners, not a rotated oval.
        Point2D.Double first = new Point2D.Double(rect.getMinX(), rect.getMinY());
        Point2D.Double second = new Point2D.Double(rect.getMaxX(), rect.getMaxY());
        Point2D.Double firstT = new Point2D.Double();
        Point2D.Double secondT = new Point2D.Double();
        transform.transform(first, firstT);
        transform.transform(second, secondT);
    	rect.setFrameFromDiagonal(firstT.x, firstT.y, secondT.x, secondT.y);
    }

    /**
     * Implements the <code>getStart</code> method from <code>Stencil</code>.
     */
    @Override
    public Point2D getStart() {
        return new Point2D.Double(rect.getMinX(), rect.getMinY());
    }

    /**
     * Implements the <code>getEnd</code> method from <code>Stencil</code>.
     */
    @Override
    public Point2D getEnd() {
        return new Point2D.Double(rect.getMaxX(), rect.getMaxY());
    }

    /**
     * Writes the object to an output stream.
     *
     * @param out The stream to receive the data.
     * @throws IOException when writing to the stream throws.
     */
    @Override
    public void write(DataOutputStream out) throws IOException {
        // The record is four doubles, 32 bytes, in x, y, width, height order. read must consume
        // them in the same order.
        out.writeDouble(rect.x);
        out.writeDouble(rect.y);
        out.writeDouble(rect.width);
        out.writeDouble(rect.height);
    }

    /**
     * Reads the object from an input stream.
     *
     * @param in The stream to produce the data.
     * @throws IOException when reading the stream throws.
     */
    @Override
    public void read(DataInputStream in, short version) throws IOException {
        // Java evaluates arguments left to right, so the four reads map to x, y, width and height
        // in the order write produced them.
        rect.setFrame(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
    }

    @Override
    public short getStencilCode() {
        // This code is written alongside the data to identify the stencil type, so it must stay
        // unique and unchanged for saved files to load.
        return 403;
    }
}
