package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;

/**
 * High school court, 84 by 50 ft, with a 12 ft lane and a 19 ft 9 in three-point line. The other
 * American courts share this layout and override only the dimensions their rules change.
 * Distances are in feet; the field of play starts at (0, 0) with the basket of the drawn half at
 * the top end line.
 */
public class HighSchoolCourt extends BasketballCourt
{
	/**
	 * x runs across the 50 ft width and y along the 84 ft length.
	 */
	private static final Rectangle2D.Double	fieldOfPlayBox	= new Rectangle2D.Double(0, 0, 50, 84);
	/**
	 * The field of play with MARGIN of out-of-bounds on every side.
	 */
	private static final Rectangle2D.Double	fieldBox		= new Rectangle2D.Double(-MARGIN, -MARGIN, fieldOfPlayBox.width + 2 * MARGIN, fieldOfPlayBox.height + 2 * MARGIN);

	/**
	 * The backboard face stands 4 ft in from the end line; the rim's centre is 15 in in front of
	 * it.
	 */
	protected static final double	BACKBOARD_OFFSET			= 4;
	protected static final double	BACKBOARD_WIDTH				= 6;
	protected static final double	RIM_RADIUS					= ConversionToFeet.in(9);
	/**
	 * 4 ft + 15 in = 5.25 ft from the end line.
	 */
	protected static final double	HOOP_OFFSET					= BACKBOARD_OFFSET + ConversionToFeet.in(15);
	/**
	 * Measured from the end line to the far edge of the free-throw line, 15 ft from the backboard.
	 */
	protected static final double	FREE_THROW_LINE				= 19;
	protected static final double	FREE_THROW_CIRCLE_RADIUS	= 6;
	protected static final double	CENTER_CIRCLE_RADIUS		= 6;
	protected static final double	SIDELINE_MARK_DISTANCE		= 28;
	/**
	 * Start and length of each lane-space mark along the lane line, from the end line: the 1 ft
	 * neutral-zone block at 7 ft, then 2 in marks separating 3 ft spaces.
	 */
	protected static final double[][] LANE_MARKS = {
		{ 7, 1 },
		{ 11, ConversionToFeet.in(2) },
		{ 11 + ConversionToFeet.in(2) + 3, ConversionToFeet.in(2) },
		{ 11 + ConversionToFeet.in(4) + 6, ConversionToFeet.in(2) } };
	protected static final double	LANE_MARK_DEPTH				= ConversionToFeet.in(8);
	/**
	 * Room kept beyond the top of the three-point arc when the view zooms on the goal.
	 */
	protected static final double	ZOOM_CLEARANCE				= 6;

	@Override
	public League getLeague()
	{
		return League.HighSchool;
	}

	@Override
	public Rectangle2D.Double getFieldRectangle()
	{
		return fieldBox;
	}

	@Override
	public Rectangle2D.Double getFieldOfPlayRectangle()
	{
		return fieldOfPlayBox;
	}

	@Override
	public double getHoopOffset()
	{
		return HOOP_OFFSET;
	}

	@Override
	public double getZoomLoss()
	{
		// What is left of the half court past the three-point arc and its clearance.
		return getFieldOfPlayRectangle().height / 2 - (getHoopOffset() + getThreePointRadius() + ZOOM_CLEARANCE);
	}

	protected double getLaneWidth()
	{
		return 12;
	}

	protected double getThreePointRadius()
	{
		return ConversionToFeet.ft(19) + ConversionToFeet.in(9);
	}

	/**
	 * Distance from the basket's centre line to the straight parts of the three-point line. When
	 * it equals the radius, the straight parts meet the arc level with the basket.
	 */
	protected double getThreePointCornerDistance()
	{
		return getThreePointRadius();
	}

	/**
	 * renderNoChargeArea skips any value of 0 or below.
	 */
	protected double getRestrictedAreaRadius()
	{
		// A value of -1 marks a court without a restricted area.
		return -1;
	}

	/**
	 * renderMidcourtCircle draws the inner circle only for values above 0.
	 */
	protected double getCenterInnerCircleRadius()
	{
		// A value of -1 marks a court without an inner centre circle.
		return -1;
	}

	/**
	 * Length each coaching-box mark reaches in from its sideline.
	 */
	protected double getSidelineMarkLength()
	{
		return 2;
	}

	@Override
	protected void renderGoal(Graphics2D g2, RenderProperties renderProps)
	{
		double	cx	= getFieldOfPlayRectangle().getCenterX();
		line.setLine(cx - BACKBOARD_WIDTH / 2, BACKBOARD_OFFSET, cx + BACKBOARD_WIDTH / 2, BACKBOARD_OFFSET);
		g2.draw(line);
		line.setLine(cx, BACKBOARD_OFFSET, cx, getHoopOffset() - RIM_RADIUS);
		g2.draw(line);
		ellipse.setFrame(cx - RIM_RADIUS, getHoopOffset() - RIM_RADIUS, 2 * RIM_RADIUS, 2 * RIM_RADIUS);
		g2.draw(ellipse);
	}

	@Override
	protected void renderNoChargeArea(Graphics2D g2, RenderProperties renderProps)
	{
		double	r	= getRestrictedAreaRadius();
		if (r <= 0)
			return;
		// A half circle around the basket, opening toward midcourt, joined to the backboard by two
		// straight lines.
		double	cx	= getFieldOfPlayRectangle().getCenterX();
		line.setLine(cx - r, BACKBOARD_OFFSET, cx - r, getHoopOffset());
		g2.draw(line);
		line.setLine(cx + r, BACKBOARD_OFFSET, cx + r, getHoopOffset());
		g2.draw(line);
		arc.setArcByCenter(cx, getHoopOffset(), r, 180, 180, Arc2D.OPEN);
		g2.draw(arc);
	}

	@Override
	protected void renderLanes(Graphics2D g2, RenderProperties renderProps)
	{
		double	cx		= getFieldOfPlayRectangle().getCenterX();
		double	half	= getLaneWidth() / 2;
		line.setLine(cx - half, 0, cx - half, FREE_THROW_LINE);
		g2.draw(line);
		line.setLine(cx + half, 0, cx + half, FREE_THROW_LINE);
		g2.draw(line);
		line.setLine(cx - half, FREE_THROW_LINE, cx + half, FREE_THROW_LINE);
		g2.draw(line);

		// The free-throw circle is solid outside the lane and broken inside it.
		arc.setArcByCenter(cx, FREE_THROW_LINE, FREE_THROW_CIRCLE_RADIUS, 180, 180, Arc2D.OPEN);
		g2.draw(arc);
		g2.setStroke(strokeDash14);
		arc.setArcByCenter(cx, FREE_THROW_LINE, FREE_THROW_CIRCLE_RADIUS, 0, 180, Arc2D.OPEN);
		g2.draw(arc);
		g2.setStroke(strokeCourtLines);
	}

	@Override
	protected void renderLaneMarkings(Graphics2D g2, RenderProperties renderProps)
	{
		double	cx		= getFieldOfPlayRectangle().getCenterX();
		double	half	= getLaneWidth() / 2;
		// Each mark stands outward from both lane lines.
		for (double[] mark : LANE_MARKS)
		{
			// The left mark ends at the lane line and the right one starts there, so both lie
			// outside the lane.
			rect.setRect(cx - half - LANE_MARK_DEPTH, mark[0], LANE_MARK_DEPTH, mark[1]);
			g2.fill(rect);
			rect.setRect(cx + half, mark[0], LANE_MARK_DEPTH, mark[1]);
			g2.fill(rect);
		}
	}

	@Override
	protected void render3PtLine(Graphics2D g2, RenderProperties renderProps)
	{
		double	cx	= getFieldOfPlayRectangle().getCenterX();
		double	r	= getThreePointRadius();
		double	c	= getThreePointCornerDistance();
		// The straight parts run from the end line to where they meet the arc, h past the basket.
		double	h	= Math.sqrt(r * r - c * c);
		line.setLine(cx - c, 0, cx - c, getHoopOffset() + h);
		g2.draw(line);
		line.setLine(cx + c, 0, cx + c, getHoopOffset() + h);
		g2.draw(line);
		// Example for NBACourt: h = sqrt(23.75² - 22²) ≈ 8.95 ft, a ≈ 22.1°, and the arc sweeps
		// about 135.7°.
		double	a	= Math.toDegrees(Math.atan2(h, c));
		arc.setArcByCenter(cx, getHoopOffset(), r, 180 + a, 180 - 2 * a, Arc2D.OPEN);
		g2.draw(arc);
	}

	@Override
	protected void renderAdditionalLines(Graphics2D g2, RenderProperties renderProps)
	{
		// The coaching-box marks, standing in from each sideline 28 ft from the end line.
		double	w	= getFieldOfPlayRectangle().width;
		// Marks are drawn only at 28 ft from the top end line, in the drawn half.
		line.setLine(0, SIDELINE_MARK_DISTANCE, getSidelineMarkLength(), SIDELINE_MARK_DISTANCE);
		g2.draw(line);
		line.setLine(w - getSidelineMarkLength(), SIDELINE_MARK_DISTANCE, w, SIDELINE_MARK_DISTANCE);
		g2.draw(line);
	}

	@Override
	protected void renderMidcourtCircle(Graphics2D g2, RenderProperties renderProps)
	{
		double	cx	= getFieldOfPlayRectangle().getCenterX();
		double	cy	= getFieldOfPlayRectangle().getCenterY();
		ellipse.setFrame(cx - CENTER_CIRCLE_RADIUS, cy - CENTER_CIRCLE_RADIUS, 2 * CENTER_CIRCLE_RADIUS, 2 * CENTER_CIRCLE_RADIUS);
		g2.draw(ellipse);
		double	r	= getCenterInnerCircleRadius();
		if (r > 0)
		{
			ellipse.setFrame(cx - r, cy - r, 2 * r, 2 * r);
			g2.draw(ellipse);
		}
	}
}
