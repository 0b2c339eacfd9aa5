/*
 * Models a quadratic Bézier segment from its end and control points and maps a distance along it
 * to a point and a tangent angle. Collinear points are treated as a straight line. Otherwise the
 * constructor precomputes the squared-speed polynomial and the total length, and pointAt inverts
 * arc length by Newton iteration.
 */
package com.velveza.game;

public final class QuadCurve {
  private int x0;
  private int y0;
  private int x1;
  private int y1;
  private int cx;
  private int cy;
  
  private boolean straight;
  
  private double length = 0.0;
  private float aCoef;
  private float bCoef;
  private float cCoef;

  private float straightAngle;
  
  private int ax;
  private int ay;
  private int bx;
  private int by;
  
  public QuadCurve(final int x0, final int y0, final int cx, final int cy, final int x1, final int y1) {
    this.x0 = x0; this.y0 = y0; this.cx = cx;
    this.cy = cy; this.x1 = x1; this.y1 = y1;
    
    // The cross product of the two control-leg vectors is zero exactly when the three points are
    // collinear.
    if ((x0 - cx) * (y1 - cy) == (x1 - cx) * (y0 - cy)) {
      straight = true;
      final int xx = x1 - x0;
      final int yy = y1 - y0;
      length = Math.sqrt(xx * xx + yy * yy);
      straightAngle = (float)Math.atan2(yy, xx);
    } else {
      straight = false;
      ax = x0 - 2 * cx + x1;
      ay = y0 - 2 * cy + y1;
      bx = 2 * cx - 2 * x0;
      by = 2 * cy - 2 * y0;
      // With B'(u) = 2·a·u + b, the squared speed is aCoef·u² + bCoef·u + cCoef.
      aCoef = 4 * (ax * ax + ay * ay);
      bCoef = 4 * (ax * bx + ay * by);
      cCoef = (bx * bx + by * by);
      length = arcLengthAt(1.0);
    }
  }
  
  /**
   * Closed-form integral of speedAt from 0 to u, which gives the arc length up to parameter u.
   */
  private double arcLengthAt(final double u) {
    final double sBac = Math.sqrt(cCoef);
    final double sABT = Math.sqrt(cCoef + (bCoef + aCoef * u) * u);
    final double va2AS = 2 * Math.sqrt(aCoef);
    return ((Math.log(bCoef + va2AS * sBac) - Math.log(sABT * va2AS + (bCoef + 2 * aCoef * u)))
        * (bCoef * bCoef - 4 * aCoef * cCoef)
        + (2 * aCoef * u * sABT + bCoef * (sABT - sBac)) * va2AS) / (8 * Math.pow(aCoef, 1.5));
  }
  
  public double getLength() {
    return length;
  }

  public void pointAt(final double s, final double[] out) {    
    if (straight) {
      out[0] = x0 + (x1 - x0) * s / length;
      out[1] = y0 + (y1 - y0) * s / length;
      out[2] = straightAngle;
      return;
    }
    
    // Newton starts from the proportional guess. Each step subtracts the length error divided by
    // the speed, since speed is the derivative of arc length.
    double u = s / length;
    
    // Newton iteration for the curve parameter at arc length s
    for (;;) {
      final double nextU = u - (arcLengthAt(u) - s) / speedAt(u);
      if (Math.abs(u - nextU) < 1.0E-6 )
        break;
      u = nextU;
    }

    final double v = 1 - u;
    
    final double x = v * v * x0 + 2 * v * u * cx + u * u * x1;
    final double y = v * v * y0 + 2 * v * u * cy + u * u * y1;

    out[0] = x;
    out[1] = y;

    final double startX = x0 + (cx - x0) * u;
    final double startY = y0 + (cy - y0) * u;
    final double endX = cx + (x1 - cx) * u;
    // The tangent is the difference of the two de Casteljau points, which is half the derivative;
    // dydu computes the same difference written out.
    final double dxdu = endX - startX;
    final double dydu = u * (y1 - cy) + cy - startY;
    out[2] = Math.atan2(dydu, dxdu);
  }
  
  private double speedAt(final double u) {
    return Math.sqrt(aCoef * u * u + bCoef * u + cCoef);
  }
}
