package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;

/**
 * NCAA men's court, 94 by 50 ft, with a 12 ft lane and a three-point line 20 ft 9 in from the
 * basket.
 */
public class NCAAMensCourt extends HighSchoolCourt
{
	/**
	 * Only the length differs from the high school court. The 12 ft lane and equal corner distance
	 * are inherited.
	 */
	private static final Rectangle2D.Double	fieldOfPlayBox	= new Rectangle2D.Double(0, 0, 50, 94);
	private static final Rectangle2D.Double	fieldBox		= new Rectangle2D.Double(-MARGIN, -MARGIN, fieldOfPlayBox.width + 2 * MARGIN, fieldOfPlayBox.height + 2 * MARGIN);

	@Override
	public League getLeague()
	{
		return League.NCAAMens;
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
	protected double getThreePointRadius()
	{
		// 20.75 ft; with the corner distance equal to it, the arc is a full half circle. Zoom loss
		// is 15 ft.
		return ConversionToFeet.ft(20) + ConversionToFeet.in(9);
	}
}
