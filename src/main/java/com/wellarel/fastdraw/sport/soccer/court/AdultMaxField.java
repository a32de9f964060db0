/*
 * Fixes the geometry of the larger adult pitch: static rectangles built from ConversionToFeet
 * lengths, plus constant spot, arc and circle sizes. SoccerField reads them through these
 * overrides to fill the background and draw each half. All rectangles share one frame, whose
 * origin is the outer corner of the margin band around the field of play.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;

/**
 * The largest soccer pitch for adults
 */
public class AdultMaxField extends SoccerField {
	/**
	 * Each box reads the ones declared above it, so this declaration order must be kept. The
	 * getters return these shared instances, so changing one affects every AdultMaxField.
	 */
	public static final double margin = ConversionToFeet.yds(1);
	public static final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(margin, margin,
			ConversionToFeet.yds(80), ConversionToFeet.yds(120));
	public static final Rectangle2D.Double fieldBox = new Rectangle2D.Double(0, 0,
			fieldOfPlayBox.width + 2 * margin, fieldOfPlayBox.height + 2 * margin);
	public static final Rectangle2D.Double halfFieldBox = new Rectangle2D.Double(fieldBox.x, fieldBox.y,
			fieldBox.width, fieldBox.height / 2);
	/**
	 * Halving fieldBox.width minus the area width centres the area across the pitch, and y =
	 * margin puts its top edge on the upper goal line.
	 */
	public static final Rectangle2D.Double goalArea = new Rectangle2D.Double((fieldBox.width - ConversionToFeet.yds(20)) / 2,
			margin, ConversionToFeet.yds(20), ConversionToFeet.yds(6));
	public static final Rectangle2D.Double penaltyArea = new Rectangle2D.Double((fieldBox.width - ConversionToFeet.yds(44)) / 2,
			margin, ConversionToFeet.yds(44), ConversionToFeet.yds(18));

	@Override
	public Pitch getPitch() {
		return Pitch.AdultMax;
	}

	@Override
	public String getName() {
		return "Adult - Maximum";
	}

	@Override
	public double getTouchLineHeight() {
		return fieldOfPlayBox.height;
	}

	@Override
	public double getGoalLineWidth() {
		return fieldOfPlayBox.width;
	}

	@Override
	public double getGoalWidth() {
		return 24;
	}

	@Override
	public double getMargin() {
		return margin;
	}

	/**
	 * -1 disables the goal area boundary line, which renderHalfLines draws only for positive
	 * values.
	 */
	@Override
	public double getGoalAreaBoundaryDistance() {
		return -1;
	}

	@Override
	public double getPenaltySpotRadius() {
		return ConversionToFeet.in(8);
	}

	@Override
	public double getPenaltySpotDistance() {
		return ConversionToFeet.yds(12);
	}

	@Override
	public double getPenaltyArcRadius() {
		return ConversionToFeet.yds(10);
	}

	@Override
	public double getMidfieldSpotRadius() {
		return ConversionToFeet.in(8);
	}

	@Override
	public double getMidfieldCircleRadius() {
		return ConversionToFeet.yds(10);
	}

	@Override
	public double getCornerArc() {
		return ConversionToFeet.yds(1);
	}

	@Override
	public Rectangle2D.Double getGoalArea() {
		return goalArea;
	}

	@Override
	public Rectangle2D.Double getPenaltyArea() {
		return penaltyArea;
	}

	@Override
	public Rectangle2D.Double getFieldRectangle() {
		return fieldBox;
	}

	@Override
	public Rectangle2D.Double getHalfFieldRectangle() {
		return halfFieldBox;
	}

	@Override
	public Rectangle2D.Double getFieldOfPlayRectangle() {
		return fieldOfPlayBox;
	}

}
