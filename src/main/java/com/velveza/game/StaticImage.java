/*
 * Draws one bitmap with its top-left corner at a fixed position, with no paint.
 */
package com.velveza.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class StaticImage {
  private Bitmap image;
  private int x;
  private int y;
  
  public StaticImage(final Bitmap image, final int x, final int y) {
    this.image = image;
    this.x = x;
    this.y = y;
  }
  
  public void draw(final Canvas canvas) {
    canvas.drawBitmap(image, x, y, null);
  }
}
