/*
 * Draws a hockey rink's markings with Java2D from a set of abstract dimension getters, and writes
 * the rink's settings to a binary stream. Subclasses supply every measurement. The outline shape,
 * the three strokes and the goal shape are built from those getters in field initializers, so the
 * getters run while this class is still being constructed and must not depend on the subclass's
 * own instance fields. renderBackground fills the area; renderLines then draws the boards, clips
 * to them and lays out the lines, spots, circles, creases and goals along the rink's length on the
 * y axis. write produces the record that HockeyRinkFactory.read parses back.
 */
package com.wellarel.fastdraw.sport.hockey.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.commons.util.G2DUtil;
import com.wellarel.fastdraw.court.CommonCourt;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.CourtType;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.position.PropertyList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class HockeyRink extends CommonCourt {
	/**
	 * One static factory instance, returned by getFactory on every rink.
	 */
	private static final HockeyRinkFactory factory = new HockeyRinkFactory();

	/**
	 * write stores each constant's ordinal and HockeyRinkFactory.read looks it up, so reordering
	 * or inserting constants changes how saved rinks are read back.
	 */
	public enum Pitch implements CourtType {
		NCAANominal
	}

	/**
	 * Indexed list of the pitches; the factory maps a stored ordinal back to a Pitch through it.
	 */
	public static final PropertyList<Pitch> PitchList = new PropertyList<Pitch>(Pitch.class);

	@Override
	public CourtFactory getFactory() {
		return factory;
	}

	@Override
	protected void copyFields(CommonCourt field2) {
		super.copyFields(field2);
		HockeyRink field = (HockeyRink) field2;
	}

	@Override
	public void renderBoundingBox(Graphics2D g2, RenderProperties rp) {

	}

	@Override
	public void renderBackground(Graphics2D g2, RenderProperties rp) {
		// The white base goes first so that the optional translucent yellow over the visible
		// sub-court is painted on top of it.
		g2.setColor(Color.white);
		g2.fill(getFullCourtRectangle());
		if (rp.highlightVisibleRectangle) {
			g2.setColor(TRANSPARENT_YELLOW);
			g2.fill(subcourt);
		}
	}

	@Override
	public void renderLines(Graphics2D g2, RenderProperties rp) {
		// Saved so the clip set below can be restored before the method returns.
		Shape clipOrig = g2.getClip();

		g2.setStroke(rinkOutlineStroke);
		g2.setColor(Color.black);
		g2.draw(rinkOutline);
		// The boards are drawn before the clip is narrowed to the rounded outline, so every line
		// below can run the full width from x 0 to xRight and still stop at the curved corners.
		g2.clip(rinkOutline);

		g2.setStroke(majorLines);
		double orxn = getRinkLength() - getGoalLine();
		double xRight = getRinkWidth() + getRinkOutlineThickness();
		// Each goal line is offset by half the major stroke so its whole width lies on the
		// end-board side: the near one covers goalLine minus the thickness up to goalLine, and the
		// far one covers orxn up to orxn plus the thickness.
		float mghalf = getMajorLineThickness() / 2.0f;
		g2.setColor(Color.red);
		G2DUtil.drawLine(g2, 0, getGoalLine() - mghalf, xRight, getGoalLine() - mghalf);
		G2DUtil.drawLine(g2, 0, orxn + mghalf, xRight, orxn + mghalf);

		// The centre line is still drawn in red, because the colour switches to blue only after
		// it.
		double midfieldY = getRinkLength() / 2.0;
		G2DUtil.drawLine(g2, 0, midfieldY, xRight, midfieldY);
		g2.setColor(Color.blue);
		G2DUtil.drawLine(g2, 0, getOffensiveZoneLength(), xRight, getOffensiveZoneLength());
		G2DUtil.drawLine(g2, 0, getRinkLength() - getOffensiveZoneLength(), xRight, getRinkLength() - getOffensiveZoneLength());

		double fieldcenterx = getRinkWidth() / 2.0;
		g2.setColor(Color.blue);
		G2DUtil.fillCircle(g2, fieldcenterx, midfieldY, getCenterSpotRadius());
		g2.setStroke(minorLines);
		g2.setColor(Color.blue);
		drawFaceOffCircle(g2, fieldcenterx, midfieldY);
		g2.setColor(Color.red);
		// Neutral-zone spots sit getFaceOffSpotOffset past each blue line toward the centre, and
		// hfs to either side of the long axis.
		double hfs = getFaceOffSpotSeparation() / 2.0;
		drawFaceOffPoint(g2, fieldcenterx - hfs, getOffensiveZoneLength() + getFaceOffSpotOffset());
		drawFaceOffPoint(g2, fieldcenterx + hfs, getOffensiveZoneLength() + getFaceOffSpotOffset());
		drawFaceOffPoint(g2, fieldcenterx - hfs, getRinkLength() - getOffensiveZoneLength() - getFaceOffSpotOffset());
		drawFaceOffPoint(g2, fieldcenterx + hfs, getRinkLength() - getOffensiveZoneLength() - getFaceOffSpotOffset());

		g2.setColor(Color.red);
		// End-zone circles lie getEndZoneFOSpotOffset from each goal line, toward the centre.
		drawEndZoneFaceOffCircle(g2, fieldcenterx - hfs, getGoalLine() + getEndZoneFOSpotOffset());
		drawEndZoneFaceOffCircle(g2, fieldcenterx + hfs, getGoalLine() + getEndZoneFOSpotOffset());
		drawEndZoneFaceOffCircle(g2, fieldcenterx - hfs, orxn - getEndZoneFOSpotOffset());
		drawEndZoneFaceOffCircle(g2, fieldcenterx + hfs, orxn - getEndZoneFOSpotOffset());

		// Each crease is two side lines of depth getGoalCreaseDepth at half-width cw from the
		// centre, closed by an arc centred on the goal line whose endpoints are the side lines'
		// far ends. The far crease lists those endpoints in the opposite order, mirroring the near
		// one.
		double cw = getGoalCreaseWidth() / 2.0;
		G2DUtil.drawLine(g2, fieldcenterx - cw, getGoalLine(), fieldcenterx - cw, getGoalLine() + getGoalCreaseDepth());
		G2DUtil.drawLine(g2, fieldcenterx + cw, getGoalLine(), fieldcenterx + cw, getGoalLine() + getGoalCreaseDepth());
		G2DUtil.drawLine(g2, fieldcenterx - cw, orxn, fieldcenterx - cw, orxn - getGoalCreaseDepth());
		G2DUtil.drawLine(g2, fieldcenterx + cw, orxn, fieldcenterx + cw, orxn - getGoalCreaseDepth());
		G2DUtil.drawArcByCenter(g2, fieldcenterx, getGoalLine(), getGoalCreaseRadius(),
				fieldcenterx - cw, getGoalLine() + getGoalCreaseDepth(),
				fieldcenterx + cw, getGoalLine() + getGoalCreaseDepth());
		G2DUtil.drawArcByCenter(g2, fieldcenterx, orxn, getGoalCreaseRadius(),
				fieldcenterx + cw, orxn - getGoalCreaseDepth(),
				fieldcenterx - cw, orxn - getGoalCreaseDepth());
		// Short marks run inward from each side line, getGoalCreaseMarkingPlacement from the goal
		// line.
		G2DUtil.drawLine(g2, fieldcenterx - cw, getGoalLine() + getGoalCreaseMarkingPlacement(), fieldcenterx - cw
				+ getGoalCreaseMarkingLength(), getGoalLine() + getGoalCreaseMarkingPlacement());
		G2DUtil.drawLine(g2, fieldcenterx + cw, getGoalLine() + getGoalCreaseMarkingPlacement(), fieldcenterx + cw
				- getGoalCreaseMarkingLength(), getGoalLine() + getGoalCreaseMarkingPlacement());
		G2DUtil.drawLine(g2, fieldcenterx - cw, orxn - getGoalCreaseMarkingPlacement(), fieldcenterx - cw
				+ getGoalCreaseMarkingLength(), orxn - getGoalCreaseMarkingPlacement());
		G2DUtil.drawLine(g2, fieldcenterx + cw, orxn - getGoalCreaseMarkingPlacement(), fieldcenterx + cw
				- getGoalCreaseMarkingLength(), orxn - getGoalCreaseMarkingPlacement());

		// The transform is copied because translate and rotate change g2's own transform, and it
		// must be restored for later painting.
		AffineTransform atOrig = new AffineTransform(g2.getTransform());
		// Puts the goal's origin at the outer edge of the near goal line's stroke; the shape
		// extends into negative y, behind that line.
		g2.translate(fieldcenterx, getGoalLine() - getMajorLineThickness());
		g2.draw(goalShape);
		// Rotating by pi about the rink centre, expressed in the translated frame, maps the near
		// goal onto the far end. The goal's origin lands at orxn plus the major thickness, which
		// is the far line's outer edge.
		g2.rotate(Math.PI, 0, midfieldY - getGoalLine() + getMajorLineThickness());
		g2.draw(goalShape);
		g2.setTransform(atOrig);
		g2.setClip(clipOrig);
	}

	/**
	 * Draws an end-zone spot and circle plus four L-shaped hash marks. The vertical legs sit vs to
	 * either side in x and run outward in y by vl from hs above and below the centre; the
	 * horizontal legs, of length hl, run outward in x from the same corners.
	 */
	private void drawEndZoneFaceOffCircle(Graphics2D g2, double x, double y) {
		drawFaceOffPoint(g2, x, y);
		drawFaceOffCircle(g2, x, y);
		double hs = getEZFOSHorizontalSeparation() / 2.0;
		double vs = getEZFOSVerticalSeparation() / 2.0;
		double vl = getEZFOSVerticalLength();
		G2DUtil.drawLine(g2, x - vs, y - hs, x - vs, y - hs - vl);
		G2DUtil.drawLine(g2, x + vs, y - hs, x + vs, y - hs - vl);
		G2DUtil.drawLine(g2, x - vs, y + hs, x - vs, y + hs + vl);
		G2DUtil.drawLine(g2, x + vs, y + hs, x + vs, y + hs + vl);
		// Pulling vs in by half the minor stroke starts each horizontal leg at the inner edge of
		// the vertical stroke; with butt caps, the corner would otherwise show a notch.
		vs -= getMinorLineThickness() / 2f;
		double hl = getEZFOSHorizontalLength();
		G2DUtil.drawLine(g2, x - vs, y - hs, x - vs - hl, y - hs);
		G2DUtil.drawLine(g2, x - vs, y + hs, x - vs - hl, y + hs);
		G2DUtil.drawLine(g2, x + vs, y - hs, x + vs + hl, y - hs);
		G2DUtil.drawLine(g2, x + vs, y + hs, x + vs + hl, y + hs);
	}

	/**
	 * Outlines the spot, then fills, clipped to the circle, only a horizontal band of half-height
	 * r minus the inset, leaving unfilled caps of depth inset above and below. The existing clip
	 * is intersected rather than replaced, and it is restored afterwards.
	 */
	private void drawFaceOffPoint(Graphics2D g2, double fdx, double fdy) {
		Shape old = g2.getClip();
		double r = getFaceOffSpotRadius();
		Ellipse2D.Double e = new Ellipse2D.Double(fdx - r, fdy - r, r * 2.0, r * 2.0);
		g2.draw(e);
		g2.clip(e);
		double inner = r - getFaceOffSpotInset();
		G2DUtil.fillRect(g2, fdx - r, fdy - inner, r * 2.0, inner * 2.0);
		g2.setClip(old);
	}

	private void drawFaceOffCircle(Graphics2D g2, double xc, double yc) {
		double r = getFaceOffCircleRadius();
		G2DUtil.drawCircle(g2, xc, yc, r);
		double ly = getFaceOffCircleMarkOffset();
		// lx equals sqrt(r² − ly²), the x at which a line ly off the centre meets the circle, so
		// each mark starts on the circle; for r 15 and ly 2, lx is about 14.87. ly must not exceed
		// r, or asin yields NaN.
		double lx = r * Math.cos(Math.asin(ly / r));
		double ll = getFaceOffCircleMarkLength();
		G2DUtil.drawLine(g2, xc - lx, yc - ly, xc - lx - ll, yc - ly);
		G2DUtil.drawLine(g2, xc - lx, yc + ly, xc - lx - ll, yc + ly);
		G2DUtil.drawLine(g2, xc + lx, yc - ly, xc + lx + ll, yc - ly);
		G2DUtil.drawLine(g2, xc + lx, yc + ly, xc + lx + ll, yc + ly);
	}

	/**
	 * Builds an open goal outline with its mouth on y 0 between the posts at ±w2. It flares in(8)
	 * past each post, runs back to −ft(3) with quadratic rounded corners, and leaves the mouth
	 * undrawn. It is called from a field initializer, so overrides run before subclass instance
	 * fields are set.
	 */
	protected Shape getGoalShape() {
		GeneralPath p = new GeneralPath();
		float w2 = (float) (getGoalWidth() / 2.0);
		p.moveTo(-w2, 0);
		p.quadTo(-w2 - ConversionToFeet.in(8), 0, -w2 - ConversionToFeet.in(8), -ConversionToFeet.ft(1));
		p.lineTo(-w2 - ConversionToFeet.in(8), -ConversionToFeet.ft(2));
		p.quadTo(-w2 - ConversionToFeet.in(8), -ConversionToFeet.ft(3), -w2, -ConversionToFeet.ft(3));
		p.lineTo(w2, -ConversionToFeet.ft(3));
		p.quadTo(w2 + ConversionToFeet.in(8), -ConversionToFeet.ft(3), w2 + ConversionToFeet.in(8), -ConversionToFeet.ft(2));
		p.lineTo(w2 + ConversionToFeet.in(8), -ConversionToFeet.ft(1));
		p.quadTo(w2 + ConversionToFeet.in(8), 0, w2, 0);
		return p;
	}

	/**
	 * Built once per instance during construction. It is offset by the outline thickness on both
	 * axes, the same amount getOriginX and getOriginY report.
	 */
	private RoundRectangle2D.Double rinkOutline = new RoundRectangle2D.Double(getRinkOutlineThickness(),
			getRinkOutlineThickness(), getRinkWidth(), getRinkLength(), getCornerRadius() * 2.0,
			getCornerRadius() * 2.0);

	/**
	 * Butt caps end each line exactly at its endpoints instead of extending past them.
	 */
	private Stroke rinkOutlineStroke = new BasicStroke(getRinkOutlineThickness(), BasicStroke.CAP_BUTT, 0);
	private Stroke majorLines = new BasicStroke(getMajorLineThickness(), BasicStroke.CAP_BUTT, 0);
	private Stroke minorLines = new BasicStroke(getMinorLineThickness(), BasicStroke.CAP_BUTT, 0);
	private Shape goalShape = getGoalShape();

	@Override
	public double getOriginX() {
		return getRinkOutlineThickness();
	}

	@Override
	public double getOriginY() {
		return getRinkOutlineThickness();
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		// Record layout, read back in the same order by HockeyRinkFactory.read: version byte 1,
		// pitch ordinal as a short, the sub-court's x, y, width and height, a padding byte, the
		// orientation ordinal as a single byte, the position scale, and a BitInteger as an int.
		dos.writeByte(1);
		dos.writeShort(getPitch().ordinal());
		dos.writeDouble(subcourt.x);
		dos.writeDouble(subcourt.y);
		dos.writeDouble(subcourt.width);
		dos.writeDouble(subcourt.height);
		dos.writeByte(0);	// for padding
		dos.writeByte(orientation.ordinal());
		dos.writeDouble(positionScale);
		dos.writeInt((new BitInteger()).getValue());
	}

	protected abstract float getRinkOutlineThickness();
	protected abstract float getMajorLineThickness();
	protected abstract float getMinorLineThickness();
	protected abstract double getRinkWidth();
	protected abstract double getRinkLength();
	protected abstract double getCornerRadius();
	protected abstract double getGoalLine();
	protected abstract double getGoalWidth();
	protected abstract double getGoalCreaseWidth();
	protected abstract double getGoalCreaseDepth();
	protected abstract double getGoalCreaseRadius();
	protected abstract double getGoalCreaseMarkingPlacement();
	protected abstract double getGoalCreaseMarkingLength();
	protected abstract double getOffensiveZoneLength();
	protected abstract double getCenterSpotRadius();
	protected abstract double getFaceOffCircleRadius();
	protected abstract double getFaceOffCircleMarkLength();
	protected abstract double getFaceOffCircleMarkOffset();
	protected abstract double getFaceOffSpotRadius();
	protected abstract double getFaceOffSpotInset();
	protected abstract double getFaceOffSpotOffset();
	protected abstract double getFaceOffSpotSeparation();
	/**
	 * The EZFOS getters size the end-zone hash marks drawn by drawEndZoneFaceOffCircle.
	 */
	protected abstract double getEndZoneFOSpotOffset();
	protected abstract double getEZFOSVerticalLength();
	protected abstract double getEZFOSVerticalSeparation();
	protected abstract double getEZFOSHorizontalLength();
	protected abstract double getEZFOSHorizontalSeparation();
}
