/*
 * Draws the main menu art, a centred title and a sound-off marker, and maps taps onto fixed
 * rectangles in a 360-unit-wide design space. addButton stores each hotspot as a five-int record
 * in buttonRects. onTouchUp scans the records in insertion order and passes the first hit to
 * onRegionClick, which requests state 3, toggles sound, or releases sound and ends the process.
 */
package com.velveza.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;

import com.velveza.base.GameView;
import com.velveza.base.Layer;
import com.velveza.base.SoundManager;
import com.velveza.base.Utils;
import com.velveza.zumafrog.R;

/**
 * Main menu screen with clickable hotspot regions and sound toggle button.
 */
public final class MainMenuScreen extends Layer {

  /** Hotspot IDs */
  private static final int PLAY_BUTTON = 1;
  private static final int HOTSPOT_RANKING = 2;
  private static final int HOTSPOT_INFO = 3;
  private static final int HOTSPOT_EXTRA = 4;
  private static final int SOUND_TOGGLE = 5;
  private static final int QUIT_BUTTON = 6;


  private Bitmap background;
  private Bitmap closeIcon = Utils.loadBitmap("ui/x.png");
  private Bitmap titleImage = Utils.loadBitmap("ui/title.png");
  /**
   * Each record holds id, left, top, right and bottom; a zero id marks a free record, so hotspot
   * ids must be nonzero.
   */
  private int[] buttonRects;

  public MainMenuScreen(GameView game_view) {
    super(game_view);

    Bitmap bg = Utils.loadBitmap("ui/main.png");
    // Keeps the aspect ratio at full screen width; for example, a 480x800 image on a 720-pixel
    // screen becomes 720x1200.
    int scaledH = bg.getHeight() * screenWidth / bg.getWidth();
    background = Utils.scaleBitmap(bg, screenWidth, scaledH);

    zoomed = true;
    designWidth = 360;
    scaleY = scaleX = (float) screenWidth / designWidth;

    designHeight = (int) Math.ceil(screenHeight / scaleX);
    matrix = new Matrix();
    matrix.setScale(scaleX, scaleY);

    // Room for six records, exactly the six hotspots added below.
    buttonRects = new int[30];

    // Positions are measured up from the bottom of the design space. The first four rectangles
    // overlap, and earlier ones win in onTouchUp.
    addButton(PLAY_BUTTON, 50, designHeight - 202, 60, 70);
    addButton(HOTSPOT_RANKING, 100, designHeight - 192, 50, 72);
    addButton(HOTSPOT_INFO, 135, designHeight - 180, 60, 75);
    addButton(HOTSPOT_EXTRA, 180, designHeight - 160, 70, 75);
    addButton(SOUND_TOGGLE, 0, designHeight - 49, 54, 49);
    addButton(QUIT_BUTTON, designWidth - 54, designHeight - 49, 54, 49);

    if (SoundManager.soundEnabled) {
      SoundManager.playMusic(R.raw.s0);
    }
  }

  /**
   * Adds a clickable hotspot rectangle to the button list.
   */
  private void addButton(int id, int x, int y, int w, int h) {
    // Defaults to one past the end when no free record is found.
    int slot = buttonRects.length;
    for (int i = 0; i < buttonRects.length; i += 5) {
      if (buttonRects[i] == 0) {
        slot = i;
        break;
      }
    }

    if (slot >= buttonRects.length) {
      // Grows to five times the old length, e.g. from 30 to 150 ints, keeping existing records;
      // the added ints are zero, so the new records count as free.
      int[] newRects = new int[slot * 5];
      System.arraycopy(buttonRects, 0, newRects, 0, buttonRects.length);
      buttonRects = newRects;
    }

    buttonRects[slot] = id;
    buttonRects[slot + 1] = x;
    buttonRects[slot + 2] = y;
    // Right and bottom edges are stored instead of width and height.
    buttonRects[slot + 3] = x + w;
    buttonRects[slot + 4] = y + h;
  }


  @Override
  public void onDraw(Canvas canvas) {
    // Draw fullscreen background
    canvas.drawBitmap(background, 0, screenHeight - background.getHeight(), null);

    // Set design scale transform
    canvas.setMatrix(matrix);
    canvas.setDrawFilter(Utils.drawFilter);

    // Draw title overlay
    canvas.drawBitmap(titleImage,
            designWidth - titleImage.getWidth() >> 1, 124, null);

    // Draw "X" (sound-off icon) in bottom-left when sound is OFF
    if (!SoundManager.soundEnabled) {
      // Drawn in design units over the sound-toggle hotspot at the bottom-left.
      canvas.drawBitmap(closeIcon, 24, designHeight - 32, null);
    }
  }

  @Override
   public void onExit() {
    SoundManager.pauseMusic();
  }

  @Override
  public void onBack() {
    // Back on this screen releases sound and ends the process, the same as QUIT_BUTTON.
    SoundManager.release();
    System.exit(0);
  }

  @Override
  public void onTouchUp(int touchX, int touchY) {
    Log.e("aaa", touchX + " , " + touchY);

    for (int i = 0; i < buttonRects.length; i += 5) {
      // Strict comparisons mean edges miss, and a free record, whose edges are all zero, can never
      // be hit.
      if (touchX > buttonRects[i + 1] &&
              touchY > buttonRects[i + 2] &&
              touchX < buttonRects[i + 3] &&
              touchY < buttonRects[i + 4]) {
        onRegionClick(buttonRects[i]);
        // Stops at the first match, so overlapping hotspots resolve by insertion order.
        break;
      }
    }
  }


  @Override
  public void onRegionClick(int id) {
    switch (id) {
      case PLAY_BUTTON:
        setPendingState(3);
        break;
      case HOTSPOT_RANKING:
      case HOTSPOT_INFO:
      case HOTSPOT_EXTRA:
        // These hotspots act the same as the play button
        setPendingState(3);
        break;
      case SOUND_TOGGLE:
        SoundManager.toggleSound();
        break;
      case QUIT_BUTTON:
        SoundManager.release();
        System.exit(0);
        break;
      default:
        break;
    }
  }
}
