package com.wellarel.fastdraw.util;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

/**
 * Stroke that bends the outline of a shape into a sine wave and then
 * strokes the result with the wrapped stroke.
 */
public class SinusoidStroke implements Stroke {
	private double amplitude;
	private double wavelength;
	private Stroke stroke;
	private static final int ptsPerWave = 12; // points per wave to use when
												// generating the sinusoidal
												// curve
	public SinusoidStroke(Stroke stroke, double amplitude, double wavelength) {
		this.stroke = stroke;
		this.amplitude = amplitude;
		this.wavelength = wavelength;
	}

	public Shape createStrokedShape(Shape shape) {

		GeneralPath result = new GeneralPath();
		// Each wave is sampled with 12 points, so the flattening tolerance is one twelfth of the
		// wavelength.
		double mwl = wavelength / ptsPerWave; // max delta dist of sampled
												// sinusoid pts
		PathIterator it = new FlatteningPathIterator(shape.getPathIterator(null), mwl);
		double points[] = new double[6];
		double moveX = 0, moveY = 0;
		double lastX = 0, lastY = 0;
		double thisX = 0, thisY = 0;

		// calculate the length L of the curve
		double int_x = 0, int_y = 0;
		double L = 0;

		while (!it.isDone()) {

			int type = it.currentSegment(points);

			switch (type) {
			case PathIterator.SEG_MOVETO:
				lastX = points[0];
				lastY = points[1];
				break;
			case PathIterator.SEG_LINETO:
				thisX = points[0];
				thisY = points[1];
				L += Math.hypot((thisX - lastX), thisY - lastY);
				lastX = thisX;
				lastY = thisY;
				break;
			}

			it.next();
		}

		// calculate # of waves and the actual wavelength
		it = new FlatteningPathIterator(shape.getPathIterator(null), mwl);
		// Rounding the wave count makes a whole number of waves fit the path; e.g. L = 105 with
		// wavelength 10 gives 11 waves of about 9.55.
		double numWaves = L / wavelength;
		numWaves = Math.round(numWaves);
		double wl = L / numWaves;
		// A path shorter than half a wavelength rounds to zero waves, making L / 0 infinite, so
		// the requested wavelength is used instead. A zero-length path gives 0 / 0 = NaN, which
		// this test does not catch.
		if (Double.isInfinite(wl))
			wl = wavelength;

		mwl = wl / ptsPerWave; // max delta dist of sampled sinusoid pts
		double d = 0; // distance along the original path

		while (!it.isDone()) {
			int type = it.currentSegment(points);
			switch (type) {
			case PathIterator.SEG_MOVETO:
				moveX = lastX = points[0];
				moveY = lastY = points[1];
				result.moveTo((float) moveX, (float) moveY);
				break;
			case PathIterator.SEG_CLOSE:
				result.closePath();
				break;
			case PathIterator.SEG_LINETO:
				double x1 = points[0];
				double y1 = points[1];
				double x0 = lastX;
				double y0 = lastY;
				double dx = x1 - x0;
				double dy = y1 - y0;
				double dist = Math.hypot(dx, dy);
				// At least one sample is taken per segment, so short segments are not dropped.
				int i = (int) Math.max(dist / mwl, 1);
				for (int j = 1; j <= i; j++) {
					double p = d + dist * j / i; // dist along original line
					// The phase comes from the distance along the whole path, so waves continue
					// smoothly across segment joins.
					double q = Math.sin(p / wl * 2 * Math.PI) * amplitude;

					// A zero-length segment has no direction for a normal and is skipped to avoid
					// dividing by zero.
					if (dist != 0) {
						// Displaces each point along the segment's normal (dy, -dx)/dist by the
						// sine value q.
						int_x = x0 + (dx * j / i) + (q * dy / dist);
						int_y = y0 + (dy * j / i) - (q * dx / dist);
						result.lineTo((float) int_x, (float) int_y);
					}
				}
				d += dist;
				lastX = x1;
				lastY = y1;

				break;
			}

			it.next();
		}


		return stroke.createStrokedShape(result);

	}

}
