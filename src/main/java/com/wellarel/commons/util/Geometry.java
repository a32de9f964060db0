/*
 * Static helpers compare lines and Bézier curves by their end and control points, and find the
 * point a given distance from one point toward another.
 */
package com.wellarel.commons.util;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;

public class Geometry {
	public static boolean isEqual(Line2D a, Line2D b) {
		// Endpoints are compared in order, so a line and its reverse are unequal; any exception,
		// such as from a null argument, yields false.
		try {
			return a.getP1().equals(b.getP1()) && a.getP2().equals(b.getP2());
		} catch (Exception e) {
			return false;
		}
	}
	public static boolean isEqual(QuadCurve2D a, QuadCurve2D b) {
		try {
	
			return a.getP1().equals(b.getP1()) &&
			       a.getP2().equals(b.getP2()) && 
			       a.getCtrlPt().equals(b.getCtrlPt());
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isEqual(CubicCurve2D a, CubicCurve2D b) {
		try {
			return a.getP1().equals(b.getP1()) &&
					a.getP2().equals(b.getP2()) &&
					a.getCtrlP1().equals(b.getCtrlP1()) &&
					a.getCtrlP2().equals(b.getCtrlP2());
		} catch (Exception e) {
			return false;
		}
		
	}
	
	/** get point at distance from start in direction of end
	 * 
	 * @param start
	 * @param amt
	 * @param end
	 * @return
	 */
	public static Point2D offsetPoint (Point2D start, double amt, Point2D end) {
		// Example: start (0,0), end (3,4), amt 5 gives cos 0.6 and sin 0.8, so the result is
		// (3,4); if start equals end, atan2(0,0) is 0 and the point moves along +x.
		double theta = Math.atan2(end.getY() - start.getY(), end.getX() - start.getX());
		
		return new Point2D.Double(
				start.getX() + (amt * Math.cos(theta)),
				start.getY() + (amt * Math.sin(theta)));
	}
}
