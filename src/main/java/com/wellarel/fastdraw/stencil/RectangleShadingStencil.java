/*
 * A movable, resizable, translucent rectangle held as one axis-aligned `Rectangle2D`, with one
 * control point on each corner. Moving, corner drags and transforms all rebuild the frame from two
 * opposite corners. Its binary form is just the frame's four doubles.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A Stencil for displaying shaded rectangles (blocking or coverage, for
 * example).
 * 
 */
public class RectangleShadingStencil extends ShadingStencil {
	private Rectangle2D.Double rect = new Rectangle2D.Double();
	
	@SuppressWarnings("unused")
	private RectangleShadingStencil() {
		// The default size is 2 × `defaultLength` wide by 3 × `defaultLength` tall, with the
		// top-left corner at the given point.
		this(0, 0, 2 * defaultLength, 3 * defaultLength);
	}
	
	public RectangleShadingStencil(final double x, final double y) {
		this(x, y, 2 * defaultLength, 3 * defaultLength);
	}
	
	public RectangleShadingStencil(final double x, final double y,
			final double w, final double h) {
		rect.setFrame(x, y, w, h);
	}
	
	@Override
	public Stencil copy() {
		final RectangleShadingStencil copy = (RectangleShadingStencil) copyTypeOnly();
		copy.rect.setFrame(this.rect);
		return copy;
	}
	
	@Override
	public boolean equals(final Object o) {
		if (this == o) { return true; }
		if (!(o instanceof RectangleShadingStencil)) { return false; }
		
		// Only the geometry is compared, so rectangles with different shading colors are equal.
		return ((RectangleShadingStencil) o).rect.equals(this.rect);
	}
	
	@Override
	public void render(final Graphics2D g2d, final RenderProperties opts) {
		// Fill the rectangle with the selected color, made translucent
		Color shadingColor = getColor();
		// A null color gives the shared translucent yellow. Any other color keeps its RGB but gets
		// alpha 100 of 255, so the court shows through.
		if (shadingColor == null) {
			// "transparent" yellow
			g2d.setColor(TrapezoidShadingStencil.TRANSPARENT_YELLOW);
		} else {
			shadingColor = new Color(shadingColor.getRed(),
					shadingColor.getGreen(), shadingColor.getBlue(), 100);
			g2d.setColor(shadingColor);
		}
		g2d.fill(rect);
	}
	
	@Override
	public boolean intersects(final Rectangle2D r, final Court.Orientation orientation) {
		return rect.intersects(r);
	}
	
	@Override
	public void move(final double dx, final double dy, final Rectangle2D r) {
		// Both corners are shifted by (dx, dy) and passed separately through `autorangeX` or
		// `autorangeY` with the bounds `r`. That lets each edge be adjusted on its own.
		rect.setFrameFromDiagonal(autorangeX(rect.getMinX() + dx, r),
				autorangeY(rect.getMinY() + dy, r),
				autorangeX(rect.getMaxX() + dx, r),
				autorangeY(rect.getMaxY() + dy, r));
	}
	
	@Override
	public ControlPoint[] getControlPoints(final Court.Orientation orientation) {
		// A snapshot taken when the handles are built. Each handle keeps the opposite corner of
		// this snapshot fixed. For a (0, 0, 10, 20) frame, dragging the top-left handle to (2, 3)
		// gives (2, 3, 8, 17).
		final Rectangle2D copy = rect.getBounds2D();
		return new ControlPoint[] {
				new ControlPoint(this, rect.getMinX(), rect.getMinY(),
						Color.yellow, false) {
					@Override
					public void move(final double x, final double y,
							final Rectangle2D r) {
						RectangleShadingStencil.this.rect.setFrameFromDiagonal(x, y, copy.getMaxX(),
								copy.getMaxY());
					}
				},
				new ControlPoint(this, rect.getMinX(), rect.getMaxY(),
						Color.yellow, false) {
					@Override
					public void move(final double x, final double y,
							final Rectangle2D r) {
						RectangleShadingStencil.this.rect.setFrameFromDiagonal(x, y, copy.getMaxX(),
								copy.getMinY());
					}
				},
				new ControlPoint(this, rect.getMaxX(), rect.getMinY(),
						Color.yellow, false) {
					@Override
					public void move(final double x, final double y,
							final Rectangle2D r) {
						RectangleShadingStencil.this.rect.setFrameFromDiagonal(x, y, copy.getMinX(),
								copy.getMaxY());
					}
				},
				new ControlPoint(this, rect.getMaxX(), rect.getMaxY(),
						Color.yellow, false) {
					@Override
					public void move(final double x, final double y,
							final Rectangle2D r) {
						RectangleShadingStencil.this.rect.setFrameFromDiagonal(x, y, copy.getMinX(),
								copy.getMinY());
					}
				} };
	}
	
	@Override
	public Rectangle2D getBoundingRectangle(final Court.Orientation orientation) {
		return rect.getBounds2D();
	}
	
	@Override
	public void applyTransform(final AffineTransform transform) {
		// Only the top-left and bottom-right corners are transformed, and the result is the
		// axis-aligned frame spanning them. Any rotation is lost.
		final Point2D.Double tl = new Point2D.Double(rect.getMinX(),
				rect.getMinY());
		final Point2D.Double br = new Point2D.Double(rect.getMaxX(),
				rect.getMaxY());
		
		final Point2D.Double tl2 = new Point2D.Double();
		final Point2D.Double br2 = new Point2D.Double();
		
		transform.transform(tl, tl2);
		transform.transform(br, br2);
		
		rect.setFrameFromDiagonal(tl2.x, tl2.y, br2.x, br2.y);
	}
	
	@Override
	public Point2D getStart() {
		return new Point2D.Double(rect.getMinX(), rect.getMinY());
	}
	
	@Override
	public Point2D getEnd() {
		return new Point2D.Double(rect.getMaxX(), rect.getMaxY());
	}
	
	@Override
	public short getStencilCode() {
		return 402;
	}
	
	@Override
	public void write(final DataOutputStream s) throws IOException {
		// No version marker is written, so `read` expects exactly these four doubles in this
		// order.
		s.writeDouble(rect.x);
		s.writeDouble(rect.y);
		s.writeDouble(rect.width);
		s.writeDouble(rect.height);
	}
	
	@Override
	public void read(final DataInputStream s, final short code)
			throws IOException {
		rect.setFrame(s.readDouble(), s.readDouble(), s.readDouble(),
				s.readDouble());
	}
}
