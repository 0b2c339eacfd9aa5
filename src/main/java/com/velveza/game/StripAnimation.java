/*
 * Shows one of the colorFrames strips, split into seven equal cells and centred on a point.
 * advance selects the next cell and reports when the run is over.
 */
package com.velveza.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public final class StripAnimation {
  private Bitmap sheet;
  private Rect srcRect;
  private Rect dstRect;
  private byte frame;
  
  public StripAnimation(final Assets assets, final int x, final int y, final int index) {
    sheet = assets.colorFrames[index];
    srcRect = new Rect(0, 0, sheet.getWidth() / 7, sheet.getHeight());
    dstRect = new Rect(srcRect);
    dstRect.offsetTo(x - srcRect.width() / 2, y - srcRect.height() / 2);
  }

  public void draw(final Canvas canvas) {
    canvas.drawBitmap(sheet, srcRect, dstRect, null);
  }
  
  public boolean advance() {
    // The frame is applied before it is incremented, so the first seven calls select cells 0 to 6
    // and return false, and the eighth call returns true.
    srcRect.offsetTo(frame * srcRect.width(), 0);
    return frame++ >= 7;
  }
}
