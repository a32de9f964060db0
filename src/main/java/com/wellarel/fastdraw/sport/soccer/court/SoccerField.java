/*
 * Draws a soccer pitch from sizes and rectangles that each subclass supplies through the abstract
 * getters, all laid out in the frame of the upper half. renderBackground paints the margin, goal
 * strips and field of play. renderLines draws one half's markings, turns the graphics half a turn
 * about the field centre, draws the same half again, then restores the caller's transform and
 * clip. The goal choice and display flags are per-instance state that write serializes and
 * copyFields duplicates.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.court.CommonCourt;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.CourtType;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.position.PropertyList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A MxN soccer pitch.  Also known as a soccer field or a football pitch
 */
public abstract class SoccerField extends CommonCourt {
	/**
	 * write stores ordinal() as a short, so the order of these constants is part of the written
	 * data; reordering or inserting constants changes how stored values map.
	 */
	public enum Pitch implements CourtType {
		U7AYSO,
		U8AYSO,
		U9AYSO,
		U10AYSO,
		U11AYSO,
		U12AYSO,
		U6Youth,
		U8Youth,
		U10Youth,
		U12Youth,
		AdultMin,
		AdultMax
	}

	public static final PropertyList<Pitch> PitchList = new PropertyList<Pitch>(Pitch.class);

	/**
	 * Selects which goal strips renderBackground paints; None matches no case there. Top and
	 * Bottom carry separate labels for vertical and horizontal display.
	 */
	public enum Goals {
		None,
		Both,
		Top("Top", "Left"),
		Bottom("Bottom", "Right");

		String vert, horiz;

		Goals() {
			vert = name();
			horiz = name();
		}

		Goals(String vert, String horiz) {
			this.vert = vert;
			this.horiz = horiz;
		}
		/**
		 * One static flag for every constant, so setting it changes what toString returns for all
		 * Goals values at once.
		 */
		private static boolean vertical = true;

		public static boolean isVertical() {
			return vertical;
		}

		public static void setVertical(boolean vertical) {
			Goals.vertical = vertical;
		}

		@Override
		public String toString() {
			return (vertical ? vert : horiz);
		}

	}
	public static final PropertyList<Goals> GoalsList = new PropertyList<Goals>(Goals.class);
	private static final SoccerFieldFactory factory = new SoccerFieldFactory();
	public static final Color GREEN = new Color(0x1a8c16);
	public static final Color BLUE = new Color(0x16288c);
	public static final Color WHITE = new Color(0xffffff);
	public static final Color YELLOW = new Color(0xf4eb00);
	public static final Color TRANSPARENT_YELLOW = new Color(0x55f4eb00, true);
	public static final Color BROWN = new Color(0x573007);
	public static final Color GRAY = new Color(0x888888);
	public static final Color BLACK = new Color(0x000000);

	// Common fields
	private Goals goals = Goals.Both;
	/**
	 * Flags read by renderHalfLines, where some are nested: hiding the goal area also hides the
	 * penalty area, spot and arc, and hiding the midfield circle also hides the halfway line and
	 * centre spot.
	 */
	private boolean showGoalArea = true;
	private boolean showPenaltyArea = true;
	private boolean showPenaltySpot = true;
	private boolean showGoalAreaBoundary = true;
	private boolean showCornerArcs = true;
	private boolean showMidfieldCircle = true;
	private boolean showMidfieldSpot = true;

	public abstract double getMargin();

	public abstract double getTouchLineHeight();

	public abstract double getGoalLineWidth();

	public abstract double getGoalWidth();

	/**
	 * Zero or below turns the boundary line off. A positive value is used directly as the line's y
	 * coordinate from the top of the field rectangle, not from the goal line.
	 */
	public abstract double getGoalAreaBoundaryDistance();

	public abstract double getPenaltySpotDistance();

	public abstract double getPenaltySpotRadius();

	public abstract double getPenaltyArcRadius();

	public abstract double getMidfieldSpotRadius();

	public abstract double getMidfieldCircleRadius();

	public abstract double getCornerArc();

	/**
	 * May return null, which makes renderHalfLines skip the goal area and every marking nested
	 * under it.
	 */
	public abstract Rectangle2D.Double getGoalArea();

	public abstract Rectangle2D.Double getPenaltyArea();

	@Override
	public void write(DataOutputStream stream) throws IOException {
		// The fields go out in a fixed sequence: leading byte, pitch ordinal, four subcourt
		// values, a zero byte, orientation and goals ordinals, position scale, then the flags.
		// Changing the sequence changes the stored format.
		stream.writeByte(2);
		stream.writeShort(getPitch().ordinal());
		stream.writeDouble(subcourt.x);
		stream.writeDouble(subcourt.y);
		stream.writeDouble(subcourt.width);
		stream.writeDouble(subcourt.height);
		stream.writeByte(0);
		stream.writeByte(orientation.ordinal());
		stream.writeByte(goals.ordinal());
		stream.writeDouble(positionScale);
		// The seven flags are passed to BitInteger in declaration order, so their order fixes the
		// meaning of the stored int.
		stream.writeInt(new BitInteger(showGoalArea, showPenaltyArea, showPenaltySpot, showGoalAreaBoundary,
				showCornerArcs, showMidfieldCircle, showMidfieldSpot).getValue());
	}

	@Override
	public CourtFactory getFactory() {
		return factory;
	}

	@Override
	protected void copyFields(CommonCourt cc) {
		super.copyFields(cc);
		// Copies this instance's settings into cc after the base class copies its own; cc must be
		// a SoccerField or the cast throws ClassCastException.
		SoccerField sf = (SoccerField) cc;
		sf.goals = goals;
		sf.showGoalArea = showGoalArea;
		sf.showPenaltyArea = showPenaltyArea;
		sf.showPenaltySpot = showPenaltySpot;
		sf.showGoalAreaBoundary = showGoalAreaBoundary;
		sf.showCornerArcs = showCornerArcs;
		sf.showMidfieldCircle = showMidfieldCircle;
		sf.showMidfieldSpot = showMidfieldSpot;
	}

	@Override
	public void renderBoundingBox(Graphics2D gr, RenderProperties rp) {

	}

	@Override
	public void renderBackground(Graphics2D gr, RenderProperties rp) {
		gr.setColor(WHITE);
		gr.fill(getFieldRectangle());
		// draw goal(s)
		switch (goals) {
			// One strip of goal width covering the whole field height. The field-of-play fill
			// painted afterwards covers its middle, leaving gray only in the two margins. With
			// field width 246 and goal width 24, x = (246 - 24) / 2 = 111.
			case Both:
				rect.setFrame((getFieldRectangle().width - getGoalWidth()) / 2, 0,
						getGoalWidth(), getFieldRectangle().height);
				gr.setColor(GRAY);
				gr.fill(rect);
				break;
			// Top and Bottom paint a strip only as deep as the margin, at the upper or lower edge
			// respectively.
			case Top:
				rect.setFrame((getFieldRectangle().width - getGoalWidth()) / 2, 0,
						getGoalWidth(), getMargin());
				gr.setColor(GRAY);
				gr.fill(rect);
				break;
			case Bottom:
				rect.setFrame((getFieldRectangle().width - getGoalWidth()) / 2, getFieldRectangle().height - getMargin(),
						getGoalWidth(), getMargin());
				gr.setColor(GRAY);
				gr.fill(rect);
				break;
		}

		if (rp.fillColorBackground) {
			gr.setColor(GREEN);
			gr.fill(getFieldOfPlayRectangle());
		} else {
			gr.setColor(WHITE);
			gr.fill(getFieldOfPlayRectangle());
			gr.setColor(GRAY);
			gr.setStroke(strokeCourtLines);
			gr.draw(getFieldOfPlayRectangle());
		}
		// subcourt
		if (rp.highlightVisibleRectangle) {
			// Painted last so the translucent highlight lies over the whole pitch.
			gr.setColor(TRANSPARENT_YELLOW);
			gr.fill(subcourt);
		}
	}

	@Override
	public void renderLines(Graphics2D gr, RenderProperties rp) {
		gr.setStroke(strokeCourtLines);
		gr.setColor(rp.fillColorBackground ? WHITE : GRAY);
		AffineTransform t = gr.getTransform();
		Shape p = gr.getClip();
		// first half of the field
		renderHalfLines(gr, rp);
		// midfield line
		if (showMidfieldCircle) {
			// Spans the field of play at half the full height and shares the showMidfieldCircle
			// flag rather than having its own.
			line.setLine(getFieldOfPlayRectangle().getMinX(), getFieldRectangle().height / 2,
					getFieldOfPlayRectangle().getMaxX(), getFieldRectangle().height / 2);
			gr.draw(line);
		}
		// transform coordinates for second half of the field
		gr.rotate(Math.PI);
		// With the rotation this maps (x, y) to (width - x, height - y), so the second
		// renderHalfLines call draws the lower half as a mirror of the upper one; the top goal
		// area lands on the bottom goal line.
		gr.translate(-getFieldRectangle().width, -getFieldRectangle().height);
		renderHalfLines(gr, rp);
		gr.setTransform(t);
		gr.setClip(p);
	}

	private void renderHalfLines(Graphics2D gr, RenderProperties rp) {
		if (showGoalArea && getGoalArea() != null) {
			gr.draw(getGoalArea());
			if (showPenaltyArea && getPenaltyArea() != null) {
				gr.draw(getPenaltyArea());
				// small penalty spot
				if (showPenaltySpot && getPenaltySpotDistance() > 0 && getPenaltySpotRadius() > 0) {
					// The spot centre sits on the vertical centre line, margin + penalty spot
					// distance from the top edge.
					ellipse.setFrame(getFieldRectangle().width / 2 - getPenaltySpotRadius(), getMargin() +
							getPenaltySpotDistance() - getPenaltySpotRadius(),
							2 * getPenaltySpotRadius(), 2 * getPenaltySpotRadius());
					gr.fill(ellipse);
					// penalty arc outside the penalty area
					double da = Math.toDegrees(Math.asin((getPenaltyArea().getMaxY() - getMargin() -
							getPenaltySpotDistance()) / getPenaltyArcRadius()));
					// da is where the arc meets the penalty-area edge: asin(d / r), d being the
					// gap from spot to edge. With d = 6 and r = 10, da = asin(0.6) ≈ 36.87°, so
					// the arc runs from −36.87° through straight down to −143.13°, only outside
					// the penalty area. d must not exceed r, or asin returns NaN.
					arc.setArcByCenter(getFieldRectangle().width / 2, getMargin() + getPenaltySpotDistance(),
							getPenaltyArcRadius(), -da, -180 + 2 * da, Arc2D.OPEN);
					gr.draw(arc);
				}
			}
		}
		// goal area boundary
		if (showGoalAreaBoundary && getGoalAreaBoundaryDistance() > 0) {
			// The adult subclasses return -1 here, so they never draw this line.
			line.setLine(getFieldOfPlayRectangle().getMinX(), getGoalAreaBoundaryDistance(),
					getFieldOfPlayRectangle().getMaxX(), getGoalAreaBoundaryDistance());
			gr.draw(line);
		}
		// corner arcs
		if (showCornerArcs && getCornerArc() > 0) {
			// Quarter arcs centred on the two upper corners of the field of play, each turning
			// into the pitch: 0° to −90° on the left, 180° to 270° on the right. The mirrored pass
			// draws the lower corners.
			arc.setArc(getMargin() - getCornerArc(), getMargin() - getCornerArc(), 2 * getCornerArc(), 2 * getCornerArc(),
					0, -90, Arc2D.OPEN);
			gr.draw(arc);
			arc.setArc(getFieldOfPlayRectangle().getMaxX() - getCornerArc(), getMargin() - getCornerArc(),
					2 * getCornerArc(), 2 * getCornerArc(), 180, 90, Arc2D.OPEN);
			gr.draw(arc);
		}
		// midfield circle (full circle)
		if (showMidfieldCircle && getMidfieldCircleRadius() > 0) {
			ellipse.setFrame(getFieldRectangle().width / 2 - getMidfieldCircleRadius(),
					getFieldRectangle().height / 2 - getMidfieldCircleRadius(),
					2 * getMidfieldCircleRadius(), 2 * getMidfieldCircleRadius());
			gr.draw(ellipse);
			// midfield spot
			if (showMidfieldSpot && getMidfieldSpotRadius() > 0) {
				ellipse.setFrame(getFieldRectangle().width / 2 - getMidfieldSpotRadius(),
						getFieldRectangle().height / 2 - getMidfieldSpotRadius(),
						2 * getMidfieldSpotRadius(), 2 * getMidfieldSpotRadius());
				gr.fill(ellipse);
			}
		}
	}

	@Override
	public double getOriginX() {
		return getMargin();
	}

	@Override
	public double getOriginY() {
		return getMargin();
	}

	public Goals getGoals() {
		return goals;
	}

	/**
	 * Not validated; goals must not be null, since renderBackground switches on it and write reads
	 * its ordinal.
	 */
	public void setGoals(Goals goals) {
		this.goals = goals;
	}

	public boolean isShowGoalArea() {
		return showGoalArea;
	}

	public void setShowGoalArea(boolean showGoalArea) {
		this.showGoalArea = showGoalArea;
	}

	public boolean isShowPenaltyArea() {
		return showPenaltyArea;
	}

	public void setShowPenaltyArea(boolean showPenaltyArea) {
		this.showPenaltyArea = showPenaltyArea;
	}

	public boolean isShowPenaltySpot() {
		return showPenaltySpot;
	}

	public void setShowPenaltySpot(boolean showPenaltySpot) {
		this.showPenaltySpot = showPenaltySpot;
	}

	public boolean isShowGoalAreaBoundary() {
		return showGoalAreaBoundary;
	}

	public void setShowGoalAreaBoundary(boolean showGoalAreaBoundary) {
		this.showGoalAreaBoundary = showGoalAreaBoundary;
	}

	public boolean isShowCornerArcs() {
		return showCornerArcs;
	}

	public void setShowCornerArcs(boolean showCornerArcs) {
		this.showCornerArcs = showCornerArcs;
	}

	public boolean isShowMidfieldCircle() {
		return showMidfieldCircle;
	}

	public void setShowMidfieldCircle(boolean showMidfieldCircle) {
		this.showMidfieldCircle = showMidfieldCircle;
	}

	public boolean isShowMidfieldSpot() {
		return showMidfieldSpot;
	}

	public void setShowMidfieldSpot(boolean showMidfieldSpot) {
		this.showMidfieldSpot = showMidfieldSpot;
	}

}
