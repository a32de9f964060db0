package com.wellarel.commons.util;

/**
 * Converts lengths to feet, the unit of court and stencil drawing.
 */
public class ConversionToFeet {
	/**
	 * A foot is exactly 0.3048 m, so 1 m is about 3.2808 ft.
	 */
	private static final double FEET_PER_METER = 1 / 0.3048;

	/** inches to feet */
	public static float in(float inches) {
		return inches / 12f;
	}

	/** feet to feet, so that measures given in feet read alike */
	public static float ft(float feet) {
		return feet;
	}

	public static double ft(double feet) {
		return feet;
	}

	/** yards to feet */
	public static double yds(double yards) {
		return yards * 3;
	}

	/** meters to feet */
	public static double m(double meters) {
		return meters * FEET_PER_METER;
	}

	/** centimeters to feet */
	public static double cm(double centimeters) {
		// 100 cm to the metre: 30.48 cm gives 1 ft.
		return centimeters * FEET_PER_METER / 100;
	}
}
