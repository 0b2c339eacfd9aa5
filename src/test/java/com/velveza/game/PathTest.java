/*
 * Tests QuadCurve's length and its lookup of a point by distance along the curve. Each looked-up
 * point gives x, y and a direction angle. It also tests BallPath, which measures a polyline of
 * points and looks up positions given in 1/64 units (value << 6). Positions past the end clamp,
 * and maxShift is bounded.
 */
package com.velveza.game;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathTest {
	/**
	 * Receives x, y and the angle.
	 */
	private final double[] out = new double[3];

	@Test
	public void aCurvePointIsFoundByItsDistanceAlongTheCurve() {
		QuadCurve line = new QuadCurve(0, 0, 50, 0, 100, 0);
		assertEquals(100, line.getLength(), 1e-9);
		line.pointAt(25, out);
		assertEquals(25, out[0], 1e-9);
		assertEquals(0, out[2], 1e-9);

		QuadCurve curve = new QuadCurve(0, 0, 100, 0, 100, 100);
		double length = 0, px = 0, py = 0;
		// A reference length sums 10000 chords of the quadratic Bézier (0,0), (100,0), (100,100).
		for (int i = 1; i <= 10000; i++) {
			double u = i / 10000.0, x = 2 * (1 - u) * u * 100 + u * u * 100, y = u * u * 100;
			length += Math.hypot(x - px, y - py);
			px = x;
			py = y;
		}
		assertEquals(length, curve.getLength(), 1e-3);
		curve.pointAt(curve.getLength() / 2, out);   // the curve is symmetric: half way is u = 1/2
		assertEquals(75, out[0], 1e-3);
		assertEquals(25, out[1], 1e-3);
		// At u = 1/2, x = 2·0.5·0.5·100 + 0.25·100 = 75 and y = 25. The tangent there runs along
		// (100, 100), which is 45°.
		assertEquals(Math.PI / 4, out[2], 1e-3);
	}

	@Test
	public void pathPositionsRunAcrossSegmentsAndStopAtTheEnd() {
		BallPath path = new BallPath(new Point[] { new Point(0, 0), new Point(50, 0), new Point(100, 0),
				new Point(100, 50), new Point(100, 100) }, 1);
		assertEquals(200, path.getLength(), 1e-9);
		// 150 << 6 is distance 150: the first 100 run along x, then 50 down the vertical leg,
		// giving (100, 50).
		path.getPoint(150 << 6, out);
		assertEquals(100, out[0], 1e-9);
		assertEquals(50, out[1], 1e-9);
		// Distance 500 is past the 200-long path and stays at its end, y = 100.
		path.getPoint(500 << 6, out);
		assertEquals(100, out[1], 1e-9);
		assertEquals(true, path.maxShift < 200 << 6);

		BallPath longPath = new BallPath(new Point[] { new Point(0, 0), new Point(3000, 0), new Point(6000, 0) }, 1);
		// On a path 6000 long, maxShift is 5000 << 6.
		assertEquals(5000 << 6, longPath.maxShift);
	}
}
