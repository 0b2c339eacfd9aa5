/*
 * Moves a group of balls along a BallPath and links to further groups through next, forming a
 * chain that update walks in one pass. Positions are fixed-point with 6 fractional bits, and
 * neighbouring balls sit 2048 apart, which is 32 path units. Item 0 is the rearmost ball, position
 * is its path position, and later items lie further along. update moves each group and eases its
 * speed, animates insertions set up by hitBall, and joins a group to the one behind when their
 * ends meet. removeMatches clears runs of three or more balls of one type, splits off the balls
 * beyond the run and reports the hit to ScoreBoard.
 */
package com.velveza.game;

import android.graphics.Canvas;

import com.velveza.base.SoundManager;
import com.velveza.base.Utils;

import java.util.ArrayList;
import java.util.List;

public final class Track {
    public int acceleration;
    public Track next;
    public int position;
    public int targetSpeed;
    private int spare;
    /**
     * Counts update calls; slow groups use its parity to advance ball animation only every other
     * update.
     */
    private int frames;
    private List items = new ArrayList();
    private int speed = 0;
    private BallPath path;
    private Assets assets;
    /**
     * Scratch output shared by all path lookups, so each result must be read before the next
     * getPoint call.
     */
    private double[] tmp = new double[3];

    public Track(Assets assets, BallPath path, int position) {
        // Field initialisers run first, so the target starts equal to the initial speed of 0.
        this.targetSpeed = this.speed;
        this.acceleration = 24;
        this.assets = assets;
        this.path = path;
        this.position = position;
    }

    public final int count() {
        return this.items.size();
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public final void draw(Canvas canvas) {
        for (int i = 0; i < this.items.size(); i++) {
            Ball ball = (Ball) this.items.get(i);
            if (ball.isVisible()) {
                ball.draw(canvas);
                if (ball.getTarget() != null) {
                    ball.getTarget().draw(canvas);
                }
            }
        }
    }

    /**
     * The first ball sets position from its own path position. Each later ball goes to the rear,
     * 2048 behind the current rear ball: if position is 10000, the new ball gets 7952.
     */
    public final void addItem(Ball ball) {
        if (this.items.size() == 0) {
            this.position = ball.getPathPosition();
        } else {
            this.position -= 2048;
            ball.setPathPosition(this.position);
        }

        this.items.add(0, ball);
        this.path.getPoint(ball.getPathPosition(), this.tmp);
        ball.setPose(this.tmp[0], this.tmp[1], this.tmp[2]);
    }

    /**
     * Processes this track and each track reached through next, in order. previous starts as the
     * argument and then becomes each track that was not merged, so a merged group's balls go to
     * the last surviving group before it.
     */
    public final void update(Track previous) {
        Track track = this;
        while (true) {
            track.frames++;

            // An empty track takes over the balls of the track behind it.
            while (track.items.size() == 0) {
                if (track.next == null) {
                    track.position = 0;
                    break;
                }

                track.items.addAll(track.next.items);
                track.position = track.next.position;
                track.speed = track.next.speed;
                track.targetSpeed = track.next.targetSpeed;
                track.acceleration = track.next.acceleration;
                track.next = track.next.next;
            }

            // Once the rear ball is more than 64 path units before the start, it is dropped and
            // position moves to the next ball, 2048 further on.
            if (track.items.size() > 0 && track.position < -4096) {
                track.items.remove(0);
                track.position += 2048;
            }

            if (previous != null) {
                if (track.targetSpeed > 48) {
                    track.targetSpeed = 48;
                }

                // Suppose the group behind has its front ball past 384 and that ball matches the
                // type of this group's rear ball. In that case this group is pulled backward at
                // target -1792 with acceleration 80; otherwise any backward target is cancelled.
                if (track.items.size() > 0 && previous.items.size() > 0
                        && ((Ball) previous.items.get(previous.items.size() - 1)).getPathPosition() > 384
                        && ((Ball) track.items.get(0)).getType() == ((Ball) previous.items.get(previous.items.size() - 1)).getType()) {
                    track.targetSpeed = -1792;
                    track.acceleration = 80;
                } else if (track.targetSpeed < 0) {
                    track.targetSpeed = 0;
                }
            }

            track.position += track.speed;

            // Only the first ball in the list that has a target is stepped here. While the
            // incoming ball spins, the group backs off by 256, and a stopped group animates the
            // balls on either side in opposite directions.
            int index = 0;
            while (index < track.items.size()) {
                Ball target = ((Ball) track.items.get(index)).getTarget();
                if (target == null) {
                    index++;
                    continue;
                }

                target.rotateStep();
                if (target.getSpin() != 0 && index < track.items.size() - 1) {
                    track.position -= 256;
                    if (track.speed == 0) {
                        for (int j = 0; j < index; j++) {
                            ((Ball) track.items.get(j)).advanceFrame(-1);
                        }

                        for (int j = index + 1; j < track.items.size(); j++) {
                            ((Ball) track.items.get(j)).advanceFrame(1);
                        }
                    }
                }
                break;
            }

            // Set when this track has caught up with the one ahead of it.
            boolean merged = false;
            if (previous != null && previous.items.size() > 0) {
                Ball last = (Ball) previous.items.get(previous.items.size() - 1);
                int lastPosition = last.getPathPosition();
                // This group's rear ball is within one spacing of the front ball behind it, so
                // position snaps to exactly one spacing ahead; a speed difference over 64 also
                // plays the chime.
                if (track.position - lastPosition <= 2048) {
                    track.position = lastPosition + 2048;
                    int speedDiff = previous.speed - track.speed;
                    if (speedDiff > 64 || speedDiff < -64) {
                        SoundManager.playSound(SoundManager.sndChime);
                    }

                    merged = true;
                    // Marking the ball at the join lets removeMatches check the run that forms
                    // across it.
                    last.setMatchPending(true);
                }
            }

            // Lays the balls out from the rear, each 2048 after the one before, and adds room
            // around any ball that is receiving an incoming one.
            int pos = track.position;
            for (int i = 0; i < track.items.size(); i++) {
                Ball ball = (Ball) track.items.get(i);
                ball.setPathPosition(pos);
                Ball target = ball.getTarget();
                if (target != null) {
                    // Spin 0 inserts on the rear side: for item 0 the aim point is one spacing
                    // behind the ball, otherwise it is the ball's own position.
                    if (target.getSpin() == 0) {
                        track.path.getPoint(i == 0 ? pos - 2048 : pos, track.tmp);
                        // The incoming ball closes 12 units per update and is placed at the
                        // remaining distance from the aim point, along the line toward it.
                        double distance = target.getDistance() - 12.0;
                        if (!(distance < 1.0)) {
                            double dx = track.tmp[0] - target.getX();
                            double dy = track.tmp[1] - target.getY();
                            double length = Math.sqrt(dx * dx + dy * dy);
                            target.setX((float) (track.tmp[0] - dx * distance / length + 0.5));
                            target.setY((float) (track.tmp[1] - dy * distance / length + 0.5));
                            // Looks up to six more steps, never past 32, for the first offset
                            // whose path point is more than 24 units from the incoming ball (576 =
                            // 24 squared). For items after the first, that offset pushes this ball
                            // and all later ones forward to open the slot.
                            int gap = target.getGap();
                            float x = target.getX();
                            float y = target.getY();
                            int base = i == 0 ? pos - 2048 : pos;
                            int limit = Math.min(32, gap + 6);
                            for (; gap <= limit; gap++) {
                                track.path.getPoint((gap << 6) + base, track.tmp);
                                double ddx = track.tmp[0] - x;
                                double ddy = track.tmp[1] - y;
                                if (ddx * ddx + ddy * ddy > 576.0) {
                                    limit = gap;
                                    break;
                                }
                            }

                            target.setGap(limit);
                            if (i > 0) {
                                pos += limit << 6;
                                ball.setPathPosition(pos);
                            }

                            target.setDistance(distance);
                        } else {
                            ball.setTarget(null);
                            if (i == 0 && !merged) {
                                pos -= 2048;
                                track.position = pos;
                            }

                            target.setPathPosition(pos);
                            track.items.add(i, target);
                            target.setMatchPending(true);
                        }
                    } else {
                        // Other spins insert on the front side, aiming one spacing ahead. The gap
                        // grows by 8 per update up to 32, and continue skips the usual 2048 step,
                        // so a gap of 8 puts the next ball 2048 + 512 past this one.
                        pos += 2048;
                        track.path.getPoint(pos, track.tmp);
                        double distance = target.getDistance() - 12.0;
                        if (!(distance < 1.0)) {
                            double dx = track.tmp[0] - target.getX();
                            double dy = track.tmp[1] - target.getY();
                            double length = Math.sqrt(dx * dx + dy * dy);
                            target.setX((float) (track.tmp[0] - dx * distance / length + 0.5));
                            target.setY((float) (track.tmp[1] - dy * distance / length + 0.5));
                            int gap = target.getGap() + 8;
                            if (gap > 32) {
                                gap = 32;
                            }

                            target.setGap(gap);
                            target.setDistance(distance);
                            pos = (gap << 6) + pos;
                            continue;
                        }

                        // On arrival the incoming ball sits one spacing ahead at index i+1. i is
                        // advanced past it, so the loop's last step places the following ball a
                        // further 2048 on.
                        ball.setTarget(null);
                        target.setPathPosition(pos);
                        i++;
                        track.items.add(i, target);
                        target.setMatchPending(true);
                    }
                }

                pos += 2048;
            }

            int step;
            // At a speed of 70 or more in size, the animation step is speed/64 truncated and
            // capped at 4, with the speed's sign, so 200 gives 3 and -300 gives -4. Slower groups
            // step 1 on even frames only.
            if (track.speed != 0) {
                if (track.speed >= 70 || track.speed <= -70) {
                    step = (track.speed > 0 ? track.speed : -track.speed) / 64;
                    if (step > 4) {
                        step = 4;
                    }

                    if (track.speed <= 0) {
                        step = -step;
                    }
                } else if (track.frames % 2 == 0) {
                    step = track.speed > 0 ? 1 : -1;
                } else {
                    step = 0;
                }
            } else {
                step = 0;
            }

            for (int i = 0; i < track.items.size(); i++) {
                Ball ball = (Ball) track.items.get(i);
                int ballPosition = ball.getPathPosition();
                track.path.getPoint(ballPosition < 0 ? 0 : ballPosition, track.tmp);
                // cell is the position in whole path units. Within 4 units of the end, the shrink
                // value is how far into those units the ball is (length 600 and cell 599 give 3).
                // At or before the start, it is the distance before the start.
                int cell = ballPosition >> 6;
                if (cell > track.path.getLength() - 4.0) {
                    ball.setShrink((int) (cell - track.path.getLength() + 4.0));
                } else if (cell <= 0) {
                    ball.setShrink(-cell);
                } else {
                    ball.reset();
                }

                ball.setPose(track.tmp[0], track.tmp[1], track.tmp[2]);
                ball.advanceFrame(step);
            }

            // Large accelerations are limited to 48 once the group's speed is below 128 in size.
            if (track.acceleration > 48 && Math.abs(track.speed) < 128) {
                track.acceleration = 48;
            }

            // Steps speed toward targetSpeed without overshooting: at acceleration 80, moving from
            // 0 toward -1792 gives -80, -160 and so on.
            if (track.speed < track.targetSpeed) {
                track.speed += track.acceleration;
                if (track.speed > track.targetSpeed) {
                    track.speed = track.targetSpeed;
                }
            } else if (track.speed > track.targetSpeed) {
                track.speed -= track.acceleration;
                if (track.speed < track.targetSpeed) {
                    track.speed = track.targetSpeed;
                }
            }

            // The group behind absorbs this group's balls and its link. It takes this group's
            // speed directly up to 128 in size and 80 percent above that, so -1000 becomes -800.
            // It then settles toward 0 with acceleration 112, or 144 when its position is before
            // the path start.
            if (merged) {
                previous.items.addAll(track.items);
                if (track.speed != 0) {
                    if (Math.abs(track.speed) <= 128) {
                        previous.speed = track.speed;
                    } else {
                        previous.speed = track.speed * 8 / 10;
                    }
                }

                previous.targetSpeed = 0;
                previous.acceleration = 112;
                previous.next = track.next;
                if (previous.position < 0) {
                    previous.acceleration += 32;
                }
            } else {
                // Only groups that survive become previous, so several groups can join the same
                // one in a single pass.
                previous = track;
            }

            if (track.next == null) {
                break;
            }

            track = track.next;
        }
    }

    /**
     * Clears each pending flag it meets. The first run of three or more found through a pending
     * ball is removed, and when stop stays set the method returns, leaving flags further on for a
     * later call.
     */
    public final void removeMatches(List effects, ScoreBoard scoreBoard) {
        for (int i = 0; i < this.items.size(); i++) {
            Ball ball = (Ball) this.items.get(i);
            if (ball.isMatchPending()) {
                ball.setMatchPending(false);

                int end;
                for (end = i + 1; end < this.items.size() && ((Ball) this.items.get(end)).getType() == ball.getType(); end++) {
                }

                int start;
                for (start = i - 1; start >= 0 && ((Ball) this.items.get(start)).getType() == ball.getType(); start--) {
                }

                // end and start are the first indices outside the run on each side, so same-type
                // balls at 4, 5 and 6 give start 3, end 7 and count 3.
                int count = end - start - 1;
                if (count > 2) {
                    scoreBoard.addHit(ball.getType(), count, (int) ball.getX(), (int) ball.getY() - 32);
                    if (end < this.items.size()) {
                        // The balls behind the removed run continue as a separate track.
                        Track split = new Track(this.assets, this.path, ((Ball) this.items.get(end)).getPathPosition());

                        for (int j = end; j < this.items.size(); j++) {
                            split.items.add(this.items.get(j));
                        }

                        split.next = this.next;
                        this.next = split;
                        // A group moving backward gives the split half its speed plus 16, so -200
                        // becomes -84; otherwise the split moves 80 faster, so a stopped group's
                        // split starts at 80.
                        if (this.speed < 0) {
                            split.speed = this.speed / 2 + 16;
                        } else {
                            split.speed = this.speed + 64 + 16;
                        }

                        split.targetSpeed = 0;
                        split.acceleration = this.acceleration;
                        if (this.acceleration > 64) {
                            split.acceleration /= 2;
                        }
                    }

                    boolean stop = true;
                    // When the run starts at the rear, position moves to the first ball beyond it,
                    // and i and stop are set so the method does not return. Speed gains 64 if any
                    // balls lie outside the run. Otherwise, a group slower than 64 in size is
                    // pushed back by 128.
                    if (start < 0) {
                        if (end < this.items.size()) {
                            this.position = ((Ball) this.items.get(end)).getPathPosition();
                            i = end - 1;
                            stop = false;
                        }

                        if (this.items.size() - count > 0) {
                            this.speed += 64;
                        }
                    } else if (Math.abs(this.speed) < 64) {
                        this.speed -= 128;
                    }

                    // Removes every item from the front down to just after start. The balls beyond
                    // the run are already in the split, and only the run itself gets a
                    // StripAnimation. startOffset ends as the rearmost removed ball's position.
                    for (int j = this.items.size() - 1; j > start; j--) {
                        Ball removed = (Ball) this.items.get(j);
                        if (j < end) {
                            effects.add(new StripAnimation(this.assets, (int) removed.getX(), (int) removed.getY(), removed.getType()));
                        }

                        this.items.remove(j);
                        this.path.startOffset = removed.getPathPosition();
                    }

                    if (stop) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Checks the balls from the rear forward, skipping hidden ones and those at or before the path
     * start. It attaches the shot as a pending insertion to the first ball within 32 units: a
     * 32-unit box test runs first, then the squared distance is compared against 1024.
     */
    public final boolean hitBall(Shot shot) {
        int x = shot.getX();
        int y = shot.getY();
        for (int i = 0; i < this.items.size(); i++) {
            Ball ball = (Ball) this.items.get(i);
            if (ball.isVisible() && ball.getPathPosition() > 0) {
                float dx = ball.getX() - x;
                float dy = ball.getY() - y;
                if (-32.0F <= dx && dx <= 32.0F && -32.0F <= dy && dy <= 32.0F) {
                    float distanceSq = dx * dx + dy * dy;
                    if (distanceSq <= 1024.0F) {
                        Ball inserted = new Ball(this.assets, shot.getColor());
                        inserted.setPosition(x, y);
                        this.path.getPoint(ball.getPathPosition() - 2048, this.tmp);
                        double backX = this.tmp[0] - x;
                        double backY = this.tmp[1] - y;
                        this.path.getPoint(ball.getPathPosition() + 2048, this.tmp);
                        double frontX = this.tmp[0] - x;
                        double frontY = this.tmp[1] - y;
                        double backDistanceSq = backX * backX + backY * backY;
                        double frontDistanceSq = frontY * frontY + frontX * frontX;
                        // The shot joins the side of the hit ball it is nearer to, judged by the
                        // path points one spacing behind and ahead. On the rear side it goes onto
                        // the previous ball as a front insertion, or onto item 0 as a rear
                        // insertion. The distance set is the distance it still has to travel.
                        if (backDistanceSq < frontDistanceSq) {
                            if (i == 0) {
                                inserted.setSpin(0);
                                inserted.setDistance(Math.sqrt(backDistanceSq));
                            } else {
                                i--;
                                ball = (Ball) this.items.get(i);
                                inserted.setSpin(1);
                                inserted.setDistance(Math.sqrt(distanceSq));
                            }
                        } else {
                            inserted.setSpin(1);
                            inserted.setDistance(Math.sqrt(frontDistanceSq));
                        }

                        ball.setTarget(inserted);
                        this.spare = 0;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public final int getSpeed() {
        return this.speed;
    }

    public final int getItemColor(int index) {
        return ((Ball) this.items.get(index)).getType();
    }

    /**
     * Follows next to the last nonempty group and returns its front ball's path position, or 0
     * when every group is empty.
     */
    public final int getEndPosition() {
        Track track = this;
        int end = 0;

        do {
            if (track.items.size() > 0) {
                end = ((Ball) track.items.get(track.items.size() - 1)).getPathPosition();
            }

            track = track.next;
        } while (track != null);

        return end;
    }

    /**
     * Returns the live list, so callers' changes affect this group.
     */
    public final List getItems() {
        return this.items;
    }

    /**
     * count tallies balls of the first ball's type anywhere in the group, not only in a row. Once
     * it passes 5, each further match lets the random draw return a random type instead. An empty
     * group also gets a random type.
     */
    public final int getDominantColor() {
        int count = 1;
        int color;
        if (this.items.size() > 0) {
            color = ((Ball) this.items.get(0)).getType();
            for (int i = 1; i < this.items.size(); i++) {
                if (((Ball) this.items.get(i)).getType() == color) {
                    count++;
                    if (count > 5 && Utils.randomIndex(2) == 0) {
                        return Utils.randomIndex(5);
                    }
                }
            }
            return color;
        }

        color = Utils.randomIndex(5);
        return color;
    }
}
