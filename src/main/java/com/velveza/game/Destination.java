/*
 * Draws a fixed target marker: a dark disc, then a ring bitmap and a base bitmap, both rotated to
 * the given heading. While time is below 320 the ring is drawn lifted and clipped to a circle
 * inside its own outline. A sound plays on the first frame of each such stretch, and clipped
 * tracks whether a stretch is under way.
 */
package com.velveza.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;

import com.velveza.base.SoundManager;
import com.velveza.base.Utils;

public final class Destination {
  private Matrix matrix = new Matrix();
  private int x;
  private int y;
  private Bitmap baseImage;
  private Bitmap ringImage;
  private float angle;
  private Paint paint = new Paint();
  private Path clipPath;
  private Rect clipBounds = new Rect();
  private boolean clipped;

  public Destination(final Point coord, final double angle) {
    paint.setColor(0xAA000000);

    x = coord.x;
    y = coord.y;
    this.angle = (float)(angle * 180 / Math.PI + 90);

    baseImage = Utils.loadBitmap("entity/dst0.png");
    ringImage = Utils.loadBitmap("entity/dst1.png");
    clipPath = new Path();
    clipPath.addCircle(x, y, ringImage.getWidth() / 2 - 10, Path.Direction.CW);
  }

  public int getX() {
    return x;
  }

  public void draw(final Canvas canvas, final int time) {
    canvas.drawCircle(x, y, 26f, paint);
    // The lift is (320 - time)/8 clamped to 0..24 pixels: time 200 gives 15, and time 0 gives 40,
    // clamped to 24.
    int height = time < 320 ? 320 - time : 0;
    height >>= 3;
    height = height < 0 ? 0 : height > 24 ? 24 : height;

    if (height > 0 ) {
      if (!clipped) {
        clipped = true;
        SoundManager.playSound(SoundManager.sndUfo);
      }
      canvas.getClipBounds(clipBounds);
      canvas.clipPath(clipPath);
    } else {
      clipped = false;
    }

    matrix.setTranslate(x - ringImage.getWidth() / 2, y - ringImage.getHeight() / 2 - height);
    matrix.postRotate(angle, x, y);
    canvas.drawBitmap(ringImage, matrix, null);

    // Puts back the clip bounds saved before clipPath, using REPLACE, so the base image is drawn
    // without the circular clip.
    if (height > 0)
      canvas.clipRect(clipBounds, Region.Op.REPLACE);

    matrix.setTranslate(x - baseImage.getWidth() / 2, y - baseImage.getHeight() / 2);
    matrix.postRotate(angle, x, y);
    canvas.drawBitmap(baseImage, matrix, null);
  }

  public int getY() {
    return y;
  }
}
