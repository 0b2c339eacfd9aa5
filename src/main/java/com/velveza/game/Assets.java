/*
 * Loads and holds the game's ball bitmaps, effect bitmaps and bitmap fonts through
 * Utils.loadBitmap and BitmapFont, and sets up one shared glow paint once in a static initializer.
 * The instance fields stay null until loadAll runs, so it must be called before Ball or
 * StripAnimation read frames or colorFrames.
 */
package com.velveza.game;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

import com.velveza.base.BitmapFont;
import com.velveza.base.Utils;

public final class Assets {
  public static Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  
  public Bitmap starEffect;
  public Bitmap bombEffect;
  public BitmapFont[] fonts = new BitmapFont[8];
  public Bitmap[][] frames;
  public Bitmap[] colorFrames;
  
  static {
    BlurMaskFilter maskFilter =
      new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.NORMAL);
    glowPaint.setMaskFilter(maskFilter);
    glowPaint.setColor(0xffffff00);
    glowPaint.setStrokeWidth(18);
    glowPaint.setStrokeCap(Paint.Cap.ROUND);
  }
  
  private void loadColorFrames() {
    colorFrames = new Bitmap[5];
    for (int i = 0; i < colorFrames.length; i++)
      colorFrames[i] = Utils.loadBitmap("ball/c/" + i + ".png");
  }
  
  public void loadAll() {
    starEffect = Utils.loadBitmap("eff/s.png");
    bombEffect = Utils.loadBitmap("eff/b.png");
    // Indexed by ball type and then by animation frame; Ball.advanceFrame wraps using
    // frames[type].length, so each type cycles through 15 frames.
    frames = new Bitmap[5][15];//(b0/b0.png, ..., b4/b14.png)
    for (int i = 0; i < frames.length; i++)
      for (int j = 0; j < frames[i].length; j++)
        frames[i][j] = Utils.loadBitmap("ball/b" + i + "/b" + j + ".png");
    
    loadColorFrames();
    for (int i = 0; i < fonts.length; i++) {
      fonts[i] = new BitmapFont("font/" + i + ".fnt");
    }
  }
}
