/*
 * Builds a swarm hit from three spawn groups: a central particle spawned with layer 0, a ring
 * spawned with layer 2, and randomInt(2) plus 2 rising particles spawned with layer 1. Each rising
 * particle is followed by one of 16 pooled emitters that trail their own particles behind it. Each
 * update switches on a particle's alphas value: 0 fades and spins, 1 moves, accelerates and is
 * removed below the floor, releasing its emitter, and 2 grows, spins and fades. An emitter is
 * bound by storing the particle's slot as its group id, and -1 marks a free emitter.
 */
package com.nornetor.actor;

import com.nornetor.arrays.IntRange;
import com.nornetor.arrays.IntSequence;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.particle.ParticleEmitter;
import com.nornetor.particle.ParticleSystem;
import com.nornetor.particle.WeightedModel;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.listeners.IntNotifier;
import com.nornetor.math.MathUtil;
import com.nornetor.d.q.vecmath.Vector3;

/**
 * Particle effect that spawns a ring of particles and a few rising particles,
 * each followed by an emitter taken from a fixed pool.
 */
public class Swarm extends BaseEffect {
    /**
     * One selector shared by every pooled emitter.
     */
    private static final IntSequence SHARED_POOL = new IntRange(2);
    private final float spread;
    /**
     * Filled only in the constructor, with 16 emitters that start inactive and are reused
     * afterwards.
     */
    private final ObjectArray pool;
    /**
     * Lowered by each onKindSet mask and raised by a jittered 33 once it reaches zero or below.
     */
    private int cooldown;

    public Swarm(GameEntityFactory title, int z, int group, Bitmap2 sheet, ImageFragment one, ImageFragment two, ImageFragment three, float radius, float speed) {
        super(title, z, group, 823,
            new WeightedModel[] {
                new WeightedModel(radius, 0, one),
                new WeightedModel(radius, 0, two),
                new WeightedModel(radius, 0, three)
            }, sheet, -1, -1);
        // spread divides dim in hitTest to scale the rising speed and the upward acceleration.
        spread = speed;
        setSpeed(0.5288877f);
        setRange(-1.0471976f, 1.0471976f, false);
        pool = new ObjectArray(16, 32);
        for (int i = 0; i < 16; i++) {
            ParticleEmitter emitter = new Particle();
            emitter.setActive(false);
            emitter.setSelector(SHARED_POOL);
            emitter.setSystem(this);
            pool.add(emitter);
        }
    }

    final Particle getParticle(int groupId) {
        // Returns the emitter whose group id matches, or null; hitTest asks for -1 to get a free
        // emitter.
        int index = ParticleEmitter.findEmitterIndex(pool, groupId);
        if (index == -1) {
            return null;
        }
        return (Particle)pool.elementAt(index);
    }

    @Override
    public int hitTest(int flags, Vector3 location, float dim) {
        spawnParticle(location.x, location.y, location.z, 0, 0, 0, dim, -1, 0, 0, 0);
        float amt = dim * 0.28f;
        // Ring particles are 28% of dim and shifted by up to half that, so a dim of 100 gives size
        // 28 and a shift of up to 14.
        emitRing(location, dim, 2, amt, amt * 0.5f);
        int vv = MathUtil.randomInt(2) + 2;
        float scale = getTitle().getUnitSize();
        //attach a free emitter to each rising particle
        for (int pos = 0; pos < vv; pos++) {
            // When no emitter is free, this rising particle is not spawned.
            Particle p = getParticle(-1);
            if (p != null) {
                float scalar = MathUtil.randomJitter(0.15f * dim, 0);
                float n = dim / spread;
                float shift = MathUtil.randomJitter(20f * scale, 0.33f) * n;
                // The angle lies between a quarter and three quarters of a half turn from the x
                // axis, so dy is always positive.
                double rx = MathUtil.randomFloat() * 1.5707964f + 0.7853982f;
                float dx = (float)Math.cos(rx);
                float dy = (float)Math.sin(rx);
                // The start point stays within dim minus the particle size from the center.
                float radius = MathUtil.randomFloat() * (dim - scalar);
                float px = location.x + (dx * radius);
                float py = location.y + (dy * radius);
                int partID = spawnParticle(px, py, location.z, dx * shift, dy * shift, 0, scalar, -1, 1, 0, 0);
                // The emitter is bound only when a slot was available.
                if (partID != -1) {
                    float delta = scalar * 0.5f;
                    // speed is dim / spread and later multiplies the upward acceleration in
                    // updateSystem.
                    p.speed = n;
                    p.setGroupId(partID);
                    p.setActive(true);
                    p.setScaleRange(delta, delta * 1.25f);
                    p.setLifetimeRange(33f, 0);
                }
            }
        }
        return -1;
    }

    /**
     * Spawns a ring of particles around a point, spaced by the particle size
     * and randomly offset by up to the given distance.
     */
    protected void emitRing(final Vector3 second, final float dim, final int mode, final float size, final float direction) {
        // Particles sit size inside dim, and the count spaces them about 1.5 sizes apart. Dim 100
        // and size 28 give radius 72 and circumference 452.4; divided by 42 that is 10.77, so 11
        // particles.
        final float amt = dim - size;
        final int vv = (int)Math.ceil(3.1415927f * amt * 2.0f / (1.5f * size));

        for (int pos = 0; pos < vv; pos++) {
            final double rx = pos * 6.2831855f / vv;
            final float dx = (float)Math.cos(rx);
            final float dy = (float)Math.sin(rx);
            // Each position is pushed by a random distance of up to direction, in a random
            // direction.
            float radius = MathUtil.randomFloat() * direction;
            double rs = MathUtil.randomFloat() * 6.2831855f;
            float shx = (float)Math.cos(rs) * radius;
            float shy = (float)Math.sin(rs) * radius;
            float px = second.x + (dx * amt) + shx;
            float py = second.y + (dy * amt) + shy;
            spawnParticle(px, py, second.z, 0, 0, 0, size, -1, mode, 0, 0);
        }
    }
    
    @Override
    protected void onKindSet(int mask) {
        // Emitters receive the mask before the system processes it.
        IntNotifier.notifyAllInt(pool, mask);
        cooldown -= mask;
        super.onKindSet(mask);
        if (cooldown <= 0) {
            cooldown += (int)MathUtil.randomJitter(33, 0.5f);
        }
    }

    @Override
    protected void updateSystem(float seconds) {
        int total = this.count;
        int index = 0;
        // Each second, a layer 1 particle gains this speed maximum times its emitter's speed on y.
        float floor = getSpeedMax();
        float fy = getFloorY();
        // Growth factor for layer 2 particles: seconds of 0.5 give 1.3.
        float scale = 1f + (seconds * 0.59999996f);
        float angle = 1.0471976f;
        // index moves by 3 per slot, empty slots included, so it stays at i1 * 3 in the packed x,
        // y, z arrays.
        for (int ii = 0, i1 = 0; ii < total; i1++) {
            int ttd = lifetimes[i1];
            if (ttd != Integer.MIN_VALUE) {
                ii++;
                byte mod = alphas[i1];
                switch (mod) {
                case 0: {
                    fadeParticleColor(i1, seconds, 600, 1000);
                    // Spins at a sixth of a turn per second.
                    phases[i1] += seconds * angle;
                } break;

                case 1: {
                    positions[index + 0] += velocities[index + 0] * seconds;
                    positions[index + 1] += velocities[index + 1] * seconds;
                    positions[index + 2] += velocities[index + 2] * seconds;
                    // The emitter that hitTest bound to this slot.
                    Particle p = getParticle(i1);
                    //below the floor the particle is removed, otherwise it keeps accelerating
                    if (positions[index + 1] - sizes[i1] < fy) {
                        removeParticle(i1);
                    } else {
                        fadeParticleColor(i1, seconds, 1000, 1300);
                        // The lifetime is checked again after fading, and a slot emptied there
                        // gets no acceleration.
                        if (lifetimes[i1] != Integer.MIN_VALUE) {
                            velocities[index + 1]
                                += seconds * (p.speed * floor);
                        }
                    }
                    // Once the slot is empty, the emitter is unbound and returns to the free pool.
                    if (lifetimes[i1] == Integer.MIN_VALUE) {
                        p.setGroupId(-1);
                        p.setActive(false);
                    }
                } break;

                case 2: {
                    sizes[i1] *= scale;
                    phases[i1] += seconds * amplitudes[i1];
                    fadeParticleColor(i1, seconds, 800, 1200);
                } break;
                
                default:
                }
            }
            index += 3;
        }
    }
    
    //Emitter that follows one particle of the swarm
    class Particle extends ParticleEmitter {
        //The "speed" attribute tweaks the acceleration applied to the particle
        //higher values will cause the particle to move faster
        public float speed = 1;

        @Override
        protected void onTick(int seconds) {
            // The emitter follows the x and y of the particle in slot groupId.
            int mode2 = groupId * 3;
            setSpread(Swarm.this.positions[mode2 + 0], Swarm.this.positions[mode2 + 1]);
            super.onTick(seconds);
        }
        
        @Override
        public int spawnParticle(float x, float y, float z, float vx, float vy, float vz, float size, int face, int layer, int flags, int group) {
            ParticleSystem system = getSystem();
            // The given velocity and size are ignored: the child spawns at rest with size
            // computeSize(layer), face lookupValue(0) and getMode() as its group.
            int result = system.spawnParticle(x, y, z, 0, 0, 0, computeSize(layer), system.lookupValue(0), layer, 0, getMode());
            if (result != -1) {
                int ttd = Swarm.this.lifetimes[groupId];
                // The child gets 1200 * 9 / 10 / 1300 of the followed particle's lifetime, in
                // integer steps, so 1000 gives 830. The multiplications come first, so lifetimes
                // above 198841 exceed int range.
                ttd *= 1200;
                ttd *= 9;
                ttd /= 10;
                ttd /= 1300;
                Swarm.this.lifetimes[result] = ttd;
            }
            return result;
        }
    }
}
