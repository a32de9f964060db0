package com.wellarel.fastdraw.court;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.position.PropertyList;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Court is the base class for a field of play that can be rendered and
 * written out.
 */
public abstract class Court {

	/**
	 * Enum list of court orientation modes.
	 */
	public static enum Orientation { 
		Vertical, 
		Horizontal 
	};
	
	public static final PropertyList<Orientation> OrientationList = new PropertyList(Orientation.class);
	
	/**
	 * Line width of bounding area for court drawing.
	 */
	private static final float boundingLineWidth = 6; // inches

	/**
	 * Line width for court drawing.
	 */
	private static final float courtLineWidth = 1.25f; // inches

	/**
	 * Bounding line style for the court drawing.
	 */
	protected final static BasicStroke strokeBoundingBox = new BasicStroke(
			ConversionToFeet.in(boundingLineWidth), BasicStroke.CAP_SQUARE,
			BasicStroke.JOIN_MITER);

	/**
	 * Basic solid line style for normal court drawing.
	 */
	protected final static BasicStroke strokeCourtLines = new BasicStroke(
			ConversionToFeet.in(courtLineWidth), BasicStroke.CAP_SQUARE,
			BasicStroke.JOIN_MITER);

	/**
	 * Basic dashed line style for normal court drawing (14/16 dash).
	 */
	protected final static BasicStroke strokeDash14 = new BasicStroke(
			strokeCourtLines.getLineWidth(), BasicStroke.CAP_SQUARE,
			BasicStroke.JOIN_MITER, 1.0f, new float[] {
					ConversionToFeet.in(14), // inches -- dash
					ConversionToFeet.in(16) // inches -- space
			}, 0.0f);

	/**
	 * Basic dashed line style for normal court drawing (6/30).
	 */
	protected final static BasicStroke strokeDash6 = new BasicStroke(
			strokeCourtLines.getLineWidth(), BasicStroke.CAP_SQUARE,
			BasicStroke.JOIN_MITER, 1.0f, new float[] {
					ConversionToFeet.in(6), // inches -- dash
					ConversionToFeet.in(30.1f) // inches -- space
			}, 0.0f);

	/**
	 * Solid line style for court grid rendering.
	 */
	protected final static BasicStroke gridLines = new BasicStroke(
			ConversionToFeet.in(.25f), BasicStroke.CAP_SQUARE,
			BasicStroke.JOIN_MITER);

	/**
	 * Dashed line style for court grid rendering.
	 */
	protected final static BasicStroke gridLinesDashed = new BasicStroke(
			gridLines.getLineWidth(), // inch width
			BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, new float[] {
					ConversionToFeet.in(14), // inches -- dash
					ConversionToFeet.in(16) // inches -- space
			}, 0.0f);
	
	protected static double gridSpacing = 3; // feet
	
	/**
	 * The bounding box is drawn before clipping so it stays visible when drawing is limited to the
	 * visible rectangle; the clip is not undone afterwards.
	 */
	public final void render(Graphics2D g, RenderProperties renderProperties, boolean limitToVisible) {
		
		renderBoundingBox(g, renderProperties);

		if (limitToVisible)
			g.clip(getVisibleRectangle());
	
		renderBackground(g, renderProperties);
		
		if (renderProperties.drawGrid) {
			renderGrid(g, renderProperties);
		}
		
		if (renderProperties.drawCourtLines) {
			renderLines(g, renderProperties);
		}
	}

	public abstract void renderBoundingBox(Graphics2D g, RenderProperties renderProperties);

	public abstract void renderBackground(Graphics2D g, RenderProperties renderProperties);

	public abstract void renderGrid(Graphics2D g, RenderProperties renderProperties);
	
	public abstract void renderLines(Graphics2D g, RenderProperties renderProperties);
	
	public abstract double getOriginX();
	
	public abstract double getOriginY();

	/**
	 * Gets the width (in feet) of the visible court area depending on the 
	 * court orientation.
	 * @return the visible court width for the court.
	 */
	public final double getWidth() {

		if (getOrientation() == Orientation.Horizontal)
			return getVisibleRectangle().getHeight();
		
		return getVisibleRectangle().getWidth();
	}
	
	/**
	 * Gets the length (in feet) of the visible court area depending on the
	 * court orientation.
	 * 
	 * @return the visible court length for the court
	 */
	public final double getLength() {

		if (getOrientation() == Orientation.Horizontal)
			return getVisibleRectangle().getWidth();
		
		return getVisibleRectangle().getHeight();
	}

	public abstract Rectangle2D.Double getSubCourtRectangle();

	public abstract Rectangle2D.Double getVisibleRectangle();
	
	public Rectangle2D.Double getStencilRectangle() {
		return getVisibleRectangle();
	}

	public abstract Rectangle2D.Double getFullCourtRectangle();
	
	public abstract Court copy();
	
	/**
	 * Gets a byte array for saving the court descriptor.
	 * @return the byte stream containing the court descriptor, or null if it
	 *         could not be written.
	 */
	public byte[] getBytes() {
		
		byte[] bytes = null;

		ByteArrayOutputStream bout = null;

		try {
			
			write(new DataOutputStream(bout = new ByteArrayOutputStream()));
			bytes = bout.toByteArray();
		
		} catch (Exception e) {
	
		} finally {

			try {
				bout.close();
			} catch (Exception e) {}
		}

		return bytes;
	}

	public abstract void write(DataOutputStream out) throws IOException;
	
	public abstract CourtFactory getFactory();

	public static double getGridSpacing() {
		return gridSpacing;
	}

	/**
	 * Values below 0.1 feet, including zero and negatives, fall back to the 3 foot default; the
	 * spacing is shared by all courts.
	 */
	public static void setGridSpacing(double gridSpacing) {
		
		if (gridSpacing < 0.1)
			gridSpacing = 3.0;
		
		Court.gridSpacing = gridSpacing;
	}
	
	public double getPositionScale() {
		return 1.0;
	}
	
	public Orientation getOrientation() {
		return Orientation.Vertical;
	}
}
