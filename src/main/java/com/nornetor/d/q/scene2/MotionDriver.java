package com.nornetor.d.q.scene2;

import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;

/**
 * Driver that moves along a line between two stored vectors, with velocity, acceleration, a
 * running flag and min/max limits. getPosition comes from the subclass and is compared with the
 * limits; clampVelocity reverses the effective velocity at a limit. isReady requires active
 * motion, which decides whether controllers linked to this driver stay held awake.
 */
public abstract class MotionDriver extends Driver {

    private boolean running, limited;
    private float velocity, acceleration, minLimit, maxLimit, current;
    private Vector3 startVector = new Vector3(), endVector = new Vector3();

    public void setVectors(final Vector3 first, final Vector3 last) {
        startVector.set(first);
        endVector.set(last);
    }

    public void setCurrent(final float current) {
        this.current = current;
    }

    public final float getCurrent() {
        return current;
    }

    /**
     * Orders the pair so minLimit <= maxLimit; for example (5, 2) stores min 2 and max 5, and
     * equal values store the same value twice. The update hook receives the ordered values.
     */
    public final void setLimits(final float min, final float max) {
        if (min < max) {
            minLimit = min;
            maxLimit = max;
        } else {
            minLimit = max;
            maxLimit = min;
        }
        update(minLimit, maxLimit);
    }
    public abstract void update(final float minLimit, final float maxLimit);

    public void setLimited(final boolean limited) {
        this.limited = limited;
    }

    public final boolean isLimited() {
        return limited;
    }

    public final void enableLimits(final float min, final float max) {
        setLimited(true);
        setLimits(min, max);
    }

    public final Vector3 getStartVector() {
        return startVector;
    }

    public final Vector3 getEndVector() {
        return endVector;
    }

    public final float getMinLimit() {
        return minLimit;
    }

    public final float getMaxLimit() {
        return maxLimit;
    }

    public abstract float getPosition();

    /**
     * Both limit checks are inclusive, so a position equal to a limit counts as reaching it.
     */
    public final boolean isBelowMin() {
        return (getPosition() <= minLimit);
    }

    public final boolean isAboveMax() {
        return (getPosition() >= maxLimit);
    }

    public void setRunning(final boolean running) {
        this.running = running;
    }

    public final boolean isRunning() {
        return running;
    }

    public void setVelocity(final float velocity) {
        this.velocity = velocity;
    }

    /**
     * Returns 0 unless running and attached to a scene, even if a velocity is stored.
     */
    public final float getEffectiveVelocity() {
        if (running && getTarget() != null) {
            return velocity;
        }
        return 0;
    }

    public void setAcceleration(final float acceleration) {
        this.acceleration = acceleration;
    }

    @Override
    protected void applyTo(final Transform t) {
        // Sets index 0 from the start vector, then writes (midpoint of the limits, 0, 0, 1) at
        // index 0; for limits 2 and 6 the midpoint is 4.
        t.setPositionAt(0, getStartVector());
        t.setVector4(0, (getMinLimit() + getMaxLimit()) / 2, 0, 0, 1);
    }

    public final float getVelocity() {
        return velocity;
    }

    public final float getAcceleration() {
        return acceleration;
    }

    public final void startMotion(final float velocity, final float acceleration) {
        setRunning(true);
        setVelocity(velocity);
        setAcceleration(acceleration);
    }

    public final void startMotionDirected(final float velocity, final float acceleration, final int dir) {
        // dir 1 keeps the sign and any other dir negates it; for example velocity 3 with dir 0
        // becomes -3.
        startMotion(dir == 1 ? velocity : -velocity, acceleration);
    }

    @Override
    public final boolean isReady() {
        // Requires a target, running, and nonzero velocity and acceleration; a stopped driver no
        // longer holds its controllers awake.
        return super.isReady() && running && velocity != 0 && acceleration != 0;
    }

    public MotionDriver() {
    }

    public MotionDriver(final MotionDriver m) {
        // The superclass copies only enabled, so links, target and userData are not carried over.
        super(m);
        startVector.set(m.startVector);
        endVector.set(m.endVector);
        minLimit = m.minLimit;
        maxLimit = m.maxLimit;
        current = m.current;
        limited = m.limited;
        velocity = m.velocity;
        acceleration = m.acceleration;
        running = m.running;
    }

    /**
     * Uses the effective velocity, so nothing changes when the driver is stopped or detached.
     * Example: position 1, min 2, velocity -3 becomes 3; the limits used are the stored min and
     * max.
     */
    public void clampVelocity() {
        final float v = getEffectiveVelocity();
        if(v!=0&&((isBelowMin()&&v<0)||(isAboveMax()&&v>0))){
            setVelocity(-v);
        }
    }
}
