package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;

/**
 * NBA court, 94 by 50 ft, with a 16 ft lane, a 4 ft restricted area and a three-point line 23 ft
 * 9 in from the basket that runs straight along the corners, 22 ft from it.
 */
public class NBACourt extends HighSchoolCourt
{
	/**
	 * Longer than the high school court, so the centre line and the zoom loss move with it.
	 */
	private static final Rectangle2D.Double	fieldOfPlayBox	= new Rectangle2D.Double(0, 0, 50, 94);
	private static final Rectangle2D.Double	fieldBox		= new Rectangle2D.Double(-MARGIN, -MARGIN, fieldOfPlayBox.width + 2 * MARGIN, fieldOfPlayBox.height + 2 * MARGIN);

	@Override
	public League getLeague()
	{
		return League.NBA;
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
	protected double getLaneWidth()
	{
		return 16;
	}

	@Override
	protected double getThreePointRadius()
	{
		return ConversionToFeet.ft(23) + ConversionToFeet.in(9);
	}

	@Override
	protected double getThreePointCornerDistance()
	{
		// Smaller than the 23.75 ft radius, so the corner lines run on about 8.95 ft past the
		// basket before meeting the arc.
		return 22;
	}

	@Override
	protected double getRestrictedAreaRadius()
	{
		return 4;
	}

	@Override
	protected double getCenterInnerCircleRadius()
	{
		return 2;
	}

	@Override
	protected double getSidelineMarkLength()
	{
		return 3;
	}
}
