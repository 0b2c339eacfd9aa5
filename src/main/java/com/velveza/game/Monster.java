/*
 * Drives one enemy bound to a board edge, frame by frame: it rests, walks along a segment, winds
 * up an arm throw, and flies a spinning projectile at the Shooter, spinning it on contact. setPath
 * must run before draw or update, because it sets the segment, the facing angle and the starting
 * point at the segment's middle. updateAndCheckDone advances a state machine built from rest,
 * startWander and aimAtTarget, and moves any projectile; draw renders from the same fields and
 * also counts down the hit flash. onHit removes 4 hp per hit and enters the dead state, whose
 * 36-update timer makes updateAndCheckDone report completion.
 */
package com.velveza.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import com.velveza.base.Utils;

/**
 * Enemy monster that wanders along a board edge, occasionally throws a projectile
 * at the player launcher, and can be hit.
 */
public final class Monster {

    /**
     * Distance from the monster centre to the launch point of a throw.
     */
    private static final int ATTACK_RANGE = 72;
    private static final int HIT_RANGE_SQ = 2916; // 54*54
    /**
     * Projectile travel per update along the aimed line, before each axis is truncated to an int.
     */
    private static final int FLY_SPEED = 15;

    private static final int STATE_REST = 4;
    private static final int STATE_WANDER = 3;
    private static final int STATE_ATTACK_LEFT = 1;
    private static final int STATE_ATTACK_RIGHT = 2;
    private static final int STATE_DEAD = 5;

    private Shooter player;

    private int x, y;
    /**
     * Facing in degrees, added to the rotation of every drawn part.
     */
    private int angle;
    private int startX, startY;
    private int endX, endY;
    /**
     * Segment length; moveProgress runs from 0 up to this value.
     */
    private int pathLength;
    private int moveProgress;
    private byte state;
    private byte animFrame;
    /**
     * Countdown shared by resting, wandering and death; it drops once per update before the state
     * is examined.
     */
    private int timer;
    /**
     * Decisions chained in a row while wandering; reset on each rest decision.
     */
    private byte idleCount;
    /**
     * Percent chance of throwing at each decision; set to 25 after a throw and raised by a fifth
     * on each wander choice: 25, 30, 36, 43.
     */
    private int aggression;
    private Bitmap[] frames;
    private Bitmap sprite;
    private Bitmap hpIcon;
    private Matrix m;
    private int speed;
    private int hp;
    /**
     * Remaining hit-flash frames; draw decrements it.
     */
    private byte hitFlash;
    private int projectileX, projectileY;
    /**
     * Per-update projectile velocity, set in aimAtTarget.
     */
    private int stepX, stepY;
    private boolean projectileActive;
    private int projectileSpin;
    private byte direction;

    public Monster(Shooter shooter) {
        state = STATE_REST;
        m = new Matrix();
        speed = 8;
        hp = 16;
        aggression = 25;
        player = shooter;

        frames = new Bitmap[5];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = Utils.loadBitmap("monster/b0_" + i + ".png");
        }
        sprite = Utils.loadBitmap("monster/s0.png");
        hpIcon = Utils.loadBitmap("monster/hp.png");
    }

    private void drawPart(Canvas canvas, Bitmap bmp, int dx, int dy, int rot, boolean mirror) {
        // Moves the part to an offset from the monster centre, optionally mirrors it vertically
        // about the centre, then rotates by facing plus rot around the centre, so offsets are in
        // the monster's own frame.
        m.setTranslate(x + dx, y + dy);
        if (mirror) {
            m.postScale(1, -1, x, y);
        }
        m.postRotate(angle + rot, x, y);
        canvas.drawBitmap(bmp, m, null);
    }

    /**
     * Frame 0 is the resting arm and frames 1 to 3 are wind-up poses; flip selects the mirrored
     * side.
     */
    private void drawAttackPose(Canvas canvas, int frame, boolean flip) {
        switch (frame) {
            case 0:
                drawPart(canvas, sprite, -54, 36, 0, flip);
                drawPart(canvas, frames[2], -27, 36, 0, flip);
                break;
            case 1:
                drawPart(canvas, sprite, -58, 42, flip ? -16 : 16, flip);
                drawPart(canvas, frames[3], -48, 34, 0, flip);
                break;
            case 2:
                drawPart(canvas, sprite, -58, 28, flip ? -26 : 26, flip);
                drawPart(canvas, frames[4], -54, 19, 0, flip);
                break;
            case 3:
                drawPart(canvas, frames[4], -54, 19, 0, flip);
                drawPart(canvas, frames[4], -54, 19, 0, flip);
                break;
        }
    }

    private void updatePosition() {
        // Linear interpolation along the segment, which needs a nonzero pathLength; start (0,0),
        // end (100,40) and progress 50 give (50,20).
        x = startX + (endX - startX) * moveProgress / pathLength;
        y = startY + (endY - startY) * moveProgress / pathLength;
    }

    private void rest() {
        state = STATE_REST;
        timer = Utils.randomRange(16, 32);
    }

    private void startWander() {
        state = STATE_WANDER;
        // Picks a step of a quarter to a half of the segment in a random direction, reversed if it
        // would leave 0..pathLength; because the step is at most half the length, the reversed
        // step always fits.
        int dir = Utils.randomRange(pathLength / 4, pathLength / 2) * (Utils.randomIndex(2) == 0 ? -1 : 1);
        if (moveProgress + dir > pathLength || moveProgress + dir < 0) {
            dir = -dir;
        }
        // Walk time in updates; timer times speed never exceeds the step, so progress stays in
        // range. A step of -80 at speed 8 gives 10 updates.
        timer = (dir > 0 ? dir : -dir) / speed;
        direction = (byte) (dir > 0 ? 1 : -1);
    }

    private void aimAtTarget() {
        if (projectileActive) return; // a projectile is already in flight
        aggression = 25;

        // Points opposite the facing; the two candidates sit pi/7 to either side of it at
        // ATTACK_RANGE.
        double rad = (angle * Math.PI / 180) + Math.PI;
        int tx1 = (int) (x + Math.cos(rad + Math.PI / 7) * ATTACK_RANGE);
        int ty1 = (int) (y + Math.sin(rad + Math.PI / 7) * ATTACK_RANGE);
        int tx2 = (int) (x + Math.cos(rad - Math.PI / 7) * ATTACK_RANGE);
        int ty2 = (int) (y + Math.sin(rad - Math.PI / 7) * ATTACK_RANGE);

        int px = player.getPosX(), py = player.getPosY();
        // Takes tx1 when its squared distance to the player exceeds that of tx2, otherwise tx2;
        // the chosen side decides which arm animates.
        if ((tx1 - px) * (tx1 - px) + (ty1 - py) * (ty1 - py)
                > (tx2 - px) * (tx2 - px) + (ty2 - py) * (ty2 - py)) {
            projectileX = tx1;
            projectileY = ty1;
            state = STATE_ATTACK_RIGHT;
        } else {
            projectileX = tx2;
            projectileY = ty2;
            state = STATE_ATTACK_LEFT;
        }

        animFrame = 0;
        int dx = px - projectileX;
        int dy = py - projectileY;
        // The +1 keeps the divisor above zero; dx 300 and dy 400 give a dist of 501 and steps of 8
        // and 11.
        int dist = (int) Math.sqrt(dx * dx + dy * dy) + 1;
        stepX = dx * FLY_SPEED / dist;
        stepY = dy * FLY_SPEED / dist;

        projectileSpin = 0;
    }

    /**
     * Draws the monster body, arms, and any thrown projectile.
     */
    public void draw(Canvas canvas) {
        Bitmap body;
        if (hitFlash > 0) {
            hitFlash--;
            body = frames[1];
        } else {
            body = frames[0];
        }

        // The body is drawn twice, once mirrored about the centre, forming a symmetric figure with
        // a one-pixel overlap at the seam.
        drawPart(canvas, body, -body.getWidth() / 2, -body.getHeight() + 1, 0, true);
        drawPart(canvas, body, -body.getWidth() / 2, -body.getHeight(), 0, false);

        switch (state) {
            // Only the throwing arm follows animFrame; the other arm stays at pose 0.
            case STATE_ATTACK_LEFT:
                drawAttackPose(canvas, animFrame, false);
                drawAttackPose(canvas, 0, true);
                break;
            case STATE_ATTACK_RIGHT:
                drawAttackPose(canvas, 0, false);
                drawAttackPose(canvas, animFrame, true);
                break;
            default:
                drawAttackPose(canvas, 0, false);
                drawAttackPose(canvas, 0, true);
                break;
        }

        // Draw HP bars above head
        for (int i = 0; i < hp; i += 4) {
            drawPart(canvas, hpIcon, 40 - i * 4, -56, 0, false);
        }

        if (projectileActive) {
            // Drawn centred on its own point and rotated by facing plus spin around that point,
            // not around the monster.
            m.setTranslate(projectileX - sprite.getWidth() / 2,
                    projectileY - sprite.getHeight() / 2);
            m.postRotate(angle + projectileSpin, projectileX, projectileY);
            canvas.drawBitmap(sprite, m, null);
        }
    }

    /**
     * Sets the edge path the monster patrols between.
     */
    public void setPath(Point[] endpoints) {
        startX = endpoints[0].x;
        startY = endpoints[0].y;
        endX = endpoints[1].x;
        endY = endpoints[1].y;

        // Direction in degrees minus 90, normalised to 0..359; a segment running straight down the
        // screen (dx 0, dy positive) gives 90 - 90 = 0.
        double rad = Math.atan2(endY - startY, endX - startX);
        int deg = (int) (rad * 180 / Math.PI - 90);
        deg = (deg + 360) % 360;

        // Turn the facing by 180 degrees depending on where the path lies on the board
        boolean flip;
        // Thresholds of 180 on x and 290 on y pick the board side; a downward segment at x 300 has
        // deg 0 and is not flipped. A flip can leave the angle negative, which rotation accepts.
        if (startX > 180 && endX > 180) {
            flip = deg > 180;
        } else if (startX < 180 && endX < 180) {
            flip = deg < 180;
        } else if (startY < 290 && endY < 290) {
            flip = deg > 90 && deg < 270;
        } else {
            flip = deg < 90 || deg > 270;
        }
        if (flip) {
            deg -= 180;
        }
        angle = deg;

        int dx = endX - startX;
        int dy = endY - startY;
        pathLength = (int) Math.sqrt(dx * dx + dy * dy);
        moveProgress = pathLength / 2;
        updatePosition();
    }

    /**
     * Updates monster behavior (movement, attack, death).
     * @return true if the monster has finished its death animation
     */
    public boolean updateAndCheckDone() {
        // The timer drops before the switch, so a timer of 16 reaches zero on the 16th update
        // after it was set.
        if (timer > 0) {
            timer--;
        }

        switch (state) {
            case STATE_REST:
                if (timer == 0) {
                    idleCount = 0;
                    if (Utils.randomIndex(100) < aggression) {
                        aimAtTarget();
                    } else {
                        aggression += (aggression / 5);
                        startWander();
                    }
                }
                break;

            case STATE_WANDER:
                if (timer == 0) {
                    // The chance of chaining another decision is 1 in idleCount + 2 (one half,
                    // then one third, and so on); otherwise the monster rests.
                    if (Utils.randomIndex(idleCount + 2) == 0) {
                        idleCount++;
                        if (Utils.randomIndex(100) < aggression) {
                            aimAtTarget();
                        } else {
                            aggression += (aggression / 5);
                            startWander();
                        }
                    } else {
                        rest();
                    }
                } else {
                    moveProgress += direction * speed;
                    updatePosition();
                }
                break;

            case STATE_ATTACK_LEFT:
            case STATE_ATTACK_RIGHT:
                // Shows poses 1, 2 and 3, then on 4 releases the projectile from the point set in
                // aimAtTarget and ends the attack.
                if (++animFrame > 3) {
                    projectileActive = true;
                    if (Utils.randomIndex(3) == 0) {
                        rest();
                    } else {
                        startWander();
                    }
                }
                break;

            case STATE_DEAD:
                // Completion is reported once the 36-update death timer has run out.
                if (timer <= 0) {
                    return true;
                }
                break;
        }

        if (projectileActive) {
            projectileSpin += 30;
            projectileX += stepX;
            projectileY += stepY;

            // Discarded once below 32 on either axis, or more than 32 beyond viewWidth or
            // viewHeight.
            if (projectileX < 32 || projectileX > GameLevel.viewWidth + 32 ||
                    projectileY < 32 || projectileY > GameLevel.viewHeight + 32) {
                projectileActive = false;
            } else {
                int dx = projectileX - player.getPosX();
                int dy = projectileY - player.getPosY();
                // A cheap box test runs before the squared-distance check, both with radius 54.
                if ((dx > 0 ? dx : -dx) < 54 && (dy > 0 ? dy : -dy) < 54
                        && dx * dx + dy * dy < HIT_RANGE_SQ) {
                    player.spin();
                    projectileActive = false;
                }
            }
        }

        return false;
    }

    /**
     * Checks if the given point hits the monster.
     * @return true if hit
     */
    public boolean onHit(int px, int py) {
        // Ignores hits while dead and during the first four frames of the eight-frame flash.
        if (state == STATE_DEAD || hitFlash >= 4) {
            return false;
        }

        int dx = x - px;
        int dy = y - py;
        if ((dx > 0 ? dx : -dx) < 54 && (dy > 0 ? dy : -dy) < 54
                && dx * dx + dy * dy < HIT_RANGE_SQ) {
            hitFlash = 8;
            projectileActive = false;
            // From the starting 16 hp, four hits kill: 12, 8, 4, 0.
            hp -= 4;
            if (hp <= 0) {
                hp = 0;
                state = STATE_DEAD;
                timer = 36;
            } else {
                // A hit that does not kill sends the monster walking at once, which also cancels
                // any wind-up.
                startWander();
            }
            return true;
        }
        return false;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isDead() {
        return state == STATE_DEAD;
    }
}
