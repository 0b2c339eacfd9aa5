/*
 * Holds a fired ball's position, velocity, rotation, colour and optional scale, and draws it. move
 * adds the velocity once per call. draw centres the first frame bitmap of the colour on the
 * position, rotates it by the stored angle in degrees, and then either scales it or outlines it
 * with a ring.
 */
package com.velveza.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class Shot {
    /**
     * Shared by every shot; draw sets its colour, width and style on each call.
     */
    private static Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** x-coordinate of the ball's position **/
    private float x;
    /** y-coordinate of the ball's position **/
    private float y;
    /** x-component of the ball's velocity **/
    private float velX;
    /** y-component of the ball's velocity **/
    private float velY;
    /**
     * Stored in whole degrees, because setAngle truncates the fraction.
     */
    private int angle;
    /**
     * When set, draw applies scale around the centre instead of drawing the ring; resetScale
     * brings the ring back.
     */
    private boolean scaled;
    private float scale;
    private Matrix matrix = new Matrix();
    private Assets assets;
    private int color;

    public Shot(Assets assets, int color) {
        this.assets = assets;
        this.color = color;
    }

    public final void move() {
        this.x += this.velX;
        this.y += this.velY;
    }

    public final void setAngle(float angle) {
        this.angle = (int) angle;
    }

    public final void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void draw(Canvas canvas) {
        Bitmap bitmap = this.assets.frames[this.color][0];
        float centerX = this.x;
        float centerY = this.y;
        float left = centerX - bitmap.getWidth() / 2.0F;
        float top = centerY - bitmap.getHeight() / 2.0F;
        // setTranslate replaces the matrix's previous contents, so the reused matrix carries
        // nothing over from earlier frames.
        this.matrix.setTranslate(left, top);
        this.matrix.postRotate(this.angle, centerX, centerY);
        if (this.scaled) {
            this.matrix.postScale(this.scale, this.scale, centerX, centerY);
        } else {
            // Draws a semi-transparent black outline with a radius of half the bitmap width before
            // the bitmap, so the bitmap paints over it.
            ringPaint.setColor(0x88000000);
            ringPaint.setStrokeWidth(1.5F);
            ringPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, bitmap.getWidth() / 2.0F, ringPaint);
        }

        canvas.drawBitmap(bitmap, this.matrix, null);
    }

    /**
     * The cast truncates toward zero.
     */
    public final int getX() {
        return (int) this.x;
    }

    public final void setScale(float scale) {
        this.scaled = true;
        this.scale = scale;
    }

    public final void setVelocity(float velX, float velY) {
        this.velX = velX;
        this.velY = velY;
    }

    public final int getY() {
        return (int) this.y;
    }

    public final int getColor() {
        return this.color;
    }

    public final void resetScale() {
        this.scaled = false;
    }
}
