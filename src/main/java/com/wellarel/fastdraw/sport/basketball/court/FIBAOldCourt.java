package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * FIBA court as marked before 2010: 28 by 15 m, a trapezoid restricted area 6 m wide at the end
 * line and 3.6 m at the free-throw line, and a 6.25 m three-point line. FIBACourt overrides the
 * dimensions the 2010 rules changed. Metric sizes are converted to feet; the field of play starts
 * at (0, 0) with the basket of the drawn half at the top end line.
 */
public class FIBAOldCourt extends BasketballCourt
{
	/**
	 * x runs across the 15 m (about 49.2 ft) width and y along the 28 m (about 91.9 ft) length.
	 */
	private static final Rectangle2D.Double	fieldOfPlayBox	= new Rectangle2D.Double(0, 0, ConversionToFeet.m(15), ConversionToFeet.m(28));
	/**
	 * Starting at -MARGIN keeps the field of play at (0, 0) with MARGIN of out-of-bounds on every
	 * side.
	 */
	private static final Rectangle2D.Double	fieldBox		= new Rectangle2D.Double(-MARGIN, -MARGIN, fieldOfPlayBox.width + 2 * MARGIN, fieldOfPlayBox.height + 2 * MARGIN);

	/**
	 * The backboard face stands 1.2 m in from the end line; the ring's centre is 1.575 m from it.
	 */
	protected static final double	BACKBOARD_OFFSET			= ConversionToFeet.m(1.2);
	protected static final double	BACKBOARD_WIDTH				= ConversionToFeet.m(1.8);
	protected static final double	RIM_RADIUS					= ConversionToFeet.m(0.225);
	/**
	 * The ring's near edge is at 1.575 - 0.225 = 1.35 m, 0.15 m in front of the backboard.
	 * renderGoal joins the two with a short line.
	 */
	protected static final double	HOOP_OFFSET					= ConversionToFeet.m(1.575);
	/**
	 * Measured from the end line to the far edge of the free-throw line.
	 */
	protected static final double	FREE_THROW_LINE				= ConversionToFeet.m(5.8);
	protected static final double	FREE_THROW_CIRCLE_RADIUS	= ConversionToFeet.m(1.8);
	protected static final double	CENTER_CIRCLE_RADIUS		= ConversionToFeet.m(1.8);
	/**
	 * Start and length of each lane-place mark along the side of the restricted area, from the end
	 * line: a 0.1 m mark at 1.75 m, a 0.85 m place, the 0.4 m neutral zone, then 0.85 m places
	 * separated by 0.1 m marks.
	 */
	protected static final double[][] LANE_MARKS = {
		{ ConversionToFeet.m(1.75), ConversionToFeet.m(0.1) },
		{ ConversionToFeet.m(2.7), ConversionToFeet.m(0.4) },
		{ ConversionToFeet.m(3.95), ConversionToFeet.m(0.1) },
		{ ConversionToFeet.m(4.9), ConversionToFeet.m(0.1) } };
	protected static final double	LANE_MARK_DEPTH				= ConversionToFeet.m(0.1);
	/**
	 * Room kept beyond the top of the three-point arc when the view zooms on the goal.
	 */
	protected static final double	ZOOM_CLEARANCE				= 6;

	@Override
	public League getLeague()
	{
		return League.FIBAOld;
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

	/**
	 * Example: 45.93 ft half court - (5.17 + 20.51 + 6) ≈ 14.26 ft. With FIBACourt's 6.75 m radius
	 * the result is about 12.62 ft.
	 */
	@Override
	public double getZoomLoss()
	{
		// What is left of the half court past the three-point arc and its clearance.
		return getFieldOfPlayRectangle().height / 2 - (getHoopOffset() + getThreePointRadius() + ZOOM_CLEARANCE);
	}

	protected double getLaneWidthAtEndLine()
	{
		return ConversionToFeet.m(6);
	}

	protected double getLaneWidthAtFreeThrowLine()
	{
		return ConversionToFeet.m(3.6);
	}

	protected double getThreePointRadius()
	{
		return ConversionToFeet.m(6.25);
	}

	/**
	 * Distance from the basket's centre line to the straight parts of the three-point line. When
	 * it equals the radius, the straight parts meet the arc level with the basket.
	 */
	protected double getThreePointCornerDistance()
	{
		// With c equal to r, h in render3PtLine is 0 and the arc is a full half circle.
		return getThreePointRadius();
	}

	/**
	 * renderNoChargeArea skips any value of 0 or below.
	 */
	protected double getNoChargeRadius()
	{
		// A value of -1 marks a court without a no-charge semi-circle.
		return -1;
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
		double	r	= getNoChargeRadius();
		if (r <= 0)
			return;
		// A half circle around the basket, opening toward the centre line, joined to the backboard
		// by two straight lines.
		double	cx	= getFieldOfPlayRectangle().getCenterX();
		line.setLine(cx - r, BACKBOARD_OFFSET, cx - r, getHoopOffset());
		g2.draw(line);
		line.setLine(cx + r, BACKBOARD_OFFSET, cx + r, getHoopOffset());
		g2.draw(line);
		// Start 180° with extent 180° sweeps through 270°, which Arc2D places toward +y, away from
		// the end line.
		arc.setArcByCenter(cx, getHoopOffset(), r, 180, 180, Arc2D.OPEN);
		g2.draw(arc);
	}

	@Override
	protected void renderLanes(Graphics2D g2, RenderProperties renderProps)
	{
		double	cx		= getFieldOfPlayRectangle().getCenterX();
		double	end		= getLaneWidthAtEndLine() / 2;
		double	ft		= getLaneWidthAtFreeThrowLine() / 2;
		line.setLine(cx - end, 0, cx - ft, FREE_THROW_LINE);
		g2.draw(line);
		line.setLine(cx + end, 0, cx + ft, FREE_THROW_LINE);
		g2.draw(line);
		line.setLine(cx - ft, FREE_THROW_LINE, cx + ft, FREE_THROW_LINE);
		g2.draw(line);

		// The free-throw circle is solid outside the restricted area and broken inside it.
		arc.setArcByCenter(cx, FREE_THROW_LINE, FREE_THROW_CIRCLE_RADIUS, 180, 180, Arc2D.OPEN);
		g2.draw(arc);
		// Later render steps expect strokeCourtLines, so the dashed stroke must be reset right
		// after this arc.
		g2.setStroke(strokeDash14);
		arc.setArcByCenter(cx, FREE_THROW_LINE, FREE_THROW_CIRCLE_RADIUS, 0, 180, Arc2D.OPEN);
		g2.draw(arc);
		g2.setStroke(strokeCourtLines);
	}

	@Override
	protected void renderLaneMarkings(Graphics2D g2, RenderProperties renderProps)
	{
		double	cx		= getFieldOfPlayRectangle().getCenterX();
		double	end		= getLaneWidthAtEndLine() / 2;
		// (ux, uy) is the unit step along a side of the restricted area, ux counted away from the
		// centre line, and (nx, ny) the mark depth outward from it; side -1 is the left side.
		double	dx		= getLaneWidthAtFreeThrowLine() / 2 - end;
		double	len		= Math.hypot(dx, FREE_THROW_LINE);
		double	ux		= dx / len;
		double	uy		= FREE_THROW_LINE / len;
		// (uy, -ux) is the side direction turned a quarter turn. On the right side it points away
		// from the restricted area, and side mirrors it for the left.
		double	nx		= uy * LANE_MARK_DEPTH;
		double	ny		= -ux * LANE_MARK_DEPTH;
		for (double[] mark : LANE_MARKS)
		{
			for (int side = -1; side <= 1; side += 2)
			{
				// Mark distances run along the slanted side, not straight down y.
				double	x0	= cx + side * (end + ux * mark[0]);
				double	y0	= uy * mark[0];
				double	x1	= cx + side * (end + ux * (mark[0] + mark[1]));
				double	y1	= uy * (mark[0] + mark[1]);
				Path2D.Double	p	= new Path2D.Double();
				p.moveTo(x0, y0);
				p.lineTo(x1, y1);
				p.lineTo(x1 + side * nx, y1 + ny);
				p.lineTo(x0 + side * nx, y0 + ny);
				p.closePath();
				g2.fill(p);
			}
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
		// a is the angle of the meeting points from the horizontal. The arc runs from 180 + a to
		// 360 - a.
		double	a	= Math.toDegrees(Math.atan2(h, c));
		arc.setArcByCenter(cx, getHoopOffset(), r, 180 + a, 180 - 2 * a, Arc2D.OPEN);
		g2.draw(arc);
	}

	@Override
	protected void renderAdditionalLines(Graphics2D g2, RenderProperties renderProps)
	{
		// FIBA courts carry none of the additional American lines; the editor disables this option
		// for them.
	}

	@Override
	protected void renderMidcourtCircle(Graphics2D g2, RenderProperties renderProps)
	{
		// cy is the centre line, 14 m from either end line.
		double	cx	= getFieldOfPlayRectangle().getCenterX();
		double	cy	= getFieldOfPlayRectangle().getCenterY();
		ellipse.setFrame(cx - CENTER_CIRCLE_RADIUS, cy - CENTER_CIRCLE_RADIUS, 2 * CENTER_CIRCLE_RADIUS, 2 * CENTER_CIRCLE_RADIUS);
		g2.draw(ellipse);
	}
}
