package com.wellarel.fastdraw.sport.basketball.court;

import java.awt.geom.Rectangle2D;

/**
 * NCAA women's court, 94 by 50 ft, with a 12 ft lane and the high school three-point line, 19 ft
 * 9 in from the basket.
 */
public class NCAAWomensCourt extends HighSchoolCourt
{
	/**
	 * Only the length changes; lane, marks and the 19.75 ft three-point line are inherited. Zoom
	 * loss is 47 - 31 = 16 ft.
	 */
	private static final Rectangle2D.Double	fieldOfPlayBox	= new Rectangle2D.Double(0, 0, 50, 94);
	private static final Rectangle2D.Double	fieldBox		= new Rectangle2D.Double(-MARGIN, -MARGIN, fieldOfPlayBox.width + 2 * MARGIN, fieldOfPlayBox.height + 2 * MARGIN);

	@Override
	public League getLeague()
	{
		return League.NCAAWomens;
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
}
