package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;

/**
 * WNBA court, 94 by 50 ft, with the NBA's 16 ft lane and sideline marks and a three-point line
 * 6.25 m (20 ft 6 in) from the basket.
 */
public class WNBACourt extends HighSchoolCourt
{
	private static final Rectangle2D.Double	fieldOfPlayBox	= new Rectangle2D.Double(0, 0, 50, 94);
	/**
	 * The margin surrounds the court on every side, so fieldBox starts at -MARGIN and is 2 *
	 * MARGIN wider and longer than the 50 by 94 ft field of play.
	 */
	private static final Rectangle2D.Double	fieldBox		= new Rectangle2D.Double(-MARGIN, -MARGIN, fieldOfPlayBox.width + 2 * MARGIN, fieldOfPlayBox.height + 2 * MARGIN);

	@Override
	public League getLeague()
	{
		return League.WNBA;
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
		// 6.25 m is about 20.5 ft.
		return ConversionToFeet.m(6.25);
	}

	@Override
	protected double getSidelineMarkLength()
	{
		return 3;
	}
}
