/*
 * Gives SoccerField the dimensions of the smaller adult pitch. Its field of play is narrower and
 * shorter than AdultMaxField's, while the margin, goal area, penalty area, spots, arcs and circle
 * keep the same sizes. The static boxes are computed once at class load and returned by the
 * overrides below.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;

/**
 * The smallest soccer pitch for adults
 */
public class AdultMinField extends SoccerField {
	public static final double margin = ConversionToFeet.yds(1);
	public static final Rectangle2D.Double fieldOfPlayBox = new Rectangle2D.Double(margin, margin,
			ConversionToFeet.yds(60), ConversionToFeet.yds(100));
	public static final Rectangle2D.Double fieldBox = new Rectangle2D.Double(0, 0,
			fieldOfPlayBox.width + 2 * margin, fieldOfPlayBox.height + 2 * margin);
	/**
	 * The upper half of fieldBox, margin included: same origin and width, half the height.
	 */
	public static final Rectangle2D.Double halfFieldBox = new Rectangle2D.Double(fieldBox.x, fieldBox.y,
			fieldBox.width, fieldBox.height / 2);
	public static final Rectangle2D.Double goalArea = new Rectangle2D.Double((fieldBox.width - ConversionToFeet.yds(20)) / 2,
			margin, ConversionToFeet.yds(20), ConversionToFeet.yds(6));
	/**
	 * Centred like the goal area and also starting on the goal line at y = margin, so
	 * renderHalfLines can derive the penalty arc from its bottom edge.
	 */
	public static final Rectangle2D.Double penaltyArea = new Rectangle2D.Double((fieldBox.width - ConversionToFeet.yds(44)) / 2,
			margin, ConversionToFeet.yds(44), ConversionToFeet.yds(18));

	@Override
	public Pitch getPitch() {
		return Pitch.AdultMin;
	}

	@Override
	public String getName() {
		return "Adult - Minimum";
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
	 * -1 leaves the goal area boundary undrawn, as renderHalfLines requires a positive value.
	 */
	@Override
	public double getGoalAreaBoundaryDistance() {
		return -1;
	}

	@Override
	public double getPenaltySpotRadius() {
		return ConversionToFeet.in(8);
	}

	/**
	 * Measured from the goal line: renderHalfLines places the spot centre at margin plus this
	 * distance.
	 */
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
