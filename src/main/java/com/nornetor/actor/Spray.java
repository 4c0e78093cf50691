/*
 * Throws bursts of particles outward from a point. hitTest takes 100 particles for mode 2 and 20
 * otherwise and passes them to burst, which spawns each one in a random direction with a random
 * strength and a randomly chosen source. Each update fades colors between the two delays and damps
 * motion using the radius.
 */
package com.nornetor.actor;

import com.nornetor.particle.WeightedModel;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.math.MathUtil;
import com.nornetor.d.q.scene2.Trajectory;
import com.nornetor.d.q.vecmath.Vector3;

/**
 * Particle effect that throws particles outward from a point.
 */
public class Spray extends BaseEffect {
    /**
     * Delay bounds passed to fadeColor on each update.
     */
    private int minDelay = 600;
    private int maxDelay = 1200;
    /**
     * Taken from resolveSpeed with an infinite input. It is the distance base for launch speed in
     * burst and sets the damping bounds in updateSystem.
     */
    private final float radius;

    public Spray(GameEntityFactory title, int z, int group, Bitmap2 sheet, ImageFragment[] set, float speed) {
        super(title, z, group, 855, WeightedModel.createAll(speed, 0, set), sheet, -1, -1);
        this.radius = resolveSpeed(Float.POSITIVE_INFINITY);
        // The lowest float value, so no particle is stopped by a floor.
        setFloorY(-Float.MAX_VALUE);
        setRange(-4.712389f, 4.712389f, false);
    }

    public Spray(GameEntityFactory title, int z, int layer, Bitmap2 sheet, ImageFragment one, ImageFragment two, ImageFragment three, float speed) {
        this(title, z, layer, sheet, new ImageFragment[] {one, two, three}, speed);
    }

    /**
     * Spawns count particles near location, moving outward in random directions.
     */
    public void burst(int mode, Vector3 location, float dim, int count) {
        float range = dim * 0.1f;
        // Launch speed comes from Trajectory.velocityForRange for a quarter-turn angle over twice
        // the absolute radius; ah carries the same value for the vertical axis.
        float radians = Trajectory.velocityForRange(0.7853982f, Math.abs(radius * 2), dim);
        final float ah = radians * 1f;
        int stride = count / (count / 6);
        final int mod = getSourceCount();
        // Particle size is 7.5% of dim in mode 2 and 20% otherwise, so a dim of 40 gives 3 or 8.
        final float multi = dim * (mode == 2 ? 0.075f : 0.2f);
        for (int pos = 0; pos < count; pos++) {
            double rx = MathUtil.randomFloat() * 6.2831855f;
            float dx = (float)Math.cos(rx);
            float dy = (float)Math.sin(rx);
            float radius = MathUtil.randomFloat() * range;
            // Strength ranges from 0.1 to 1.0 times the launch speed.
            float force = (0.1f + (MathUtil.randomFloat() * 0.9f));
            int odr = MathUtil.randomInt(mod);
            // Particles from source index 2 are half as large.
            float s = odr != 2 ? multi : 0.5f * multi;
            spawnParticle(location.x + (dx * radius), location.y + (dy * radius), 0, dx * force * radians, dy * force * ah, 0, s, -1, odr, 0, 0);
        }
    }

    @Override
    public int hitTest(int mode, Vector3 location, float dim) {
        int vv = getParticleCountFor(mode);
        burst(mode, location, dim, vv);
        // Always returns -1 after spawning.
        return -1;
    }

    @Override
    protected void updateSystem(float seconds) {
        fadeColor(seconds, minDelay, maxDelay);
        applyDamping(seconds, Math.abs(radius * 0.33f), radius);
    }

    @Override
    public int getParticleCountFor(int flags) {
        return (flags == 2) ? 100 : 20;
    }
}
