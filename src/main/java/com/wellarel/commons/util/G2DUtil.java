package com.wellarel.commons.util;

import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Drawing with double coordinates, for court markings given in feet.
 */
public class G2DUtil {
	public static void drawLine(Graphics2D g, double x1, double y1, double x2, double y2) {
		g.draw(new Line2D.Double(x1, y1, x2, y2));
	}

	/**
	 * Draws the ellipse that fits the rectangle x, y, width, height.
	 */
	public static void drawEllipse(Graphics2D g, double x, double y, double width, double height) {
		g.draw(new Ellipse2D.Double(x, y, width, height));
	}

	/**
	 * Draws the circle of radius r around cx, cy.
	 */
	public static void drawCircle(Graphics2D g, double cx, double cy, double r) {
		// The bounding square of side 2r, with its corner r left of and above the centre.
		g.draw(new Ellipse2D.Double(cx - r, cy - r, 2 * r, 2 * r));
	}

	public static void fillCircle(Graphics2D g, double cx, double cy, double r) {
		g.fill(new Ellipse2D.Double(cx - r, cy - r, 2 * r, 2 * r));
	}

	public static void fillRect(Graphics2D g, double x, double y, double width, double height) {
		g.fill(new Rectangle2D.Double(x, y, width, height));
	}

	/**
	 * Draws an arc of the circle of radius r around cx, cy, from the direction of point x1, y1 to
	 * the direction of point x2, y2, turning counter-clockwise as seen on screen (y down). Swapping
	 * the two points draws the rest of the circle.
	 */
	public static void drawArcByCenter(Graphics2D g, double cx, double cy, double r,
			double x1, double y1, double x2, double y2) {
		// Arc2D angles are in degrees, counter-clockwise on screen, so y is flipped
		double start = Math.toDegrees(Math.atan2(cy - y1, x1 - cx));
		double end = Math.toDegrees(Math.atan2(cy - y2, x2 - cx));
		double extent = end - start;
		// atan2 yields -180 to 180, so the difference lies in -360 to 360 and one addition makes
		// it positive. Start 90, end 0 gives -90, drawn as 270. Equal directions give 360, a full
		// circle rather than nothing.
		if (extent <= 0) extent += 360;
		g.draw(new Arc2D.Double(cx - r, cy - r, 2 * r, 2 * r, start, extent, Arc2D.OPEN));
	}
}
