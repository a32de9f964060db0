package com.wellarel.fastdraw.sport.basketball.court;

/**
 * NBA court with the three-point line at a uniform 22 ft from the basket, as the league drew it
 * from 1994 to 1997: a half circle joined to straight lines that end level with the basket.
 */
public class NBAAdjustedCourt extends NBACourt
{
	@Override
	public League getLeague()
	{
		return League.NBAAdjusted;
	}

	@Override
	protected double getThreePointRadius()
	{
		// 22 ft also gives a zoom loss of 47 - (5.25 + 22 + 6) = 13.75 ft.
		return 22;
	}

	@Override
	protected double getThreePointCornerDistance()
	{
		// Equal to the radius, so the straight parts end level with the basket and the arc is a
		// full half circle.
		return 22;
	}
}
