/*
 * Emitter that spawns particles at even spacing along the path its source moves, carrying the
 * unused distance from one tick to the next so spacing stays even across ticks.
 */
package com.nornetor.actor;

import com.nornetor.particle.ParticleEmitter;
import com.nornetor.d.q.vecmath.Vector2;
import com.nornetor.d.q.vecmath.Vector3;

public class PathEmitter extends ParticleEmitter {
    private float step = 5;

    /**
     * Float.MAX_VALUE marks that no previous position exists yet; setStep sets it again to restart
     * spacing.
     */
    private float leftover = Float.MAX_VALUE;

    private Vector3 previous = new Vector3();

    /**
     * Scratch vector shared by every instance and overwritten on each tick.
     */
    private static final Vector3 current = new Vector3();

    public PathEmitter() {
    }

    public PathEmitter(int mode) {
        super(mode);
    }

    public PathEmitter(PathEmitter source) {
        super(source);
        this.step = source.step;
        this.leftover = source.leftover;
        previous.set(source.previous);
    }

    @Override
    public Object copy() {
        return new PathEmitter(this);
    }

    public void setStep(float step) {
        this.step = step;
        leftover = Float.MAX_VALUE;
    }

    // spawns particles at fixed spacing along the path moved since the last tick
    @Override
    protected void onTick(int ticks) {
        acquireSource().getVector(current);
        if (leftover == Float.MAX_VALUE) {
            leftover = step;
        } else {
            float dx = current.x - previous.x;
            float dy = current.y - previous.y;
            float dist = Vector2.length(dx, dy);
            float wt;
            for (wt = leftover; wt < dist; wt += step) {
                float s = wt / dist;
                spawnAt(previous.x + s * dx,
                        previous.y + s * dy, current.z,
                        getMaxSpacing());
            }
            // Carries the overshoot: with step 5, leftover 5 and a 12-unit move, particles appear
            // at 5 and 10, wt ends at 15 and leftover becomes 3.
            leftover = wt - dist;
        }
        previous.set(current);
    }

    protected float getMaxSpacing() {
        return Float.MAX_VALUE;
    }
}
