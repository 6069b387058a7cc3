package com.brirenix.pool.ball;

import android.util.Log;

import com.privalor.basket.Node;
import com.privalor.basket.SizedGroup;
import com.privalor.basket.resource.Texture;
import com.privalor.basket.sound.SoundManager;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Quaternion;
import com.privalor.basket.particle.StaticImageParticle;
import com.brirenix.pool.scene.GameScene;

/**
 * A helper to simulate a shot.
 * 
 */
public final class ShotSimulator extends ScissorNode {
    //@formatter:off
    /** The current state of the shot. */
    public GameState shotState = null;

    /** The cushions of the table. */
    private BallScale[] cushions;
    /** The pockets of the table. */
    private BallRenderState[] pins;
    /** The automatic aiming plan while aiming. */
    private BallMotion aimer;
    /**
     * The state of the game while aiming. There are four states: 0 for
     * indicator, 1 for rotating, 2 for pulling and 3 for placing the cue ball.
     */
    private int aimState;
    /**
     * Tracks whether the user is currently involved in the process of aiming
     * for the next pool shot.
     */
    public boolean aiming = false;
    /** The angle of the cue stick. */
    public float cueAngle;
    /** How far back to pull the cue stick. */
    public float pullBack;
    /** Delay timer of the current aiming state in milliseconds. */
    private long stateTimer;
    /** All balls which are currently represented in the state of the game. */
    public BallSprite[] balls;
    /** The shadows of the balls. */
    public StaticImageParticle shadowParticles;
    /** Particles drawn over the balls. */
    public StaticImageParticle spinParticles;
    /** The texture handed to the pockets. */
    private Texture pinTexture = null;
    /**
     * The simulation rules on how the balls move and bounce on the pool table.
     */
    private BallDrawer rules = null;
    //@formatter:on

    /** Whether the hint markers are currently shown. */
    private boolean hintActive = false;
    /** Particles marking the hinted balls. */
    private StaticImageParticle slideParticles;

    /** Node added below the balls. */
    private Node stepListener = new BallRenderStateOn(this);
    /** Node added above the balls. */
    private Node renderListener = new BallRenderStateOff(this);

    /**
     * Constructs a new shot simulator.
     * 
     * @param group The owning group.
     */
    public ShotSimulator(final SizedGroup group) {
        super(group);
    }

    /** Re-usable quaternion for scratch work. */
    private static Quaternion scratchQuat = new Quaternion();
    /**
     * Type of the next event: 0 ball, 1 cushion, 2 entering a pocket, 3 inside
     * a pocket.
     */
    private static int eventType;
    /** The first potential collision participant. */
    private static int eventA;
    /** The second potential collision participant. */
    private static int eventB;
    /** Contact point of the chosen cushion event. */
    private static float cushionX;
    private static float cushionY;

    /** Contact point of the last cushion calculation. */
    private static float contactX;
    private static float contactY;

    /**
     * Times to the next events per event type, with the cushion contact points
     * in layers 4 and 5.
     */
    private static float[][][] timeMatrix = new float[6][30][30];

    /**
     * Calculates the next absolute time for a ball to meet a particular circle.
     * 
     * @param x Ball X relative to circle.
     * @param y Ball Y reltive to circle.
     * @param vx Ball X velocity.
     * @param vy Ball Y velocity.
     * @param r Radius to meet.
     * @return Time to hit, or 3600 seconds for a miss.
     */
    private static float timeToCircle(final float x, final float y, final float vx, final float vy, final float r) {
        // Solves |p - v*t| = r for the earliest t, where p is the position relative to the circle
        // center; a is |v|^2, b is -2 p.v and c is |p|^2 - r^2.
        final float a = vx * vx + vy * vy;
        final float b = -2 * (x * vx + y * vy);
        final float c = x * x + y * y - r * r;
        final float never = 3600f;
        final float threshold = 0.001f;
        // A speed below about 0.03 units per second counts as standing still, so a resting ball
        // never produces an event.
        if (a < threshold) {
            return never;
        } else if (c <= threshold && b > 0) {
            return 0;
        } else {
            final float det = b * b - 4 * a * c;
            // A negative or near-zero discriminant means the path misses or only grazes the
            // circle, and a graze is treated as a miss.
            if (det <= threshold) {
                return never;
            } else {
                // The smaller root is the entry time. For p = (100, 0), v = (-10, 0), r = 50: a =
                // 100, b = 2000, c = 7500, det = 1000000, so t = (2000 - 1000) / 200 = 5.
                float t = (b - MathUtil.sqrt(det)) / (2 * a);
                // A root at or before now is an exit or an event already in the past, so it is
                // reported as a miss rather than a repeat.
                if (t <= threshold) {
                    return never;
                }
                return t;
            }
        }
    }

    private static float timeToSegment(
        final float x, final float y, final float nx, final float ny, final float vx, final float vy, final float len) {
        // Cross product of the segment direction and the velocity; near zero means travel parallel
        // to the segment.
        final float cross = ny * vx - nx * vy;
        final float t = (x * ny - y * nx) / cross;
        if (Math.abs(cross) < 0.001) {
            return 0;
        } else if (t > 0) {
            // Offset along the path from the segment start at time t, projected onto the segment
            // direction so it can be compared against the length.
            final float px = t * vx - x;
            final float py = t * vy - y;
            final float dot = px * nx + py * ny;
            // A crossing outside the segment's span returns 0, which callers discard through their
            // "time >= 1" checks.
            if (dot < 0 || dot > len) {
                return 0;
            } else {
                return t;
            }
        } else {
            return t;
        }
    }

    /**
     * Calculates the next absolute time for a ball to meet a particular segment
     * cushion.
     * 
     * @param ball The ball to check.
     * @param ballScale The cushion scale.
     * @return The next time for the ball to hit or 3600 seconds for a miss.
     */
    private static float timeToCushion(final BallSprite ball, final BallScale ballScale) {
        // First deal with collisions with each end point.
        final float x1 = ballScale.getX1();
        final float y1 = ballScale.getY1();
        final float x2 = ballScale.getX2();
        final float y2 = ballScale.getY2();
        // A cushion counts as a segment plus two round end caps; each cap is a circle of the
        // ball's radius around an end point, so a ball meeting a corner is caught even when it
        // misses the flat side.
        float t = timeToCircle(ball.offsetX - x1, ball.offsetY - y1, ball.velocityX, ball.velocityY, ball.radius);
        float tt = ShotSimulator.timeToCircle(ball.offsetX - x2, ball.offsetY - y2, ball.velocityX, ball.velocityY, ball.radius);
        // contactX/contactY always hold the contact point of whichever candidate gives the
        // smallest time, so callers must read them right after this call.
        contactX = x1;
        contactY = y1;
        if (tt < t) {
            t = tt;
            contactX = x2;
            contactY = y2;
        }
        // nx/ny is the unit direction along the cushion. A zero-length cushion would divide by
        // zero here.
        float len = MathUtil.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
        float nx = (x2 - x1) / len;
        float ny = (y2 - y1) / len;
        // (px, py) is the perpendicular of length radius that points along the velocity; it is
        // flipped so it marks the point on the ball that leads into the cushion line.
        float px = ball.radius * ny;
        float py = -ball.radius * nx;
        if (px * ball.velocityX + py * ball.velocityY < 0) {
            px = -px;
            py = -py;
        }

        // Center ball around point of impact relative to ball.
        float ox = px + ball.offsetX;
        float oy = py + ball.offsetY;

        // Calculate time to meet crease parallel to cushion edge.
        final float sx = x1 - ox;
        final float sy = y1 - oy;
        final float cross = ny * ball.velocityX - nx * ball.velocityY;
        // Motion parallel to the cushion can never meet its flat side, so it falls back to the end
        // caps.
        if (!(Math.abs(cross) < 0.001)) {
            tt = (sx * ny - sy * nx) / cross;
            if (tt > 0) {
                final float dot = ny * (-sy + tt * ball.velocityY) + (-sx + ball.velocityX * tt) * nx;
                // The touching point has to fall between the end points (0..len along the
                // cushion); otherwise only the end caps can be hit.
                if (!(0 <= dot) || !(dot <= len)) {
                    tt = 3600;
                }
            } else {
                tt = 3600;
            }
        } else {
            tt = 3600;
        }
        // On a flat hit the contact point is the leading rim point at time t. The collision code
        // later takes the normal from this point to the ball center.
        if (tt < t) {
            t = tt;
            contactX = ball.velocityX * t + ox;
            contactY = ball.velocityY * t + oy;
        }
        return t;
    }

    /**
     * Calculates the next absolute time for a ball to meet a pocket.
     * 
     * @param ball The ball to check.
     * @param pin The pocket.
     * @return The next time for the ball to reach the pocket or 3600 for a
     *         miss.
     */
    private static float timeToPin(final BallSprite ball, final BallRenderState pin) {
        float px = ball.offsetX - pin.getPosX();
        float py = ball.offsetY - pin.getPosY();
        float vx = ball.velocityX;
        float vy = ball.velocityY;
        float r = 0.5f * pin.getWidth();
        // A ball already falling into this pocket is tracked against a circle 2% of the pocket's
        // radius, which marks the moment it reaches the bottom.
        if (pin == ball.renderState) {
            // 0.0004 is 0.02 squared, so this is the same 2% radius tested as a squared distance,
            // with no square root.
            if (px * px + py * py <= r * r * 0.0004f) {
                // Already in the hole.
                return 0;
            } else {
                return timeToCircle(px, py, vx, vy, r * 0.02f);
            }
        } else {
            return timeToCircle(px, py, vx, vy, r);
        }
    }

    /**
     * Calculates the next absolute time for a ball to meet another ball within
     * the table.
     * 
     * @param a The first ball.
     * @param b The second ball.
     * @return The next time for the two balls to meet or 3600 if they never
     *         meet.
     */
    private static float timeToBall(final BallSprite a, final BallSprite b) {
        // Working in the frame of ball b turns two moving circles into one point against a circle
        // of the summed radii, using the relative position and velocity.
        return ShotSimulator.timeToCircle(a.offsetX - b.offsetX, a.offsetY - b.offsetY, a.velocityX - b.velocityX, a.velocityY
            - b.velocityY, a.radius + b.radius);
    }

    /**
     * Refresh times to collision for specific ball matching state and rules.
     * 
     * @param index The index of ball to refresh.
     * @param excludeIndex The ball to ignore, or -1.
     */
    private void refreshTimes(final int index, final int excludeIndex) {
        // An index out of range, including -1, does nothing, which lets callers pass any event
        // participant without checking it first.
        if (index >= 0 && index < this.balls.length) {
            // Calculate all possible collisions for this time index.
            for (int i = 0; i < this.balls.length; i++) {
                if (i != excludeIndex && this.balls[index].active && this.balls[i].isVisible() && this.balls[i].active) {
                    // The ball times are kept symmetric because the event search in onTick only
                    // scans the lower triangle (j < i).
                    timeMatrix[0][index][i] =
                        timeMatrix[0][i][index] = ShotSimulator.timeToBall(this.balls[index], this.balls[i]);
                } else {
                    // A ball off the table meets none, as in the full rebuild. The excluded partner
                    // gets 3600 here as well; the caller then sets their pair explicitly so the two
                    // balls that just met cannot fire again at t = 0.
                    timeMatrix[0][index][i] = 3600;
                    timeMatrix[0][i][index] = 3600;
                }
            }
            for (int i = 0; i < this.cushions.length; i++) {
                if (!this.cushions[i].isVisible()) {
                    timeMatrix[1][index][i] = 3600;
                } else {
                    timeMatrix[1][index][i] = ShotSimulator.timeToCushion(this.balls[index], this.cushions[i]);
                    // Layers 4 and 5 store the contact point next to each cushion time, because
                    // the static contactX/contactY are overwritten by the next call.
                    timeMatrix[4][index][i] = ShotSimulator.contactX;
                    timeMatrix[5][index][i] = ShotSimulator.contactY;
                }
            }
            if (this.balls[index].renderState != null) {
                // A falling ball only tracks its own pocket, kept in column 0 of layer 3, and
                // drops out of the entry test for every other pocket.
                timeMatrix[3][index][0] =
                    ShotSimulator.timeToPin(this.balls[index], this.balls[index].renderState);
            } else {
                for (int i = 0; i < this.pins.length; i++) {
                    if (!this.pins[i].isVisible()) {
                        timeMatrix[2][index][i] = 3600;
                    } else {
                        timeMatrix[2][index][i] = ShotSimulator.timeToPin(this.balls[index], this.pins[i]);
                    }
                }
            }
        }
    }

    /**
     * Calculates the distance along a direction until a circle is met.
     * 
     * @param x Direction X.
     * @param y Direction Y.
     * @param vx Circle center X relative to the start point.
     * @param vy Circle center Y relative to the start point.
     * @param r The radius.
     * @return Distance to the circle, or 0 if it is behind or missed.
     */
    private static float timeToCircleExit(final float x, final float y, final float vx, final float vy, final float r) {
        // Ray against circle: (x, y) is a unit direction and (vx, vy) the circle center relative
        // to the start. A center behind the start gives 0, which callers ignore through their
        // "time >= 1" checks.
        if (vx * x + vy * y < 0) {
            return 0;
        } else {
            // We need to exit at a positive time.
            final float bb = (vx * x + vy * y) * 2;
            final float cc = x * x + y * y;
            // With a unit direction cc is 1, so this is the usual quadratic in the distance d
            // along the ray: d^2 - bb*d + (|c|^2 - r^2) = 0, written with every term multiplied by
            // 4.
            float delt = bb * bb - (vx * vx + vy * vy - r * r) * (4 * cc);
            if (delt < 0) {
                return 0;
            }
            // The smaller root is the near side of the circle, meaning where the cue ball would
            // first touch it.
            return (bb - MathUtil.sqrt(delt)) / (2 * cc);
        }
    }

    /**
     * Calculates the shortest distance to the next cushion or ball collision.
     * 
     * @param angle The angle to check for.
     * @return Distance to collision.
     */
    public final float timeToNextHit(final float angle) {
        float t;
        // Set a little above the table's diagonal (about 3200 units for 2810 by 1530), so any real
        // hit is shorter and this value means nothing was found.
        final float noHit = 4340;
        final BallSprite a = balls[0];
        final float vx = MathUtil.cos(angle);
        final float vy = MathUtil.sin(angle);

        // Examine cushions.
        t = noHit;
        cushionLoop:
        for (int i = 0; i < cushions.length; i++) {
            if (!cushions[i].isVisible()) {
                continue cushionLoop;
            }
            // Check end point.
            final float x1 = cushions[i].getX1();
            final float y1 = cushions[i].getY1();
            final float x2 = cushions[i].getX2();
            final float y2 = cushions[i].getY2();
            float tt = noHit;
            // End caps are tested first; a distance below 1 is treated as no hit, so a ball
            // resting against a corner does not block the aim line.
            float time = timeToCircleExit(vx, vy, x1 - a.offsetX, y1 - a.offsetY, a.radius);
            if (time >= 1) {
                tt = Math.min(noHit, time);
            }
            time = timeToCircleExit(vx, vy, x2 - a.offsetX, y2 - a.offsetY, a.radius);
            if (time >= 1) {
                tt = Math.min(tt, time);
            }

            // Examine cushion itself.
            final float len = MathUtil.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
            // Below unit length the direction cannot be normalised reliably. `time` still holds
            // the second end point's result, so only that cap is used.
            if (len < 1) {
                // A very short cushion only counts with its second end point.
                if (time < t && time >= 1) {
                    t = time;
                }
                continue cushionLoop;
            }
            final float nx = (x2 - x1) / len;
            final float ny = (y2 - y1) / len;
            // The two offset starts (ox, oy) and (oo, pp) are the cue ball's rim points on either
            // side of the cushion line; whichever hits first determines the distance.
            final float px = a.radius * ny;
            final float py = -a.radius * nx;
            final float ox = a.offsetX - px;
            final float oy = a.offsetY - py;
            final float oo = a.offsetX + px;
            final float pp = a.offsetY + py;
            // Both segment checks measure from x1, so each test starts from the same cushion end
            // and only the rim point changes.
            time = timeToSegment(x1 - ox, y1 - oy, nx, ny, vx, vy, len);
            if (time >= 1) {
                tt = Math.min(tt, time);
            }
            time = timeToSegment(x1 - oo, y1 - pp, nx, ny, vx, vy, len);
            if (time >= 1) {
                tt = Math.min(tt, time);
            }

            // We have to hit the crease working around this cushion.
            if (tt < t && tt >= 1) {
                t = tt;
            }
        }

        // Examine other balls.
        ballLoop:
        for (int i = 0; i < balls.length; i++) {
            if (i == 0 || !balls[i].active) {
                continue ballLoop;
            }
            // Examine this ball.
            final BallSprite b = balls[i];
            // Ball contact is a circle of the summed radii around the other ball's center;
            // inactive balls and the cue ball itself are skipped.
            final float tt =
                timeToCircleExit(vx, vy, b.offsetX - a.offsetX, b.offsetY - a.offsetY, b.radius + a.radius);
            if (tt < t && tt >= 1) {
                t = tt;
            }
        }
        return t;
    }

    /**
     * Strikes the cue ball.
     * 
     * @param power The strength of the shot.
     * @param spin The amount of side spin. Values can be positive or negative.
     * @param direction The factor of the rolling spin.
     * @param angle The angle of the shot.
     */
    public final void strike(float power, float spin, float direction, float angle) {
        // Apply normal set velocity.
        Log.d("Pool", "Clicking with strength:" + power + ", angle=" + angle);
        // A strike is applied only in state 1 and ignored in every other state.
        if (shotState.phase == 1) {
            final BallSprite cueBall = balls[0];
            float vx = MathUtil.cos(angle);
            float vy = MathUtil.sin(angle);
            // velocityX/velocityY hold the linear velocity; power is in table units per second along
            // the angle.
            cueBall.velocityX = power * vx;
            cueBall.velocityY = power * vy;

            // Apply spin.
            cueBall.rollX = power * direction * vx;
            cueBall.rollY = power * direction * vy;
            // sideSpin is side spin as an angular rate. Dividing by the ball radius 47.15 turns a
            // surface speed into radians per second; the sign is flipped so positive spin turns
            // one fixed way.
            cueBall.sideSpin = -(power * spin) / (47.15f);
            rules.resetTable(shotState);
            SoundManager.playSoundAtVolume(3, Math.min(1, power * 0.001f));
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void onTick(final long time) {
        if (isEnabled() && shotState != null) {
            switch (shotState.phase) {
                case 2: {
                    // The length of this frame in seconds.
                    final float frameTime = 0.001f * time;
                    eventType = -1;
                    // Whether all event times have to be calculated anew.
                    boolean recomputeAll = true;
                    float t = 0;
                    // Time left to simulate in this frame.
                    float dt = frameTime;
                    // Event-driven stepping: each pass jumps to the earliest collision inside the
                    // frame and resolves it, until no event falls within the time left (dt).
                    while (true) {

                        // (A.) Discover the times of all events which may
                        // have changed in the last iteration.
                        if (recomputeAll) {
                            for (int i = 0; i < balls.length; i++) {
                                if (balls[i].isVisible() && balls[i].active) {
                                    // Only the lower triangle is computed, and the same value is
                                    // mirrored into [j][i].
                                    for (int j = 0; j < i; j++) {
                                        if (balls[j].isVisible() && balls[j].active) {
                                            timeMatrix[0][i][j] =
                                                timeMatrix[0][j][i] = ShotSimulator.timeToBall(balls[i], balls[j]);
                                        } else {
                                            timeMatrix[0][i][j] = timeMatrix[0][j][i] = 3600;
                                        }
                                    }
                                    for (int j = 0; j < cushions.length; j++) {
                                        if (!cushions[j].isVisible()) {
                                            timeMatrix[1][i][j] = 3600;
                                        } else {
                                            timeMatrix[1][i][j] = ShotSimulator.timeToCushion(balls[i], cushions[j]);
                                            timeMatrix[4][i][j] = ShotSimulator.contactX;
                                            timeMatrix[5][i][j] = ShotSimulator.contactY;
                                        }
                                    }
                                    if (balls[i].renderState != null) {
                                        timeMatrix[3][i][0] =
                                            ShotSimulator.timeToPin(balls[i], balls[i].renderState);
                                    } else {
                                        for (int j = 0; j < pins.length; j++) {
                                            if (!pins[j].isVisible()) {
                                                timeMatrix[2][i][j] = 3600;
                                            } else {
                                                timeMatrix[2][i][j] = ShotSimulator.timeToPin(balls[i], pins[j]);
                                            }
                                        }
                                    }
                                } else {
                                    // Balls off the table take part in no event.
                                    for (int j = 0; j < i; j++) {
                                        timeMatrix[0][i][j] = timeMatrix[0][j][i] = 3600;
                                    }
                                    for (int j = 0; j < cushions.length; j++) {
                                        timeMatrix[1][i][j] = 3600;
                                    }
                                    for (int j = 0; j < pins.length; j++) {
                                        timeMatrix[2][i][j] = 3600;
                                    }
                                    timeMatrix[3][i][0] = 3600;
                                }
                            }
                        } else {

                            // Age all times by the time just simulated, then
                            // refresh the balls touched by the last event.
                            for (int i = 0; i < balls.length; i++) {
                                for (int j = 0; j < i; j++) {
                                    timeMatrix[0][i][j] -= t;
                                }
                                for (int j = 0; j < cushions.length; j++) {
                                    timeMatrix[1][i][j] -= t;
                                }
                                if (balls[i].renderState != null) {
                                    timeMatrix[3][i][0] -= t;
                                } else {
                                    for (int j = 0; j < pins.length; j++) {
                                        timeMatrix[2][i][j] -= t;
                                    }
                                }
                            }
                            // A ball-to-ball event changes both velocities, so both balls are
                            // refreshed and their pair is blocked until a later full rebuild. This
                            // stops the same contact from firing again at time zero.
                            if (eventType == 0) {
                                refreshTimes(eventA, eventB);
                                refreshTimes(eventB, eventA);
                                timeMatrix[0][eventA][eventB] = timeMatrix[0][eventB][eventA] = 3600;
                            } else {
                                refreshTimes(eventA, -1);
                                // Blocks the event that just fired (cushion, pocket entry or
                                // pocket bottom) in its own layer for the rest of this frame.
                                timeMatrix[eventType][eventA][eventB] = 3600;
                            }
                        }

                        // (B.) Decide which event comes first.
                        t = 3600;
                        for (int i = 0; i < balls.length; i++) {
                            for (int j = 0; j < i; j++) {
                                if (timeMatrix[0][i][j] < t) {
                                    t = timeMatrix[0][i][j];
                                    eventType = 0;
                                    eventA = i;
                                    eventB = j;
                                }
                            }
                            for (int j = 0; j < cushions.length; j++) {
                                if (timeMatrix[1][i][j] < t) {
                                    t = timeMatrix[1][i][j];
                                    eventType = 1;
                                    eventA = i;
                                    eventB = j;
                                    // The contact point is copied now because the matrix entries
                                    // are overwritten on later refreshes.
                                    cushionX = timeMatrix[4][i][j];
                                    cushionY = timeMatrix[5][i][j];
                                }
                            }
                            if (balls[i].renderState != null) {
                                if (timeMatrix[3][i][0] < t) {
                                    t = timeMatrix[3][i][0];
                                    eventType = 3;
                                    eventA = i;
                                    eventB = 0;
                                }
                            } else {
                                for (int j = 0; j < pins.length; j++) {
                                    if (timeMatrix[2][i][j] < t) {
                                        t = timeMatrix[2][i][j];
                                        eventType = 2;
                                        eventA = i;
                                        eventB = j;
                                    }
                                }
                            }
                        }

                        // (C.) If no event happens within the frame, move all
                        // balls to the end of it and apply friction.
                        if (t >= dt) {
                            advance(dt);
                            // Whether any ball is still moving or falling.
                            boolean moving = false;
                            for (int i = 0; i < balls.length; i++) {
                                if (balls[i].isVisible() && balls[i].active) {
                                    // A ball falling into a pocket keeps the shot running even
                                    // once it has slowed down.
                                    if (balls[i].renderState != null) {
                                        moving = true;
                                    }
                                    float m = MathUtil.sqrt(balls[i].rollX * balls[i].rollX + balls[i].rollY
                                        * balls[i].rollY);
                                    if (m > 1) {
                                        // Rolling turns the drawn ball about the axis
                                        // perpendicular to the rolling direction; below 1 unit per
                                        // second the update is skipped.
                                        scratchQuat.setAxisAngle(m * frameTime, balls[i].rollY, -balls[i].rollX, 0);
                                        scratchQuat.multiply(balls[i].rotation);
                                        balls[i].rotation.copyFrom(scratchQuat);
                                    }

                                    // Rotate ball according to spin
                                    scratchQuat.setAxisAngle(balls[i].sideSpin * frameTime, 0, 0, 1);
                                    scratchQuat.multiply(balls[i].rotation);
                                    balls[i].rotation.copyFrom(scratchQuat);

                                    // Wrap position around the board
                                    if (balls[i].offsetX < -1405) {
                                        balls[i].offsetX += 2810;
                                    }
                                    if (balls[i].offsetY < -765) {
                                        balls[i].offsetY += 1530;
                                    }
                                    if (balls[i].offsetX > 1405) {
                                        balls[i].offsetX -= 2810;
                                    }
                                    if (balls[i].offsetY > 765) {
                                        balls[i].offsetY -= 1530;
                                    }

                                    // Slow down the sliding of the ball.
                                    m =
                                        MathUtil.sqrt((balls[i].velocityX + balls[i].rollX)
                                            * (balls[i].velocityX + balls[i].rollX)
                                            + (balls[i].velocityY + balls[i].rollY)
                                            * (balls[i].velocityY + balls[i].rollY));
                                    float factor = 1500;
                                    // Sliding friction is 1500 units per second squared. If the
                                    // slip is larger than one frame's worth (the step below
                                    // changes the velocity by 1 and the spin by 1.58 times that)
                                    // the ball keeps sliding; otherwise the spin is set equal to
                                    // the rolling velocity and the ball rolls without slipping.
                                    if (m > frameTime * factor * (1 + 1.5811388f)) {
                                        float scale = factor / m;
                                        float mx = (balls[i].velocityX + balls[i].rollX) * scale;
                                        float my = (balls[i].velocityY + balls[i].rollY) * scale;
                                        moving = true;
                                        balls[i].velocityX -= frameTime * mx;
                                        balls[i].velocityY -= frameTime * my;
                                        // The spin changes by about 1.58 (the square root of 2.5)
                                        // times the velocity change.
                                        balls[i].rollX -= mx * frameTime * 1.5811388f;
                                        balls[i].rollY -= my * frameTime * 1.5811388f;
                                    } else {
                                        // Pure rolling is when spin and velocity cancel, so their
                                        // sum is zero.
                                        balls[i].rollX = -balls[i].velocityX;
                                        balls[i].rollY = -balls[i].velocityY;
                                    }
                                    // Side spin decays at 225 radians per second squared and snaps
                                    // to zero once it would cross over.
                                    if (Math.abs(balls[i].sideSpin) > 225.00002f * frameTime) {
                                        moving = true;
                                        if (balls[i].sideSpin < 0) {
                                            balls[i].sideSpin += 225.00002f * frameTime;
                                        } else {
                                            balls[i].sideSpin -= 225.00002f * frameTime;
                                        }
                                    } else {
                                        balls[i].sideSpin = 0;
                                    }
                                    m = MathUtil.sqrt(balls[i].velocityX * balls[i].velocityX + balls[i].velocityY * balls[i].velocityY);
                                    // Rolling resistance is 100 units per second squared on
                                    // velocity. Spin is changed by the same amount so that pure
                                    // rolling stays pure.
                                    if (m > 100 * frameTime) {
                                        moving = true;
                                        float scale = 100 / m;
                                        float mx = balls[i].velocityX * scale * frameTime;
                                        float my = balls[i].velocityY * scale * frameTime;
                                        balls[i].velocityX -= mx;
                                        balls[i].velocityY -= my;
                                        balls[i].rollX += mx;
                                        balls[i].rollY += my;
                                    } else {
                                        // Once stopped, any remaining velocity is folded into the
                                        // spin so their sum is kept.
                                        balls[i].rollX += balls[i].velocityX;
                                        balls[i].rollY += balls[i].velocityY;
                                        balls[i].velocityX = 0;
                                        balls[i].velocityY = 0;
                                    }
                                    // The quaternion is renormalised every frame so the repeated
                                    // multiplications do not drift off unit length. A zero
                                    // quaternion would divide by zero here.
                                    Quaternion q = balls[i].rotation;
                                    float r = MathUtil.sqrt(q.real * q.real + q.imagX * q.imagX + q.imagY * q.imagY + q.imagZ
                                        * q.imagZ);
                                    r = 1 / r;
                                    q.real *= r;
                                    q.imagX *= r;
                                    q.imagY *= r;
                                    q.imagZ *= r;
                                } else if (balls[i].isVisible() && !balls[i].active) {
                                    moving = true;
                                }
                            }
                            // The shot ends only on a frame with no events, no falling balls and
                            // every speed below its threshold; the rules then place the balls.
                            if (!moving) {
                                Log.d("Pool", "Stopped");
                                rules.placeBalls(shotState, balls);
                            }
                            syncParticles();
                            break;
                        }

                        // Otherwise move up to the event and resolve it.
                        dt -= t;
                        // Very short steps are skipped so that events which happen together do not
                        // cause extra position updates.
                        if (t > 0.001f) {
                            advance(t);
                        }
                        BallSprite b1;
                        BallSprite b2;
                        if (eventType == 0) {
                            b1 = balls[eventA];
                            b2 = balls[eventB];
                            final float dx = b2.offsetX - b1.offsetX;
                            final float dy = b2.offsetY - b1.offsetY;
                            final float dr = MathUtil.sqrt(dx * dx + dy * dy);
                            // Equal-mass elastic collision: the relative velocity component along
                            // the line of centers passes from b1 to b2, and the tangential
                            // components are kept.
                            final float nx = dx / dr;
                            final float ny = dy / dr;
                            final float mag =
                                b1.velocityX * nx + b1.velocityY * ny - (b2.velocityX * nx + b2.velocityY * ny);
                            SoundManager.playSoundAtVolume(0, Math.min(mag * 0.001f, 1f));
                            b1.velocityX -= mag * nx;
                            b1.velocityY -= mag * ny;
                            b2.velocityX += mag * nx;
                            b2.velocityY += mag * ny;

                            // Post-processing after collision.
                            rules.collectBalls(shotState, eventA, eventB, balls);
                        } else if (eventType == 1) {
                            b1 = balls[eventA];
                            final BallScale ball2 = cushions[eventB];
                            // The normal runs from the stored contact point to the ball center, so
                            // flat edges and end caps are handled the same way.
                            final float px = b1.offsetX - cushionX;
                            final float py = b1.offsetY - cushionY;

                            // Normal from intersection point to ball.
                            final float pp = MathUtil.sqrt(px * px + py * py);
                            final float nx = px / pp;
                            final float ny = py / pp;
                            final float magNormal = b1.velocityX * nx + b1.velocityY * ny;
                            // Only a ball moving into the cushion is reflected. A ball already
                            // moving away keeps its velocity, which allows for an event fired by
                            // rounding.
                            if (magNormal < 0) {
                                SoundManager.playSoundAtVolume(1, Math.min(-0.0001f * magNormal, 1f));
                                b1.velocityX -= 2 * magNormal * nx;
                                b1.velocityY -= 2 * magNormal * ny;

                                // Rotate by friction.
                                float magSpin = 47.15f * b1.sideSpin;
                                // Side spin bends the rebound sideways, but the sideways change is
                                // capped by the cushion's spin value.
                                if (Math.abs(magSpin) >= ball2.spin) {
                                    if (magSpin > 0) {
                                        magSpin = ball2.spin;
                                    } else {
                                        magSpin = -ball2.spin;
                                    }
                                    b1.velocityX -= magSpin * ny;
                                    b1.velocityY += magSpin * nx;
                                    // The spin used up is removed from sideSpin after converting the
                                    // surface speed back to angular rate with the radius 47.15.
                                    b1.sideSpin -= magSpin * 1.5811388f / 47.15f;
                                }
                                // The cushion keeps 80% of the speed and halves side spin. The
                                // rolling spin is reset halfway toward matching the new direction.
                                b1.velocityX *= 0.8f;
                                b1.velocityY *= 0.8f;
                                b1.sideSpin /= 2;
                                b1.rollX = (b1.rollX - b1.velocityX) / 2;
                                b1.rollY = (b1.rollY - b1.velocityY) / 2;
                            }

                            // Post-processing after collision.
                            rules.clearBalls(shotState);
                        } else if (eventType == 2) {
                            // The ball starts falling into the pocket.
                            balls[eventA].renderState = pins[eventB];
                        } else if (eventType == 3) {

                            // Kill movement within the ball.
                            b1 = balls[eventA];
                            BallRenderState p1 = balls[eventA].renderState;
                            b1.offsetX = p1.getPosX();
                            b1.offsetY = p1.getPosY();
                            // Inactive balls drop out of every event, and remainingTime keeps them
                            // alive for 500 before they disappear.
                            b1.active = false;
                            b1.reset();

                            // Disable ball from table.
                            b1.remainingTime = 500;
                            SoundManager.playSoundAtVolume(2, 1);
                            if (rules.isPocketed(this.shotState, b1.index, this.balls)) {
                                ((GameScene) viewport).addPocketedBall(shotState.currentPlayer, b1);
                            }
                        }
                        recomputeAll = false;
                    }
                    break;
                }
                default:
                    break;
            }
            // The turn clock only runs while timerRunning is set; it keeps counting during the
            // simulation.
            if (shotState.cueReady) {
                // Advance the clocks of the turn.
                shotState.timer += time;
                shotState.totalElapsed += time;
                shotState.timeLeft -= time;
                // An overshoot is taken back from the elapsed totals, so they match the moment the
                // clock reached zero.
                if (shotState.timeLeft < 0) {
                    shotState.totalElapsed += shotState.timeLeft;
                    shotState.timer += shotState.timeLeft;
                    shotState.timeLeft = 0;
                    rules.shakeTable(shotState);
                }
            }
            // Hints are rebuilt only when showHints changes, not on every tick, so they stay fixed
            // while visible.
            final boolean showHints = rules.isSettled(this.shotState) && (shotState.phase == 1 || shotState.phase == 3);
            if (showHints != hintActive) {
                hintActive = showHints;
                for (int i = 0; i < balls.length; i++) {
                    boolean hint = hintActive && balls[i].active && rules.isHitting(shotState, balls, i);
                    BallSprite ball = balls[i];
                    //@formatter:off
                    if (hint == false) {
                        if (ball.mainParticle != null) {
                            slideParticles.removeParticle(ball.mainParticle.index);
                            ball.mainParticle = null;
                        }
                        if (ball.shadowParticle != null) {
                            slideParticles.removeParticle(ball.shadowParticle.index);
                            ball.shadowParticle = null;
                        }
                    } else {
                        if (ball.mainParticle == null) {
                            ball.mainParticle = slideParticles.spawnParticle();
                        }
                        if (ball.shadowParticle == null) {
                            ball.shadowParticle = slideParticles.spawnParticle();
                        }
                        // The main marker is twice the ball's diameter and the shadow marker is
                        // 2.5% larger than the ball. Both start fully transparent.
                        ball.mainParticle.width = ball.mainParticle.height = ball.radius * 2f * 2f;
                        ball.shadowParticle.width = ball.shadowParticle.height = ball.radius * 1.025f * 2f;
                        ball.mainParticle.alpha = ball.shadowParticle.alpha = 0;
                    }
                    //@formatter:on
                }
            }
        }
        super.onTick(time);
    }

    /**
     * Sets the drawer.
     * 
     * @param drawer The drawer to set.
     */
    public final void setDrawer(final BallDrawer drawer) {
        rules = drawer;
        // Switching rules drops every table object; start() has to run again to rebuild them.
        clearChildren();
        layout();
    }

    /** {@inheritDoc} */
    @Override
    public final void clearChildren() {
        balls = null;
        shotState = null;
        cushions = null;
        pins = null;
        shadowParticles = null;
        spinParticles = null;
        slideParticles = null;
        super.clearChildren();
    }

    /**
     * Simulates next time slice.
     * 
     * @param dt The length of the slice in seconds.
     */
    private void advance(final float dt) {
        for (int i = 0; i < balls.length; i++) {
            BallSprite ball = balls[i];
            if (ball.isVisible() && ball.active) {

                // Pulls the ball towards the pocket it is falling into.
                if (ball.renderState != null) {
                    BallRenderState p = ball.renderState;
                    //@formatter:off
                    final float x = p.getPosX();
                    final float y = p.getPosY();
                    float dx = x - ball.offsetX;
                    float dy = y - ball.offsetY;
                    final float distSq = dx * dx + dy * dy;
                    final float m = MathUtil.sqrt(distSq);
                    dx /= m;
                    dy /= m;
                    // The pocket pulls at a constant 1800 units per second squared toward its
                    // center. Any velocity moving away from the center is removed first.
                    float magnitude = 0.5f * dt * 3600f;
                    float dot1 = ball.velocityX * dx + ball.velocityY * dy;
                    if (dot1 < 0) {
                        ball.velocityX -= dot1 * dx;
                        ball.velocityY -= dot1 * dy;
                    }
                    // Damping is 5 per second. dt must stay under 0.2 s, otherwise the factor
                    // turns negative and reverses the velocity.
                    float damping = 1 - 5 * dt;
                    ball.velocityX *= damping;
                    ball.velocityY *= damping;
                    ball.velocityX += dx * magnitude;
                    ball.velocityY += dy * magnitude;
                    final float step = (ball.velocityX * ball.velocityX + ball.velocityY * ball.velocityY) * dt * dt;
                    // If this step would pass the center, the velocity is scaled down. The factor
                    // is distSq / (speed*dt)^2, not its square root, so the step usually ends
                    // short of the center.
                    if (step > distSq) {
                        // Never overshoot the pocket center.
                        damping = distSq / step;
                        ball.velocityX *= damping;
                        ball.velocityY *= damping;
                    }
                    //@formatter:on
                }
                float dx2 = ball.velocityX * dt;
                float dy2 = ball.velocityY * dt;
                ball.offsetX += dx2;
                ball.offsetY += dy2;
            }
        }
    }

    /**
     * Synchronize particle sources with ball positions.
     */
    private void syncParticles() {
        for (int i = 0; i < balls.length; i++) {
            BallSprite ball = balls[i];
            if (ball.isVisible() && ball.active) {

                // Synchronize shadow.
                if (ball.startParticle == null) {
                    ball.startParticle = shadowParticles.spawnParticle();
                    ball.startParticle.width = ball.startParticle.height = ball.radius * 1.25f;
                }

                // Synchronize ball overlay.
                if (ball.endParticle == null) {
                    ball.endParticle = spinParticles.spawnParticle();
                    ball.endParticle.width = ball.endParticle.height = ball.radius * 1;
                    ball.endParticle.alpha = 0.8f;
                }
                // The shadow sits 0.2 and 0.25 of a radius down and to the right of the ball,
                // which gives a fixed light direction.
                ball.startParticle.posX = ball.offsetX + ball.radius * 0.2f;
                ball.startParticle.posY = ball.offsetY + ball.radius * 0.25f;
                ball.endParticle.posX = ball.offsetX;
                ball.endParticle.posY = ball.offsetY;
            } else {
                // Particles no longer needed.
                if (ball.startParticle != null) {
                    shadowParticles.removeParticle(ball.startParticle.index);
                    ball.startParticle = null;
                }
                if (ball.endParticle != null) {
                    spinParticles.removeParticle(ball.endParticle.index);
                    ball.endParticle = null;
                }
            }
        }
    }

    /**
     * Advances the automatic aiming of the cue.
     * 
     * @param time The elapsed time in milliseconds.
     */
    public final void updateAim(final long time) {
        // If not aiming yet, then look for a state object to begin.
        if (!aiming) {
            // The plan is fetched once per aim. In state 3 the motion plans the cue-ball
            // placement; otherwise it plans the shot.
            aiming = true;
            aimer = rules.getMotion();
            if (shotState.phase == 3) {
                aimer.resolveCollision(shotState, balls);
            } else {
                aimer.collide(shotState, balls);
            }
            aimState = 0;
            // 500 ms pause before the cue moves so the target highlight can be seen.
            stateTimer = 500;
            pullBack = 0;
        } else {
            // If aiming is currently in progress, simulate the next state.
            final float dTime = 0.001f * time;
            final int kRotateState = 1;
            final float kRotateDuration = 150.0f;
            final float kRotateThreshold = 10;
            final int kPullState = 2;
            final float kPullVelocity = 4000;
            final int kFinalState = 3;
            final float kEpsilon = 0.1f;
            switch (aimState) {
                case 0:
                    // When first entering this function, just do nothing so
                    // that there will be at least a small period of time
                    // for the user to see which ball is spotlighted and
                    // supposed to be hit.
                    stateTimer -= time;
                    if (stateTimer < 0) {
                        if (shotState.phase == 3) {
                            aimState = kFinalState;
                        } else {
                            aimState = kRotateState;
                        }
                    }
                    break;
                case 1:
                    // When rotating, aim towards the aiming line.
                    float dAngle = aimer.getX() - cueAngle;
                    if (dAngle < -180) {
                        dAngle += 360;
                    }
                    if (dAngle > 180) {
                        dAngle -= 360;
                    }
                    final float magAngle = Math.abs(dAngle);

                    // Rotate accordingly
                    if (magAngle > kRotateThreshold + 1) {
                        // Turn at a fixed speed until within the threshold.
                        if ((magAngle - kRotateThreshold) / kRotateDuration < dTime) {
                            cueAngle = aimer.getX() - dAngle / magAngle * kRotateThreshold;
                        } else {
                            cueAngle += dTime * (dAngle / magAngle * kRotateDuration);
                        }
                    } else if (magAngle > 1) {
                        float clampedDT = Math.min(0.25f, dTime);
                        // Closes 2*dt of the remaining gap each tick; dt is capped at 0.25 so at
                        // least half the gap is left.
                        cueAngle = aimer.getX() - (1 - 2 * clampedDT) * dAngle;
                    } else if (magAngle > kEpsilon) {
                        cueAngle += dAngle < 0 ? -0.02f : 0.02f;
                    } else {
                        // stateTimer is still counting down from the initial pause (already
                        // negative here), so the pull usually starts on the next tick.
                        stateTimer -= time;
                        if (stateTimer < 0) {
                            cueAngle = aimer.getX();
                            aimState = kPullState;
                        } else {
                            cueAngle = aimer.getX();
                        }
                    }
                    break;
                case 2:
                    // Pull back the cue until the planned strength is reached.
                    if (pullBack < aimer.getY()) {
                        // Pulls back at 4000 per second. The strike uses the pull actually
                        // reached, which may overshoot the target by one tick.
                        pullBack += kPullVelocity * dTime;
                    } else {
                        // Aiming for striking has been complete.
                        strike(pullBack, 0, 0, cueAngle);
                        aiming = false;
                        aimer = null;
                    }
                    break;
                case 3:
                    // Slide the cue ball to its placement position.
                    final float x = aimer.getWidth();
                    final float y = aimer.getHeight();
                    final float speed = 1;
                    BallSprite ball = balls[0];
                    float dx = x - ball.offsetX;
                    float dy = y - ball.offsetY;
                    float d = MathUtil.sqrt(dx * dx + dy * dy);
                    // Placement speed is 1 unit per millisecond (1000 per second). Once within
                    // reach the ball snaps into place and aiming moves on to rotation.
                    float c = speed * time;
                    if (d < c) {
                        shotState.phase = 1;
                        aimState = kRotateState;
                        ball.offsetX = x;
                        ball.offsetY = y;
                    } else {
                        ball.offsetX += dx * (c / d);
                        ball.offsetY += dy * (c / d);
                    }

                    // Synchronize shadow.
                    if (ball.startParticle == null) {
                        ball.startParticle = shadowParticles.spawnParticle();
                        ball.startParticle.width = ball.startParticle.height = ball.radius * 1.25f;
                    }

                    // Synchronize ball overlay.
                    if (ball.endParticle == null) {
                        ball.endParticle = spinParticles.spawnParticle();
                        ball.endParticle.width = ball.endParticle.height = ball.radius * 1;
                        ball.endParticle.alpha = 0.8f;
                    }
                    ball.startParticle.posX = ball.offsetX + ball.radius * 0.2f;
                    ball.startParticle.posY = ball.offsetY + ball.radius * 0.25f;
                    ball.endParticle.posX = ball.offsetX;
                    ball.endParticle.posY = ball.offsetY;
                    break;
                default:
                    break;
            }
        }
    }

    /** Fits the table into the available area. */
    public final void layout() {
        // Uniform scale fits the 2810 by 1530 table inside the node, for example 0.5 for a 1405 by
        // 1000 area.
        scaleX = scaleY = Math.min(width / 2810f, height / 1530f);
        posX = translateX - width / 2f;
        posY = translateY - height / 2f;
    }

    /** Builds the table objects from the drawer. */
    public final void start() {
        if (rules == null) {
            clearChildren();
        } else {
            // Child order sets draw order: shadows, then stepListener, then balls, then
            // renderListener, then overlays and hints, so the overlays draw over the balls.
            if (shadowParticles == null) {
                shadowParticles = new StaticImageParticle(30, rules.getMainTexture());
                addChild(shadowParticles);
            } else {
                shadowParticles.clear();
            }
            if (cushions == null) {
                // Arrays are only allocated while null. Their sizes are fixed by the first rules
                // seen after clearChildren(); the rules then fill in positions on every start.
                cushions = new BallScale[rules.getTotalCount()];
                for (int i = 0; i < cushions.length; i++) {
                    cushions[i] = new BallScale();
                }
            }
            rules.setBallScales(cushions);
            if (pins == null) {
                pins = new BallRenderState[rules.getActiveCount()];
                for (int i = 0; i < pins.length; i++) {
                    pins[i] = new BallRenderState(pinTexture);
                }
            }
            rules.setRenderStates(pins);
            addChild(this.stepListener);
            if (balls == null) {
                balls = new BallSprite[this.rules.getBallCount()];
                for (int i = 0; i < balls.length; i++) {
                    balls[i] = new BallSprite(rules.getTexture(i));
                    balls[i].index = i;
                    // 47.15 is the ball radius; the same constant appears in the spin conversions
                    // in strike() and the cushion code.
                    balls[i].radius = 47.15f;
                    addChild(balls[i]);
                }
            } else {
                // The particle batches were cleared above, so the balls take new particles.
                for (BallSprite ball : balls) {
                    ball.startParticle = ball.endParticle = ball.mainParticle = ball.shadowParticle = null;
                }
            }
            addChild(this.renderListener);
            rules.setBalls(balls);
            // Overlays are drawn above the balls.
            if (spinParticles == null) {
                spinParticles = new StaticImageParticle(30, rules.getShadowTexture());
                addChild(spinParticles);
            } else {
                spinParticles.clear();
            }
            if (slideParticles == null) {
                slideParticles = new StaticImageParticle(60, rules.getSpriteTexture());
                addChild(slideParticles);
            } else {
                slideParticles.clear();
            }
            // An existing state is kept, so calling start() again continues the current game.
            if (this.shotState == null) {
                shotState = rules.getTable();
            }

            rules.setTable(shotState);
            syncParticles();
            hintActive = false;
        }
        aiming = false;
        aimer = null;
    }

    /**
     * Restarts the contents of this container from the drawer. This operation
     * also preserves ball images.
     */
    public final void restart() {
        rules.setBalls(balls);
        rules.updateBalls(shotState, balls);
        syncParticles();
        aiming = false;
    }

    /**
     * Declare this shot finally ready for normal processing after restart was
     * originally called.
     */
    public final void markReady() {
        // Returns to state 1, the only state in which strike() takes effect.
        shotState.phase = 1;
    }
}
