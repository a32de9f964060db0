package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.commons.util.ConversionToFeet;

/**
 * FIBA court under the 2010 rules: the restricted area becomes a 4.9 m rectangle, the three-point
 * line moves to 6.75 m with straight parts 0.9 m in from the sidelines, and a 1.25 m no-charge
 * semi-circle is added.
 */
public class FIBACourt extends FIBAOldCourt
{
	@Override
	public League getLeague()
	{
		return League.FIBA;
	}

	@Override
	protected double getLaneWidthAtEndLine()
	{
		return ConversionToFeet.m(4.9);
	}

	@Override
	protected double getLaneWidthAtFreeThrowLine()
	{
		return ConversionToFeet.m(4.9);
	}

	@Override
	protected double getThreePointRadius()
	{
		return ConversionToFeet.m(6.75);
	}

	@Override
	protected double getThreePointCornerDistance()
	{
		// Example: 15 m / 2 - 0.9 m = 6.6 m, less than the 6.75 m radius. The straight parts
		// therefore meet the arc sqrt(6.75² - 6.6²) ≈ 1.42 m past the basket.
		return getFieldOfPlayRectangle().width / 2 - ConversionToFeet.m(0.9);
	}

	@Override
	protected double getNoChargeRadius()
	{
		return ConversionToFeet.m(1.25);
	}
}
