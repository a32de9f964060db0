/*
 * Abstract base for drawing a basketball court of a given league with Java2D, where subclasses
 * supply the court geometry and the per-half marking routines. configure derives the visible
 * rectangle from the full field rectangle, the out-of-bounds margin and the fore/back/full-court
 * and zoom flags. renderLines draws one half through the abstract hooks, then rotates the graphics
 * 180 degrees and calls them again for the other half. write serialises the league, the visible
 * rectangle and the fifteen flags, and copy rebuilds an equal court through the shared factory.
 */
package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.CourtType;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.position.PropertyList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Holds the view state (visible rectangle and display flags) shared by all leagues; concrete
 * subclasses provide the dimensions and markings.
 */
public abstract class BasketballCourt extends Court
{


	/**
	 * League identifiers with display text; toString returns the given label, or the constant name
	 * when none is given. write stores the ordinal, so the order of these constants is part of the
	 * written data.
	 */
	public static enum League implements CourtType
	{
		NBA,
		NBAAdjusted("NBA (Adjusted)"),
		WNBA,
		FIBA,
		FIBAOld("FIBA (Pre 2010)"),
		NCAAMens("NCAA Men"),
		NCAAWomens("NCAA Women"),
		HighSchool("High School");
		String	text;

		League()
		{
			text = name();
		}
		League(String n)
		{
			text = n;
		}

		@Override
		public String toString()
		{
			return text;
		}
	}

	public static final PropertyList<League> LeagueList = new PropertyList<League>(League.class);

	/**
	 * Width of the out-of-bounds strip around the field of play; it is also the grid start and the
	 * drawing origin on both axes.
	 */
	protected static final double MARGIN = 5;

	protected static final BasicStroke	gridLines	= new BasicStroke(ConversionToFeet.in(0.25f), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
	/**
	 * Dashed variant of the grid stroke with the same width: 14 on and 16 off, both passed through
	 * ConversionToFeet.in like the width.
	 */
	protected static final BasicStroke	gridLinesDashed	= new BasicStroke(gridLines.getLineWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, new float[]
																						{ ConversionToFeet.in(14.0f), ConversionToFeet.in(16.0f) }, 0.0f);


	/**
	 * Used by write for the stored ordinal and by copy to create a court of the same league.
	 */
	public abstract League getLeague();

	/**
	 * configure trims getMargin from the edges of this rectangle to drop out-of-bounds strips, so
	 * it is treated as the field of play plus the margin; setVisibleRectangle clips every visible
	 * rectangle to it.
	 */
	public abstract Rectangle2D.Double getFieldRectangle();
	public abstract Rectangle2D.Double getFieldOfPlayRectangle();

	public final double getMargin()
	{
		return MARGIN;
	}


	/**
	 * Amount that configure removes from a half court when zoomOnGoal is set.
	 */
	public abstract double getZoomLoss();
	public abstract double getHoopOffset();

	/**
	 * One factory shared by all instances; copy uses it to build a new court for the same league.
	 */
	private static final BasketballCourtFactory	factory	= new BasketballCourtFactory();


	@Override
	public CourtFactory getFactory()
	{
		return factory;
	}

	@Override
	public void write(DataOutputStream out) throws IOException
	{
		// The version byte leads the record, followed by the league ordinal, the four
		// visible-rectangle doubles and the packed flags.
		out.writeByte(1);			// Version
		out.writeShort(getLeague().ordinal());
		out.writeDouble(visibleRect.x);
		out.writeDouble(visibleRect.y);
		out.writeDouble(visibleRect.width);
		out.writeDouble(visibleRect.height);
		// The flags are packed into one int in this argument order, so a reader must unpack them
		// in the same order.
		out.writeInt(new BitInteger(
			showGoal,
			showNoChargeArea,
			showLanes,
			showLaneMarkings,
			show3PtLine,
			showAdditionalLines,
			showMidcourtCircle,
			foreCourt,
			backCourt,
			fullCourt,
			zoomOnGoal,
			includeOOB,
			excludeEndOOB,
			excludeLeftOOB,
			excludeRightOOB
			).getValue());
	}


	@Override
	public Court copy()
	{
		BasketballCourt	court = factory.create(this.getLeague());
		// A new rectangle is made so the copy does not share the mutable visibleRect with this
		// court.
		court.visibleRect = new Rectangle2D.Double(visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height);
		court.showGoal = this.showGoal;
		court.showNoChargeArea = this.showNoChargeArea;
		court.showLanes = this.showLanes;
		court.showLaneMarkings = this.showLaneMarkings;
		court.show3PtLine = this.show3PtLine;
		court.showAdditionalLines = this.showAdditionalLines;
		court.showMidcourtCircle = this.showMidcourtCircle;
		court.foreCourt = this.foreCourt;
		court.backCourt = this.backCourt;
		court.fullCourt = this.fullCourt;
		court.zoomOnGoal = this.zoomOnGoal;
		court.includeOOB = this.includeOOB;
		court.excludeEndOOB = this.excludeEndOOB;
		court.excludeLeftOOB = this.excludeLeftOOB;
		court.excludeRightOOB = this.excludeRightOOB;

		return court;
	}

	/**
	 * Default view before any configure call; setVisibleRectangle later replaces it with a
	 * rectangle clipped to the field.
	 */
	Rectangle2D.Double visibleRect	= new Rectangle2D.Double(0, 105, 160, 75);


	boolean	showGoal				= true;
	boolean	showNoChargeArea		= true;
	boolean	showLanes				= true;
	boolean showLaneMarkings		= true;
	boolean	show3PtLine				= true;
	boolean	showAdditionalLines		= true;
	boolean	showMidcourtCircle		= true;

	boolean foreCourt				= false;
	boolean backCourt				= false;
	boolean fullCourt				= false;
	boolean zoomOnGoal				= false;
	boolean includeOOB				= false;
	boolean excludeEndOOB			= false;
	boolean excludeLeftOOB			= false;
	boolean excludeRightOOB			= false;


	/**
	 * Keeps the current fore/back/full and zoom choices but clears all three exclude flags.
	 */
	public BasketballCourt configureIncludeOOB(boolean includeOOB)
	{
		return configure(foreCourt, backCourt, fullCourt, zoomOnGoal, includeOOB, false, false, false);
	}


	/**
	 * Stores all eight flags, then recomputes the visible rectangle. fullCourt takes precedence
	 * over foreCourt, which takes precedence over backCourt; when none is set the flags change but
	 * visibleRect keeps its previous value.
	 */
	public BasketballCourt configure(boolean foreCourt, boolean backCourt, boolean fullCourt, boolean zoomOnGoal, boolean includeOOB, boolean excludeEndOOB, boolean excludeLeftOOB, boolean excludeRightOOB)
	{
		this.foreCourt = foreCourt;
		this.backCourt = backCourt;
		this.fullCourt = fullCourt;
		this.zoomOnGoal = zoomOnGoal;
		this.includeOOB = includeOOB;
		this.excludeEndOOB		= excludeEndOOB;
		this.excludeLeftOOB		= excludeLeftOOB;
		this.excludeRightOOB	= excludeRightOOB;

		// Copy of the field rectangle, so trimming it below leaves the subclass's rectangle
		// untouched.
		Rectangle2D.Double	m = new Rectangle2D.Double(getFieldRectangle().getX(), getFieldRectangle().getY(), getFieldRectangle().getWidth(), getFieldRectangle().getHeight());

		// Trims both ends at once: y moves down by the margin and height shrinks by twice the
		// margin, e.g. a height of 114 becomes 104.
		if (excludeEndOOB)
			m.setRect(m.getX(), m.getY()+getMargin(), m.getWidth(), m.getHeight()-2.0*getMargin());
		// Each excluded side removes one margin from the width; only the left side also moves x,
		// so both sides turn a width of 60 into 50 starting 5 further right.
		if (excludeLeftOOB || excludeRightOOB)
			m.setRect(m.getX() + (excludeLeftOOB? getMargin() : 0),  m.getY(), m.getWidth() - (getMargin()*((excludeLeftOOB? 1 : 0)+(excludeRightOOB?1 : 0))), m.getHeight());

		if (fullCourt)
		{
			setVisibleRectangle(includeOOB? m : getFieldOfPlayRectangle());
		} else if (foreCourt)
		{
			Rectangle2D.Double	r = new Rectangle2D.Double();
			r.setRect(includeOOB? m : getFieldOfPlayRectangle());
			// Keeps the top half from the chosen rectangle's y; zoom shortens it further, e.g.
			// height 104 with a zoom loss of 10 gives 52 - 10 = 42.
			r.setRect(r.getX(), r.getY(), r.getWidth(), zoomOnGoal? r.getHeight()/2.0 - getZoomLoss() : r.getHeight()/2.0);
			setVisibleRectangle(r);
		} else if (backCourt)
		{
			Rectangle2D.Double	r = new Rectangle2D.Double();
			r.setRect(includeOOB? m : getFieldOfPlayRectangle());
			// The y is taken from half the height, not from r's own y. With zoom, height 104 and
			// loss 10 give y = 62 and height 42. Without zoom, y is pulled up by one margin when
			// the end strips are included.
			r.setRect(r.getX(), zoomOnGoal? r.getHeight()/2.0 + getZoomLoss() : r.getHeight()/2.0 - (includeOOB && !excludeEndOOB ? getMargin() : 0), r.getWidth(), zoomOnGoal? r.getHeight()/2.0 - getZoomLoss() : r.getHeight()/2.0);
			setVisibleRectangle(r);
		}

		return this;
	}



	/**
	 * Static scratch shapes reused by renderGrid and the subclass renderers instead of allocating
	 * per draw; each use sets the shape just before drawing it.
	 */
	protected static final Line2D.Double		line	= new Line2D.Double();
	protected static final Rectangle2D.Double	rect	= new Rectangle2D.Double();
	protected static final Ellipse2D.Double		ellipse	= new Ellipse2D.Double();
	protected static final Arc2D.Double			arc		= new Arc2D.Double();



	/**
	 * Yellow at alpha 85 of 255, so the court stays visible under the visible-rectangle highlight.
	 */
	public static final Color			TRANSPARENT_YELLOW	= new Color(244, 235, 0, 85);

	@Override
	public void renderBackground(Graphics2D g2, RenderProperties	renderProps)
	{

	}




	@Override
	public void renderBoundingBox(Graphics2D g2, RenderProperties	renderProps)
	{
		// In highlight mode the full field of play is outlined and the visible part is tinted;
		// otherwise only the part of the visible rectangle inside the field of play is outlined.
		if (renderProps.highlightVisibleRectangle)
		{
			g2.setColor(Color.black);
			g2.setStroke(strokeBoundingBox);
			g2.draw(getFieldOfPlayRectangle());

			// Transparent yellow
			g2.setColor(TRANSPARENT_YELLOW);
			g2.fill(visibleRect);
		} else
		{
			// Draw bounding box
			g2.setColor(Color.black);
			g2.setStroke(strokeBoundingBox);
			g2.draw(getSubCourtRectangle());
		}
	}




	protected abstract void	renderGoal(Graphics2D g2, RenderProperties	renderProps);
	protected abstract void	renderNoChargeArea(Graphics2D g2, RenderProperties	renderProps);

	protected abstract void	renderLanes(Graphics2D g2, RenderProperties	renderProps);
	protected abstract void	renderLaneMarkings(Graphics2D g2, RenderProperties	renderProps);

	protected abstract void	render3PtLine(Graphics2D g2, RenderProperties	renderProps);
	protected abstract void	renderAdditionalLines(Graphics2D g2, RenderProperties	renderProps);

	protected abstract void	renderMidcourtCircle(Graphics2D g2, RenderProperties	renderProps);


	/**
	 * Horizontal line across the full field-of-play width at half its height, drawn once per
	 * renderLines call.
	 */
	Line2D.Double										midline					= new Line2D.Double(0, getFieldOfPlayRectangle().getHeight()/2.0, getFieldOfPlayRectangle().getWidth(), getFieldOfPlayRectangle().getHeight()/2.0);

	@Override
	public final void renderLines(Graphics2D g2, RenderProperties	renderProps)
	{
		g2.setColor(Color.black);
		g2.setStroke(strokeBoundingBox);

		// Saved here so the flip below and any clip changes made by the hooks are undone at the
		// end.
		AffineTransform	origXForm	= g2.getTransform();
		Shape			origClip	= g2.getClip();

		g2.setStroke(strokeCourtLines);
		g2.draw(midline);

		if (showGoal)
			renderGoal(g2, renderProps);


		if (showNoChargeArea)
			renderNoChargeArea(g2, renderProps);


		if (showLanes)
			renderLanes(g2, renderProps);

		if (showLaneMarkings)
			renderLaneMarkings(g2, renderProps);


		if (show3PtLine)
			render3PtLine(g2, renderProps);


		if (showAdditionalLines)
			renderAdditionalLines(g2, renderProps);


		// The midcourt circle is drawn only in this first pass; the flipped pass below skips it.
		if (showMidcourtCircle)
			renderMidcourtCircle(g2, renderProps);



// Rotate 180 degrees to draw the other half of the court

		g2.rotate(Math.PI);
		// Together with the rotation this maps (x, y) to (width - x, height - y), e.g. with width
		// 50 and height 94 the point (0, 0) lands at (50, 94), so the same hooks draw the opposite
		// end.
		g2.translate(-getFieldOfPlayRectangle().width, -getFieldOfPlayRectangle().height);

		if (showGoal)
			renderGoal(g2, renderProps);


		if (showNoChargeArea)
			renderNoChargeArea(g2, renderProps);


		if (showLanes)
			renderLanes(g2, renderProps);

		if (showLaneMarkings)
			renderLaneMarkings(g2, renderProps);


		if (show3PtLine)
			render3PtLine(g2, renderProps);

		if (showAdditionalLines)
			renderAdditionalLines(g2, renderProps);


// Restore transform and clip
		g2.setTransform(origXForm);
		g2.setClip(origClip);
	}




	/**
	 * Grid lines start one margin from the origin and repeat every gridSpacing up to the far edges
	 * of the sub-court rectangle. Each line spans from 0 to that edge, and the colour is darker
	 * when the background is filled.
	 */
	@Override
	public void renderGrid(Graphics2D g2, RenderProperties	RenderProperties)
	{
		g2.setColor(RenderProperties.fillColorBackground? Color.DARK_GRAY : Color.GRAY);
		g2.setStroke(gridLines);

		double	maxX	= getSubCourtRectangle().getMaxX();
		double	maxY	= getSubCourtRectangle().getMaxY();
		for (double x=getMargin(); x<maxX; x+=gridSpacing)
		{
			line.setLine(x, 0, x, maxY);
			g2.draw(line);
		}
		for (double y=getMargin(); y<maxY; y+=gridSpacing)
		{
			line.setLine(0, y, maxX, y);
			g2.draw(line);
		}
	}



	@Override
	public double getOriginX()
	{
		return getMargin();
	}
	@Override
	public double getOriginY()
	{
		return getMargin();
	}


	@Override
	public Rectangle2D.Double getSubCourtRectangle()
	{
		// Rectangle2D.Double.createIntersection returns a new Rectangle2D.Double, so the cast
		// holds; the result is empty when the view and the field of play do not overlap.
		return (Rectangle2D.Double) visibleRect.createIntersection(getFieldOfPlayRectangle());
	}

	public void	setVisibleRectangle(Rectangle2D.Double	r)
	{
		// Stores a new rectangle clipped to the field rectangle, so the caller's r is not kept and
		// the view can never extend past the field.
		this.visibleRect = (Rectangle2D.Double) r.createIntersection(this.getFieldRectangle());
	}

	@Override
	public Rectangle2D.Double getVisibleRectangle()
	{
		// Returns the live field, so changes made by the caller change this court's view.
		return visibleRect;
	}

	@Override
	public Rectangle2D.Double getFullCourtRectangle()
	{
		return getFieldRectangle();
	}

	public boolean isShowGoal()
	{
		return showGoal;
	}

	public void setShowGoal(boolean showGoal)
	{
		this.showGoal = showGoal;
	}

	public boolean isShowNoChargeArea()
	{
		return showNoChargeArea;
	}

	public void setShowNoChargeArea(boolean showNoChargeArea)
	{
		this.showNoChargeArea = showNoChargeArea;
	}

	public boolean isShowLanes()
	{
		return showLanes;
	}

	public void setShowLanes(boolean showLanes)
	{
		this.showLanes = showLanes;
	}

	public boolean isShowLaneMarkings()
	{
		return showLaneMarkings;
	}

	public void setShowLaneMarkings(boolean showLaneMarkings)
	{
		this.showLaneMarkings = showLaneMarkings;
	}

	public boolean isShow3PtLine()
	{
		return show3PtLine;
	}

	public void setShow3PtLine(boolean show3PtLine)
	{
		this.show3PtLine = show3PtLine;
	}

	public boolean isShowAdditionalLines()
	{
		return showAdditionalLines;
	}

	public void setShowAdditionalLines(boolean showAdditionalLines)
	{
		this.showAdditionalLines = showAdditionalLines;
	}

	public boolean isShowMidcourtCircle()
	{
		return showMidcourtCircle;
	}

	public void setShowMidcourtCircle(boolean showMidcourtCircle)
	{
		this.showMidcourtCircle = showMidcourtCircle;
	}

	public boolean isForeCourt()
	{
		return foreCourt;
	}

	/**
	 * Like the other view-flag setters, this only stores the flag; the visible rectangle is
	 * recomputed only by configure.
	 */
	public void setForeCourt(boolean foreCourt)
	{
		this.foreCourt = foreCourt;
	}

	public boolean isBackCourt()
	{
		return backCourt;
	}

	public void setBackCourt(boolean backCourt)
	{
		this.backCourt = backCourt;
	}

	public boolean isFullCourt()
	{
		return fullCourt;
	}

	public void setFullCourt(boolean fullCourt)
	{
		this.fullCourt = fullCourt;
	}

	public boolean isZoomOnGoal()
	{
		return zoomOnGoal;
	}

	public void setZoomOnGoal(boolean zoomOnGoal)
	{
		this.zoomOnGoal = zoomOnGoal;
	}

	public boolean isIncludeOOB()
	{
		return includeOOB;
	}

	public void setIncludeOOB(boolean includeOOB)
	{
		this.includeOOB = includeOOB;
	}

	public boolean isExcludeEndOOB()
	{
		return excludeEndOOB;
	}

	public void setExcludeEndOOB(boolean excludeEndOOB)
	{
		this.excludeEndOOB = excludeEndOOB;
	}

	public boolean isExcludeLeftOOB()
	{
		return excludeLeftOOB;
	}

	public void setExcludeLeftOOB(boolean excludeLeftOOB)
	{
		this.excludeLeftOOB = excludeLeftOOB;
	}

	public boolean isExcludeRightOOB()
	{
		return excludeRightOOB;
	}

	public void setExcludeRightOOB(boolean excludeRightOOB)
	{
		this.excludeRightOOB = excludeRightOOB;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// Requires the exact same class, so courts of different subclasses never compare equal.
		// Only the fifteen flags are compared below; visibleRect is not.
		if (obj == null || !obj.getClass().equals(this.getClass()))
			return false;
		if (!(obj instanceof BasketballCourt))
			return false;
		BasketballCourt other = (BasketballCourt) obj;
		if (backCourt != other.backCourt)
			return false;
		if (excludeEndOOB != other.excludeEndOOB)
			return false;
		if (excludeLeftOOB != other.excludeLeftOOB)
			return false;
		if (excludeRightOOB != other.excludeRightOOB)
			return false;
		if (foreCourt != other.foreCourt)
			return false;
		if (fullCourt != other.fullCourt)
			return false;
		if (includeOOB != other.includeOOB)
			return false;
		if (show3PtLine != other.show3PtLine)
			return false;
		if (showAdditionalLines != other.showAdditionalLines)
			return false;
		if (showGoal != other.showGoal)
			return false;
		if (showLaneMarkings != other.showLaneMarkings)
			return false;
		if (showLanes != other.showLanes)
			return false;
		if (showMidcourtCircle != other.showMidcourtCircle)
			return false;
		if (showNoChargeArea != other.showNoChargeArea)
			return false;
		if (zoomOnGoal != other.zoomOnGoal)
			return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		// Folds the same fifteen flags that equals compares, keeping hashCode consistent with
		// equals.
		final int prime = 31;
		int result = 0;
		result = prime * result + (showGoal ? 1 : 0);
		result = prime * result + (showNoChargeArea ? 1 : 0);
		result = prime * result + (showLanes ? 1 : 0);
		result = prime * result + (showLaneMarkings ? 1 : 0);
		result = prime * result + (show3PtLine ? 1 : 0);
		result = prime * result + (showAdditionalLines ? 1 : 0);
		result = prime * result + (showMidcourtCircle ? 1 : 0);
		result = prime * result + (foreCourt ? 1 : 0);
		result = prime * result + (backCourt ? 1 : 0);
		result = prime * result + (fullCourt ? 1 : 0);
		result = prime * result + (zoomOnGoal ? 1 : 0);
		result = prime * result + (includeOOB ? 1 : 0);
		result = prime * result + (excludeEndOOB ? 1 : 0);
		result = prime * result + (excludeLeftOOB ? 1 : 0);
		result = prime * result + (excludeRightOOB ? 1 : 0);
		return result;
	}

}
