/*
 * Tracks scoring for a level and draws the score display. addHit and addPoints add to the level's
 * points, the saved total score and the progress toward goal, and each one queues a ScorePopup.
 * tick advances a frame counter that decides whether a combo is still active, and it ages the
 * popups. draw renders the combo timer bar, the popups, the progress fill and the total. score is
 * read from and written to Prefs under "score", and reset clears only the per-level counters,
 * leaving score alone.
 */
package com.velveza.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;

import com.velveza.base.Prefs;
import com.velveza.base.SoundManager;
import com.velveza.base.Utils;

import java.util.ArrayList;
import java.util.List;

public final class ScoreBoard {
    public int goal;
    public int progress;
    public int points;
    public int maxCombo;
    public int maxHitCount;
    private Rect powerRect;
    private List popups;
    private Bitmap scoreFrame;
    private Bitmap scoreFill;
    private Bitmap powerIcon;
    private Bitmap powerBar;
    private Assets assets;
    private int score;
    private int ticks;
    private int combo;
    private int comboWindow;
    private boolean comboActive;
    private String comboText;
    private int lastHitTick;
    private int lastKind;
    private Rect savedClip;

    public ScoreBoard(Assets assets) {
        this.popups = new ArrayList();
        // -9999 puts the last hit far in the past, so tick reports no active combo until a real
        // hit is recorded.
        this.lastHitTick = -9999;
        this.lastKind = -9999;
        // Number of ticks the combo bar takes to empty; tick keeps the combo active for 12 ticks
        // beyond it.
        this.comboWindow = 52;
        this.scoreFrame = Utils.loadBitmap("ui/score.png");
        this.scoreFill = Utils.loadBitmap("ui/score1.png");
        this.powerIcon = Utils.loadBitmap("ui/power.png");
        this.powerBar = Utils.loadBitmap("ui/power1.png");
        this.savedClip = new Rect();
        this.assets = assets;
        this.powerRect = new Rect(0, 0, this.powerBar.getWidth(), this.powerBar.getHeight() / 6);
        this.powerRect.offsetTo(GameLevel.viewWidth - this.powerIcon.getWidth() + 36, 11);
        this.score = Prefs.readInt("score", 0);
    }

    public final void saveScore() {
        Prefs.writeInt("score", this.score);
    }

    /**
     * A flat 100-point award that changes neither progress nor the combo state.
     */
    public final void addPoints(int x, int y) {
        this.points += 100;
        this.score += 100;
        this.popups.add(new ScorePopup(this.assets, 7, x, y, 100, null));
    }

    public final void addHit(int kind, int count, int x, int y) {
        int gain = 10;
        int value = count * 10;
        this.comboText = null;
        if (count > this.maxHitCount) {
            this.maxHitCount = count;
        }

        // Inside the window each hit raises the combo. For example, with combo 2, three balls of
        // the same kind as the last hit give gain 2*2+10+3 = 17, combo 3, text "bonus x6" and
        // value 30*6 = 180.
        if (this.comboActive) {
            gain = this.combo * 2 + 10;
            ++this.combo;
            if (this.combo > this.maxCombo) {
                this.maxCombo = this.combo;
            }

            if (kind == this.lastKind) {
                gain += count;
                this.comboText = "bonus x" + (this.combo + count);
                value *= this.combo + count;
            } else {
                this.comboText = "combo x" + this.combo;
                value *= this.combo;
            }
        } else {
            // Outside the window the chain restarts at 1 with the base gain of 10 and a value of
            // count*10.
            this.combo = 1;
        }

        this.progress += gain;
        if (this.combo == 1) {
            SoundManager.playSound(SoundManager.sndBallsDestroyed1);
        } else if (this.combo == 2) {
            SoundManager.playSound(SoundManager.sndBallsDestroyed2);
        } else if (this.combo == 3) {
            SoundManager.playSound(SoundManager.sndBallsDestroyed3);
        } else if (this.combo == 4) {
            SoundManager.playSound(SoundManager.sndBallsDestroyed4);
        } else {
            SoundManager.playSound(SoundManager.sndBallsDestroyed5);
        }

        this.lastKind = kind;
        this.popups.add(new ScorePopup(this.assets, kind, x, y, value, this.comboText));
        // tick compares against this recorded tick, so storing it is what keeps the next hit
        // inside the combo window.
        this.lastHitTick = this.ticks;
        this.points += value;
        this.score += value;
    }

    public final void draw(Canvas canvas) {
        int digits = 0;
        if (this.comboActive && this.combo > 1) {
            // Saves the current clip so it can be restored later. Both bar draws go through the
            // same strip but shift the bitmap up by different amounts, 50 for the first and
            // lastKind*10 for the second, so different parts of the bitmap show.
            canvas.getClipBounds(this.savedClip);
            canvas.clipRect(this.powerRect, Region.Op.REPLACE);
            canvas.drawBitmap(this.powerBar, this.powerRect.left, this.powerRect.top - 50, null);
            // The bar shrinks as the combo window runs out.
            int elapsed = this.powerBar.getWidth() * (this.ticks - this.lastHitTick) / this.comboWindow;
            this.powerRect.set(this.powerRect.left, this.powerRect.top, this.powerRect.left + this.powerBar.getWidth() - elapsed, this.powerRect.bottom);
            canvas.clipRect(this.powerRect, Region.Op.REPLACE);
            // powerRect is reused every frame, so its full width is restored after clipping.
            this.powerRect.set(this.powerRect.left, this.powerRect.top, this.powerRect.left + this.powerBar.getWidth(), this.powerRect.bottom);
            canvas.drawBitmap(this.powerBar, this.powerRect.left, this.powerRect.top - this.lastKind * 10, null);
            canvas.clipRect(this.savedClip, Region.Op.REPLACE);
            canvas.drawBitmap(this.powerIcon, GameLevel.viewWidth - this.powerIcon.getWidth(), 0.0F, null);
        }

        for (int i = 0; i < this.popups.size(); i++) {
            ((ScorePopup) this.popups.get(i)).draw(canvas);
        }

        canvas.drawBitmap(this.scoreFrame, 0.0F, 0.0F, null);
        if (this.progress < this.goal) {
            canvas.getClipBounds(this.savedClip);
            // Uses integer math: a 200-pixel fill at progress 150 of goal 300 shows 100 pixels.
            canvas.clipRect(0.0F, 0.0F, this.scoreFill.getWidth() * this.progress / this.goal, this.scoreFill.getHeight(), Region.Op.REPLACE);
            canvas.drawBitmap(this.scoreFill, 0.0F, 0.0F, null);
            canvas.clipRect(this.savedClip, Region.Op.REPLACE);
        } else {
            canvas.drawBitmap(this.scoreFill, 0.0F, 0.0F, null);
        }

        // Counts the decimal digits of the score, with zero counted as one, to right-align it. For
        // example, 1234 has four digits, so the number starts at the frame width minus 7 minus 64.
        int remaining = this.score;
        if (remaining == 0) {
            digits = 1;
        }

        while (remaining > 0) {
            remaining /= 10;
            digits++;
        }

        this.assets.fonts[5].drawNumber(canvas, this.score, this.scoreFrame.getWidth() - 7 - digits * 16);
    }

    /**
     * Clears the per-level state but keeps the saved total score and goal.
     */
    public final void reset() {
        this.popups.clear();
        this.ticks = 0;
        this.lastHitTick = -9999;
        this.lastKind = -9999;
        this.combo = 0;
        this.points = 0;
        this.maxCombo = 0;
        this.maxHitCount = 0;
        this.progress = 0;
    }

    public final void tick() {
        ++this.ticks;
        this.comboActive = this.ticks - this.lastHitTick < this.comboWindow + 12;

        // Iterates backwards so that removing a finished popup does not skip the next one.
        for (int i = this.popups.size() - 1; i >= 0; --i) {
            if (((ScorePopup) this.popups.get(i)).update()) {
                this.popups.remove(i);
            }
        }
    }
}
