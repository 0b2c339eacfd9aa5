/*
 * Shows a floating score label. The constructor keeps the widest of its number and optional text
 * inside the view width. update moves the label up a pixel, fades it in and later out, and reports
 * when it has expired. draw renders the number with the text 36 pixels below it.
 */
package com.velveza.game;

import android.graphics.Canvas;

import com.velveza.base.BitmapFont;

public final class ScorePopup {
    public int age;
    private BitmapFont font;
    private int x;
    private int y;
    private int offsetY;
    private int value;
    private int alpha;
    private String text;

    public ScorePopup(Assets assets, int fontIndex, int x, int y, int value, String text) {
        this.offsetY = -6;
        this.alpha = 105;
        this.font = assets.fonts[fontIndex];
        this.x = x;
        this.y = y;
        this.value = value;
        this.text = text;
        int width = this.font.measureNumber(value, 0);
        if (text != null) {
            width = Math.max(width, this.font.measureText(text, 0));
        }

        // The label is centred on x, so x is clamped to half the label's width from either edge.
        if (x < width / 2) {
            this.x = width / 2;
        } else if (x > GameLevel.viewWidth - width / 2) {
            this.x = GameLevel.viewWidth - width / 2;
        }
    }

    public final void draw(Canvas canvas) {
        int left = this.x - this.font.measureNumber(this.value, this.offsetY) / 2;
        this.font.drawNumberSpaced(canvas, this.value, left, this.y, this.offsetY, this.alpha);
        if (this.text != null) {
            left = this.x - this.font.measureText(this.text, this.offsetY) / 2;
            this.font.drawTextAlpha(canvas, this.text, left, this.y + 36, this.offsetY, this.alpha);
        }
    }

    public final boolean update() {
        ++this.age;
        // The spacing argument goes from -6 to 0 over the first six updates.
        if (this.offsetY < 0) {
            ++this.offsetY;
        }

        // Alpha climbs from 105 by 10 per update and reaches exactly 255 after 15 updates; after
        // age 60 it drops by 15 per update, floored at zero.
        if (this.age > 60 && this.alpha > 0) {
            if (this.alpha > 15) {
                this.alpha -= 15;
            } else {
                this.alpha = 0;
            }
        } else if (this.alpha < 255) {
            this.alpha += 10;
        }

        --this.y;
        // Returns true after 81 updates, by which time the label has risen 81 pixels.
        return this.age > 80;
    }
}
