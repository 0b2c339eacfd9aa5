/*
 * Plays a horizontal sprite strip cell by cell and, when reverse is set, plays it back to the
 * first cell. step moves the source rectangle and returns true once the run is done, and draw
 * blits the current cell centred on the given point.
 */
package com.velveza.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public final class BounceAnimation {
  private Bitmap sheet;
  private Rect srcRect;
  private Rect dstRect;
  private byte frame;
  private byte frameCount;
  private boolean reverse;
  
  public BounceAnimation(final Bitmap sheet, final int x, final int y, final int frameCount, final boolean reverse) {
    this.sheet = sheet;
    this.reverse = reverse;
    srcRect = new Rect(0, 0, sheet.getWidth() / frameCount, sheet.getHeight());
    dstRect = new Rect(srcRect);
    dstRect.offsetTo(x - srcRect.width() / 2, y - srcRect.height() / 2);
    this.frameCount = (byte)frameCount;
  }

  public void draw(final Canvas canvas) {
    canvas.drawBitmap(sheet, srcRect, dstRect, null);
  }
  
  public boolean step() {
      // With frameCount 4 a forward run ends at frame 4 after showing cells 0 to 3. A reverse run
      // ends at frame 7, showing 0,1,2,3,3,2,1,0, so the last cell appears twice at the turn.
      if ((frame >= frameCount && !reverse) || frame >= frameCount * 2 - 1)        
        return true;
      ++frame;
      if (frame > frameCount)
        srcRect.offset(-srcRect.width(), 0);
      else if (frame < frameCount)
        srcRect.offset(srcRect.width(), 0);
      return false;
  }
}
