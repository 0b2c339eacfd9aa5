/*
 * Builds a two-page grid of sixty level buttons over a randomly bubbled green backdrop, with back
 * and page-arrow buttons. The constructor sets up a 360-unit-wide design space, reads the highest
 * reached level from preferences, and adds every button up front. Paging only toggles which thirty
 * buttons are enabled, using pageIndex, which refreshLevelButtons and onRegionClick share. Touches
 * go to the layer's handleTouch, which reports presses through onRegionClick; an unlocked level id
 * is stored in GameLevel.levelIndex before the screen requests the next state.
 */
package com.velveza.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.velveza.base.BitmapFont;
import com.velveza.base.GameView;
import com.velveza.base.Layer;
import com.velveza.base.MenuButton;
import com.velveza.base.Prefs;
import com.velveza.base.SoundManager;
import com.velveza.base.Utils;
import com.velveza.zumafrog.R;

/**
 * Level selection screen with paged level buttons,
 * a bubble background, and navigation controls.
 */
public final class LevelSelectScreen extends Layer {

    /** Button ID for the "back" action. */
    public static final int BACK_ID = 999;
    /** Button ID for the "previous page" action. */
    public static final int PREV_PAGE = 900;
    /** Button ID for the "next page" action. */
    public static final int NEXT_PAGE = 901;

    /** Minimum number of levels the player can access (they start with at least 3). */
    private static final int MIN_UNLOCKED = 3;

    /**
     * Multiplied by Utils.scale here, then used as an offset in design units in the tile layout.
     */
    private int topMargin = (int) (50.0F * Utils.scale);

    private Bitmap levelIcon;
    private Bitmap lockIcon;

    /**
     * Values are in screen pixels, because the bubbles are drawn before the design matrix is
     * applied.
     */
    private int[] bubbles;
    private Paint fillPaint;

    /**
     * Zero shows levels 1 to 30 and one shows 31 to 60; NEXT_PAGE never raises it above one.
     */
    private int pageIndex;
    /**
     * Count of playable levels, never below MIN_UNLOCKED; clicks on higher ids are dropped.
     */
    private int unlockedLevels;

    /**
     * Constructs the level select screen with a random bubble background,
     * level buttons (locked/unlocked), and page navigation.
     *
     * @param game_view the parent GameView
     */
    public LevelSelectScreen(GameView game_view) {
        super(game_view);

        zoomed = true;

        designWidth = 360;
        // Scale comes from width alone, so a 720x1280 screen gives 2.0 and a designHeight of 640;
        // taller screens only gain design height.
        scaleY = scaleX = (float) screenWidth / designWidth;

        designHeight = (int) Math.ceil(screenHeight / scaleX);

        matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);

        // Create random background bubbles
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x66457A32);

        bubbles = new int[Utils.randomRange(58, 90) * 3]; // 3 values per bubble: x, y, radius
        for (int i = 0; i < bubbles.length; i += 3) {
            // Centres may lie up to one radius off screen, so edge bubbles can be partly cut off.
            int r = Utils.randomRange(6, 64);
            bubbles[i + 0] = Utils.randomRange(-r, screenWidth + r);
            bubbles[i + 1] = Utils.randomRange(-r, screenHeight + r);
            bubbles[i + 2] = r;
        }

        // Back button at bottom-left
        addRegion(new MenuButton(BACK_ID,
                Utils.loadBitmap("ui/back2.png"), null,
                0, designHeight - 48, null));

        levelIcon = Utils.loadBitmap("ui/level.png");
        lockIcon = Utils.loadBitmap("ui/lock.png");

        BitmapFont font = new BitmapFont("font/8.fnt");

        // The saved "lv" value defaults to 1 and is raised to 3; with more than 30 open, the
        // screen opens on the second page.
        unlockedLevels = Math.max(Prefs.readInt("lv", 1), MIN_UNLOCKED);
        if (unlockedLevels > 30) {
            pageIndex = 1;
        }

        // Number of level tiles per row
        final int TILES_PER_ROW = 6;

        // Five rows of six share the height left after a 160-unit reserve and the top margin, so
        // the rows are spaced over four gaps.
        int vSpacing = (designHeight - 160 - topMargin) / 4;
        // Six tiles with 25 units at each side leave five gaps; a 40-unit icon gives (360 - 50 -
        // 240) / 5 = 14.
        int hSpacing = (designWidth - 50 - levelIcon.getWidth() * TILES_PER_ROW) / (TILES_PER_ROW - 1);
        
        // Both pages reuse the same thirty positions through i % 30, and button i gets id i + 1;
        // for example, i = 37 lands on row 1, column 1 of page two.
        for (int i = 0; i < 60; i++) {
            int idx = i % 30;
            int row = idx / TILES_PER_ROW;
            int col = idx % TILES_PER_ROW;
            
            int posX = 25 + col * (levelIcon.getWidth() + hSpacing);
            int posY = topMargin + 30 + row * vSpacing;

            // Buttons at or beyond unlockedLevels show the lock icon with no number.
            MenuButton button = new MenuButton(i + 1,
                    i < unlockedLevels ? levelIcon : lockIcon,
                    i < unlockedLevels ? String.valueOf(i + 1) : null,
                    posX, posY, font);

            addRegion(button);
            // Only the current page starts enabled; with pageIndex 1, that is i from 30 to 59.
            button.setEnabled(i >= pageIndex * 30 && i < pageIndex * 30 + 30);
        }

        Bitmap prevIcon = Utils.loadBitmap("ui/b1.png");
        addRegion(new MenuButton(PREV_PAGE, prevIcon, null,
                designWidth / 2 - 12 - prevIcon.getWidth(), designHeight - 48, null));

        Bitmap nextIcon = Utils.loadBitmap("ui/b2.png");
        addRegion(new MenuButton(NEXT_PAGE, nextIcon, null,
                designWidth / 2 + 12, designHeight - 48, null));

        if (SoundManager.soundEnabled) {
            SoundManager.playMusic(R.raw.s0);
        }
    }

    /**
     * Refreshes which level buttons are enabled based on the current page.
     */
    private void refreshLevelButtons() {
        // Every region is cast to MenuButton, including back and the arrows; the id range test
        // then skips those three.
        for (int i = 0; i < regions.size(); i++) {
            MenuButton button = (MenuButton) regions.get(i);
            int id = button.getId();
            if (id > 0 && id <= 60) {
                // Same page test as the constructor, but in one-based ids: page 0 enables 1..30
                // and page 1 enables 31..60.
                button.setEnabled(id > pageIndex * 30 && id <= pageIndex * 30 + 30);
            }
        }
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onTouchDown(int x, int y) {
        handleTouch(x, y, false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Solid fill, bubbles and radial overlay are all drawn in screen pixels; the design matrix
        // is set only afterwards, for whatever is drawn later in the frame.
        canvas.drawColor(0xFF2A5D24);

        // Draw background bubbles
        for (int i = 0; i < bubbles.length; i += 3) {
            canvas.drawCircle(bubbles[i], bubbles[i + 1], bubbles[i + 2], fillPaint);
        }

        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The centre colour has zero alpha and the edge is opaque, so the tint grows towards a
        // circle of half the screen height and is mirrored beyond it.
        bgPaint.setShader(new RadialGradient(screenWidth / 2, screenHeight / 2,
                screenHeight / 2, 0x23F303, 0xFF23F303, Shader.TileMode.MIRROR));
        canvas.drawRect(0, 0, screenWidth, screenHeight, bgPaint);

        canvas.setMatrix(matrix);
        canvas.setDrawFilter(Utils.drawFilter);
    }

    @Override
    public void onExit() {
        SoundManager.pauseMusic();
    }

    @Override
    public void onBack() {
        setPendingState(1);
    }

    @Override
    public void onRegionClick(int id) {
        if (id == BACK_ID) {
            setPendingState(1);
            return;
        }

        if (id == PREV_PAGE) {
            if (pageIndex > 0) {
                pageIndex--;
                refreshLevelButtons();
            }
            return;
        }

        if (id == NEXT_PAGE) {
            // Forward paging is allowed only from the first page, which keeps pageIndex at 0 or 1.
            if (pageIndex <= 0) {
                pageIndex++;
                refreshLevelButtons();
            }
            return;
        }

        // Locked buttons still report clicks; this drops them.
        if (id > unlockedLevels) {
            return;
        }

        // Remember the chosen level, then start it
        GameLevel.levelIndex = id;
        setPendingState(2);
    }

    @Override
    public void onTouchMove(int x, int y) {
        handleTouch(x, y, false);
    }

    @Override
    public void onTouchUp(int x, int y) {
        // Only the release passes true to handleTouch; down and move pass false.
        handleTouch(x, y, true);
    }
}
