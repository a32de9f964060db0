/*
 * Converts between the two inner control points of a cubic Bezier segment and the two points the
 * curve passes through at t = 0.25 and t = 0.75, one coordinate at a time. The mockCtrl methods
 * evaluate the curve at those two parameters from given control points. The ctrl methods solve the
 * same two equations backwards, so passing mockCtrl1 and mockCtrl2 results to ctrl1 and ctrl2 with
 * the same endpoints gives back the original control points.
 */
package com.wellarel.fastdraw.stencil.util;

import java.awt.geom.Point2D;

public class CubicHelper
	{
	/**
	 * Fixed sample parameter; the weights below are computed from it once at class load, giving B0
	 * = B1 = 27/64, B2 = 9/64 and B3 = 1/64.
	 */
	private final static double t = 0.25;

	private final static double B0 = B3_0(t);
	private final static double B1 = B3_1(t);
	private final static double B2 = B3_2(t);
	private final static double B3 = B3_3(t);

	public static Point2D mockCtrl1(Point2D startPoint, Point2D P, Point2D Q, Point2D endPoint)
		{
		return new Point2D.Double(mockCtrl1(startPoint.getX(), P.getX(), Q.getX(), endPoint.getX()),
								  mockCtrl1(startPoint.getY(), P.getY(), Q.getY(), endPoint.getY()));
		}

	public static Point2D mockCtrl2(Point2D startPoint, Point2D P, Point2D Q, Point2D endPoint)
		{
		return new Point2D.Double(mockCtrl2(startPoint.getX(), P.getX(), Q.getX(), endPoint.getX()),
								  mockCtrl2(startPoint.getY(), P.getY(), Q.getY(), endPoint.getY()));
		}

	public static Point2D ctrl1(Point2D start, Point2D pointP, Point2D pointQ, Point2D end)
		{
		return new Point2D.Double(ctrl1(start.getX(), pointP.getX(), pointQ.getX(), end.getX()),
								  ctrl1(start.getY(), pointP.getY(), pointQ.getY(), end.getY()));
		}

	public static Point2D ctrl2(Point2D start, Point2D pointP, Point2D pointQ, Point2D end)
		{
		return new Point2D.Double(ctrl2(start.getX(), pointP.getX(), pointQ.getX(), end.getX()),
								  ctrl2(start.getY(), pointP.getY(), pointQ.getY(), end.getY()));
		}

	private static double mockCtrl1(double start, double pointP, double pointQ, double end)
		{
		double mock = B0 * start + B1 * pointP + B2 * pointQ + B3 * end;

		return mock;
		}

	private static double mockCtrl2(double start, double pointP, double pointQ, double end)
		{
		// Using the weights in reverse order gives the curve value at t = 0.75, because the
		// Bernstein weights at 1 - t are the weights at t reversed.
		double mock = B3 * start + B2 * pointP + B1 * pointQ + B0 * end;

		return mock;
		}

	private static double ctrl1(double start, double pointP, double pointQ, double end)
		{
		double thing1 = B2 * B3 - B0 * B1;
		double thing2 = B2 * B0 - B1 * B3;

		// Solves B1*c1 + B2*c2 = P - B0*start - B3*end together with B2*c1 + B1*c2 = Q - B3*start
		// - B0*end by Cramer's rule; at t = 0.25 the denominator is 648/4096, and it would be zero
		// if t were 0.5.
		double ctrl1 = (B1 * pointP - B2 * pointQ + thing1 * start + thing2 * end) /
					   (B1 * B1 - B2 * B2);

		return ctrl1;
		}

	private static double ctrl2(double start, double pointP, double pointQ, double end)
		{
		double thing1 = B1 * B3 - B0 * B2;
		double thing2 = B0 * B1 - B2 * B3;

		double ctrl2 = (B2 * pointP - B1 * pointQ + thing1 * start + thing2 * end) /
					   (B2 * B2 - B1 * B1);

		return ctrl2;
		}

	// FOR t = 0.25 -- determine at runtime if you must
	private static double B3_0(double t)
		{
		return 1.0 - 3 * t + 3 * t * t - t * t * t;
		}

	private static double B3_1(double t)
		{
		return 3 * t - 6 * t * t + 3 * t * t * t;
		}

	private static double B3_2(double t)
		{
		return 3 * t * t - 3 * t * t * t;
		}

	private static double B3_3(double t)
		{
		return t * t * t;
		}
	}
