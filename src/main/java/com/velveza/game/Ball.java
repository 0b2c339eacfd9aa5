/*
 * Holds one ball's state (type, path position, distance, pose, spin, gap, target and a match flag)
 * and draws it from the shared Assets frame table. setPose sets position and rotation,
 * advanceFrame picks the animation frame, and setShrink picks the shrink stage, which decides
 * whether draw scales and darkens the image or skips it.
 */
package com.velveza.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;

public final class Ball {
  private Assets assets;

    private int type;
    private int gap;
    private double distance;
    private int pathPosition;
    private float x;
    private float y;
    private int spin;
    private Ball target;
    private boolean visible;
    private float scale;
    
    private boolean scaling;
    private int frame;
    private float angle;
    private boolean matchPending;
    
    private boolean drawable = true;
    
    private static Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static Matrix outlineMatrix = new Matrix();
    public Ball(final Assets assets, final int type) {
      this.type = type;
      this.assets = assets;
    }
    
    public int getPathPosition() {
        return pathPosition;
    }

    public void setDistance(final double distance) {
        this.distance = distance;
    }
    
    /**
     * Rounds the coordinates to whole pixels and converts the radian heading to degrees offset by
     * -90, so a heading of π/2 gives a rotation of 0.
     */
    public void setPose(final double x, final double y, final double angle) {
        this.x = (int)(x + .5);
        this.y = (int)(y + .5);
        this.angle = (float)(angle * 180 / Math.PI - 90);
    }
    public void setX(final float x) {
        this.x = x;
    }
    
    /**
     * Backward steps add the frame count before the remainder, which keeps the index non-negative
     * while a step is no larger than the count: with 15 frames, frame 0 and advance -1 give 14.
     */
    public void advanceFrame(final int advance) {
      if (advance > 0) {
        frame = (frame + advance) % assets.frames[type].length;
      } else if (advance < 0) {
        frame = (frame + advance + assets.frames[type].length) % assets.frames[type].length;
      }
    }
    
    public void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
    
    public void draw(final Canvas canvas) {
      if (!drawable)
        return;

      Bitmap image = assets.frames[type][frame];
        final float left = x - image.getWidth() / 2f;
        final float top = y - image.getHeight() / 2f;
        outlinePaint.setColor(0x88000000);
        outlinePaint.setStrokeWidth(1.5f);
        outlinePaint.setStyle(Style.STROKE);
        // Places the image so its centre lands on (x, y), then rotates about that centre; the
        // shrinking branch also scales about the same point.
        outlineMatrix.setTranslate(left, top);
        outlineMatrix.postRotate(angle, x, y);
        if (scaling) {
            canvas.drawCircle(x, y, image.getWidth() / 2f * scale, outlinePaint);
            outlineMatrix.postScale(scale, scale, x, y);
            canvas.drawBitmap(image, outlineMatrix, null);
            // The black overlay's alpha grows as the ball shrinks: scale 1 gives alpha 0, and
            // scale 0.5 gives 255 - 127.5, truncated to 127.
            outlinePaint.setColor(((int)(0xFF - scale * 0xFF)) << 24);
            outlinePaint.setStyle(Style.FILL);
            canvas.drawCircle(x, y, image.getWidth() * scale / 2f, outlinePaint);
        } else {
            canvas.drawCircle(x, y, image.getWidth() / 2f, outlinePaint);
            canvas.drawBitmap(image, outlineMatrix, null);
        }
    }
    
    public void setTarget(final Ball target) {
        this.target = target;
    }
    
    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public int getGap() {
        return gap;
    }
    
    public void setY(final float f) {
        y = f;
    }

    public void setPathPosition(final int pathPosition) {
        this.pathPosition = pathPosition;
    }
    
    public void setMatchPending(final boolean matchPending) {
        this.matchPending = matchPending;
    }
    public int getType() {
        return type;
    }
    
    public void setGap(final int gap) {
        this.gap = gap;
    }
    
    public void setSpin(final int spin) {
        this.spin = spin;
    }
    
    public boolean isVisible() {
        return visible;
    }
    
    public float getX() {
        return x;
    }
    
    /**
     * Stage 0 draws at full size, and stages 1 to 17 draw at (22 - shrink)/22, so 11 gives 0.5.
     * Negative stages and stages of 18 or more hide the ball, and scale keeps its last value.
     */
    public void setShrink(final int shrink) {
      scaling = shrink > 0;
      drawable = shrink >= 0 && shrink < 18;
      
      if (drawable && scaling)
        scale = (22 - shrink) / 22f;
    }
    
    public float getY() {
        return y;
    }
    
    public int getSpin() {
        return spin;
    }
    
    public Ball getTarget() {
        return target;
    }
    
    public double getDistance() {
        return distance;
    }
    
    public boolean isMatchPending() {
        return matchPending;
    }
    
    /**
     * Turns by a tenth of a degree per call: spin 0 turns one way and any other value turns the
     * other.
     */
    public void rotateStep() {
      angle += (spin == 0 ? .1f : -.1f);
    }
    
    public void reset() {
      scaling = false;
      drawable = true;
    }
}
