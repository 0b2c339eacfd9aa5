/*
 * Builds a path from chained quadratic curves and maps fixed-point positions along it to points.
 * The constructor sums the curve lengths and derives maxShift, and getPoint finds a point by
 * walking the curves with the distance that remains.
 */
package com.velveza.game;

import android.graphics.Point;

public final class BallPath {
    public int startOffset;
    public int maxShift;
    private QuadCurve[] segments;
    private double length;

    public BallPath(Point[] points, int factor) {
        this.buildSegments(points, factor);
    }

    private void buildSegments(Point[] points, int factor) {
        if (points.length >= 3) {
            // Consecutive curves share an endpoint: curve i uses points 2i, 2i+1 and 2i+2, so five
            // points give two curves.
            this.segments = new QuadCurve[points.length / 2];
            int index = 0;
            int pointIndex = 0;
            while (index < this.segments.length) {
                Point start = points[pointIndex];
                Point control = points[pointIndex + 1];
                Point end = points[pointIndex + 2];
                this.segments[index] = new QuadCurve(start.x, start.y, control.x, control.y, end.x, end.y);
                this.length += this.segments[index].getLength();
                index++;
                pointIndex += 2;
            }

            double shift = (Math.pow(this.length, 1.48) + factor * 2.5) / 62.0;
            // The cast applies to the capped value before the shift, so a shift of 208.7 path
            // units becomes 208 << 6 = 13312, the same fixed-point scale that positions use.
            this.maxShift = (int) (shift > this.length * 5.0 / 6.0 ? this.length * 5.0 / 6.0 : shift) << 6;
            return;
        }

        this.segments = new QuadCurve[0];
    }

    public final double getLength() {
        return this.length;
    }

    // Positions are fixed-point values with 6 fractional bits.
    public final void getPoint(int position, double[] out) {
        double distance = position >> 6;

        for (int i = 0; i < this.segments.length; i++) {
            if (distance < this.segments[i].getLength()) {
                this.segments[i].pointAt(distance, out);
                return;
            }

            distance -= this.segments[i].getLength();
        }

        // A distance past the total length is clamped to the end of the last curve.
        this.segments[this.segments.length - 1].pointAt(this.segments[this.segments.length - 1].getLength(), out);
    }
}
