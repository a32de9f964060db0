/*
 * Supplies the NCAA nominal rink's dimensions to HockeyRink as fixed values from ConversionToFeet,
 * plus the rectangles that frame the full rink, one half and the playing surface.
 */
package com.wellarel.fastdraw.sport.hockey.court;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.CourtType;

import java.awt.geom.Rectangle2D;

public class NCAANominalRink extends HockeyRink {

	/**
	 * These constants are static, so they already hold their values when HockeyRink's field
	 * initializers call the getters during construction.
	 */
	private static final float RINK_WIDTH = ConversionToFeet.ft(85);
	private static final float RINK_LENGTH = ConversionToFeet.ft(200);
	private static final float OUTLINE_THICKNESS = ConversionToFeet.in(6);
	/**
	 * The playing surface, inset by the board thickness on both axes to match HockeyRink's origin.
	 */
	private static final Rectangle2D.Double bounds = new Rectangle2D.Double(OUTLINE_THICKNESS, OUTLINE_THICKNESS,
			RINK_WIDTH, RINK_LENGTH);
	/**
	 * The whole drawing: the surface plus one board thickness on every side.
	 */
	private static final Rectangle2D.Double courtRect = new Rectangle2D.Double(0, 0, RINK_WIDTH + OUTLINE_THICKNESS * 2,
			RINK_LENGTH + OUTLINE_THICKNESS * 2);
	/**
	 * One end up to the centre line: half the length plus a single board thickness, since only
	 * that end's boards fall inside.
	 */
	private static final Rectangle2D.Double courtRectHalf = new Rectangle2D.Double(0, 0, RINK_WIDTH + OUTLINE_THICKNESS * 2,
			RINK_LENGTH / 2f + OUTLINE_THICKNESS);

	@Override
	protected double getCenterSpotRadius() {
		return ConversionToFeet.in(6);
	}

	@Override
	protected float getRinkOutlineThickness() {
		return OUTLINE_THICKNESS;
	}

	@Override
	protected float getMajorLineThickness() {
		return ConversionToFeet.in(12);
	}

	@Override
	protected float getMinorLineThickness() {
		return ConversionToFeet.in(2);
	}

	@Override
	protected double getRinkWidth() {
		return RINK_WIDTH;
	}

	@Override
	protected double getRinkLength() {
		return RINK_LENGTH;
	}

	@Override
	protected double getCornerRadius() {
		return ConversionToFeet.ft(20);
	}

	@Override
	protected double getGoalLine() {
		return ConversionToFeet.ft(11);
	}

	@Override
	protected double getGoalWidth() {
		return ConversionToFeet.ft(6);
	}

	@Override
	protected double getGoalCreaseWidth() {
		return ConversionToFeet.ft(8);
	}

	@Override
	protected double getGoalCreaseDepth() {
		return ConversionToFeet.ft(4.5);
	}

	@Override
	protected double getGoalCreaseRadius() {
		return ConversionToFeet.ft(6);
	}

	@Override
	protected double getGoalCreaseMarkingPlacement() {
		return ConversionToFeet.ft(4);
	}

	@Override
	protected double getGoalCreaseMarkingLength() {
		return ConversionToFeet.in(5);
	}

	@Override
	protected double getOffensiveZoneLength() {
		// Measured from the end boards, not the goal line, so the blue line sits ft(64) beyond the
		// goal line at ft(11).
		return ConversionToFeet.ft(64) + getGoalLine();
	}

	@Override
	protected double getFaceOffCircleRadius() {
		return ConversionToFeet.ft(15);
	}

	@Override
	protected double getFaceOffCircleMarkLength() {
		return ConversionToFeet.ft(2);
	}

	@Override
	protected double getFaceOffCircleMarkOffset() {
		return ConversionToFeet.ft(2);
	}

	@Override
	protected double getFaceOffSpotRadius() {
		return ConversionToFeet.ft(1);
	}

	@Override
	protected double getFaceOffSpotInset() {
		return ConversionToFeet.in(4);
	}

	@Override
	protected double getFaceOffSpotOffset() {
		return ConversionToFeet.ft(5);
	}

	@Override
	protected double getFaceOffSpotSeparation() {
		return ConversionToFeet.ft(44);
	}

	@Override
	protected double getEndZoneFOSpotOffset() {
		return ConversionToFeet.ft(20);
	}

	@Override
	protected double getEZFOSVerticalLength() {
		return ConversionToFeet.ft(4);
	}

	@Override
	protected double getEZFOSVerticalSeparation() {
		// In drawEndZoneFaceOffCircle this vertical separation spaces the hash marks across x,
		// while getEZFOSHorizontalSeparation spaces them along y.
		return ConversionToFeet.in(20);
	}

	@Override
	protected double getEZFOSHorizontalLength() {
		return ConversionToFeet.ft(3);
	}

	@Override
	protected double getEZFOSHorizontalSeparation() {
		return ConversionToFeet.ft(4);
	}
	@Override
	public Rectangle2D.Double getFieldRectangle() {
		return courtRect;
	}

	@Override
	public Rectangle2D.Double getHalfFieldRectangle() {
		return courtRectHalf;
	}

	@Override
	public Rectangle2D.Double getFieldOfPlayRectangle() {
		return bounds;
	}

	@Override
	public CourtType getPitch() {
		return Pitch.NCAANominal;
	}

	@Override
	public String getName() {
		return "NCAA - Nominal";
	}

}
