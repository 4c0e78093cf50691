/*
 * Keeps particles in parallel per-slot arrays (three floats per slot for position and velocity,
 * one entry per slot for the rest), where a lifetime of Integer.MIN_VALUE marks a free slot and
 * count holds the number of live ones. allocate() has to run before spawning, and the bits in flag
 * word 6 decide which arrays it creates. Loops walk the slots and stop once they have seen count
 * live ones, so count must always equal the number of slots that are not MIN_VALUE. Each tick
 * hands seconds to the subclass's updateSystem(), which uses the helpers below, then ages every
 * live particle and, if an interval is set, rebuilds the bounds.
 */
package com.nornetor.particle;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.gfx.Painter;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.gfx.SceneRenderer;
import com.nornetor.d.gfx.ValueNode;
import com.nornetor.d.listeners.Pollable;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.scene.mesh.RenderPass;

/**
 * A particle system.
 */
public abstract class ParticleSystem extends ValueNode
    implements Painter, Pollable
{
    //{{ ---------------- Static data members ----------------

    /** Shared by all systems; read from the renderer's properties on first construction. */
    protected static int vertexFormat = -1,
                         vertexStride, colorAttribute = -1;
    /**
     * These statics are filled once, by the first system constructed (while vertexFormat is still
     * -1), and every later system reuses them.
     */
    protected static boolean alphaPremultiplied;

    //{{ ---------------- Data members ----------------

    /** Scratch for color bytes, so spawning doesn't reallocate. */
    protected static byte scratchBytes[];
    /**
     * Counts milliseconds since the last periodic bounds rebuild and keeps the overshoot after
     * each rebuild.
     */
    private int emitTimer; //elapsed time toward the next bounds refresh.
    /**
     * Defaults to 0, so the gravity and damping helpers remove any particle whose bottom edge (y
     * minus size) drops below y = 0.
     */
    private float floorY; //height below which particles are removed.

    /** Per-particle data. */
    protected float[] positions, velocities, sizes;

    /** Simulation time elapsed (ms) since spawn; Integer.MIN_VALUE = inactive slot. */
    protected int[] lifetimes;
    /**
     * Stay null unless allocate() finds their flag bits set, so every writer checks for null
     * first.
     */
    protected byte[] colors, alphas; // optional
    protected short[] frames; // optional
    protected byte[] flags;

    /** Live particle count. */
    protected int count;

    private int maxParticles = 1000;

    /** Interval of bounds refreshes; Integer.MIN_VALUE = never. */
    private int emitInterval = Integer.MIN_VALUE;

    /**
     * Its length decides whether per-particle model indexes are kept, and spawners index into it.
     */
    private final WeightedItem[] sources;

    /** Spawn color bytes in vertex format. */
    protected final byte initialColor[];

    //{{ ---------------- Construction ----------------

    ParticleSystem(
        SceneRenderer scene, int kind, int renderMode, int spread,
        int options, WeightedItem[] sources, int spawnColor, int statSet)
    {
        super(scene, kind, renderMode, spread);

        setKind(1);

        addFlagsAt(3, 8);

        // Only the first construction reads the renderer's settings, because after that
        // vertexFormat is no longer -1.
        if(vertexFormat == -1)
        {
            PropertySet xforms = ( (RenderPass) scene.getViewport().releaseChildren() ).getConfig();

            vertexFormat = xforms.getInt("vertexColorFormat");

            vertexStride = PixelUtil.bytesPerPixel(vertexFormat);
            // Byte offset within each per-particle color entry that the fade helpers overwrite.
            colorAttribute = PixelUtil.rotateIndex(vertexFormat, 3);

            alphaPremultiplied = xforms.getBoolean("tex2DAlphaPremultiplyPreferred");

            // Exactly one vertex color entry long, so one converted color can be copied into any
            // slot.
            scratchBytes = new byte[vertexStride];
        }

        this.sources = sources;

        // With several sources, bit 0x20 is added, which makes allocate() create the alphas array,
        // where spawnParticle() stores each particle's model index.
        if(sources.length > 1)
        {
            options |= 0x20;
        }
        // Bits 1 and 8 are always added, the ones allocate() tests for the positions and lifetimes
        // arrays.
        addFlagsAt(6, options | 9);

        initialColor = new byte[vertexStride];
        int offset = 0;
        // The spawn color is converted once into vertex byte order, and fadeColor() takes its
        // starting value from this copy.
        PixelUtil.writeColorBytes(spawnColor, vertexFormat, initialColor, offset);

        onResize(0, statSet);
    }

    @Override
    public void reset()
    {
        super.reset();
        // Frees every live slot before the bounds are refreshed.
        if(count > 0) clear();

        updateBounds();
    }

    //}} ---------------- Construction ----------------

    public void allocate(int capacity)
    {
        int arrayLength;

        // Position and velocity arrays hold three floats per slot: capacity 100 gives 300 floats.
        arrayLength = capacity * 3;

        if(hasFlagWord(6, 1))
        {
            positions = new float[arrayLength];
        }

        if(hasFlagWord(6, 2))
        {
            velocities = new float[arrayLength];
        }

        if(hasFlagWord(6, 4))
        {
            sizes = new float[capacity];
        }

        if(hasFlagWord(6, 8))
        {
            lifetimes = new int[capacity];
            // Marks every slot free, which is what spawnParticle() searches for.
            ArrayUtils.fill(lifetimes, Integer.MIN_VALUE, 0, lifetimes.length);
        }

        if(hasFlagWord(6, 16))
        {
            colors = new byte[vertexStride * capacity];

            PixelUtil.writeColorBytes(lookupValue(0), vertexFormat, scratchBytes, 0);
            // Repeats the default color's bytes once per slot, so a slot that never gets a color
            // still has a valid one.
            ArrayUtils.fillPattern(colors, scratchBytes, 0, capacity);
        }

        if(hasFlagWord(6, 32))
        {
            alphas = new byte[capacity];
        }

        if(hasFlagWord(6, 64))
        {
            frames = new short[capacity];
        }

        if(hasFlagWord(6, 128))
        {
            flags = new byte[capacity];
        }

        // The new arrays hold no live particles, so count has to restart from zero to stay in step
        // with them.
        count = 0;
        updateBounds();
    }

    protected void updateBounds()
    {
        if(!hasFlagWord(2, 2048))
        {
            if(hasFlagWord(2, 4))
            {
                markDirty();
            }
            else if(getBounds() != null)
            setBounds(BoundingBox.EMPTY);
        }
    }

    public final int getCapacity()
    {
        // Reports 0 until lifetimes exist, because lifetimes is the array that records which slots
        // are in use.
        return lifetimes == null? 0: lifetimes.length;
    }

    public final int getCount()
    {
        return count;
    }

    @Override
    public final boolean isReady()
    {
        return hasFlagWord(3, 64) || count > 0;
    }

    @Override
    public final boolean isComplete()
    {
        return hasFlagWord(3, 64);
    }

    public final int getSourceCount()
    {
        return sources.length;
    }

    public final WeightedItem getSource(int which)
    {
        return sources[which];
    }

    public final int getSourceFrames(int thisMatrix)
    {
        return sources[thisMatrix].getCount();
    }

    public final void setMaxParticles(int maxParticles)
    {
        this.maxParticles = maxParticles;
    }

    public final int getMaxParticles()
    {
        return maxParticles;
    }

    //{{ ---------------- Update --------------------

    /** Spawns a particle at an absolute position. */
    public int spawnParticle(float x, float y, float z, float vx, float vy,
                             float vz, float size, int connect,
                             int model, int frame, int particleFlags)
    {
        // grab a free slot, or drop the oldest particle when allowed.
        int pi = ArrayUtils.indexOf(lifetimes, Integer.MIN_VALUE);

        // When no slot is free and flag word 3 has bit 16, the particle with the largest age is
        // dropped and its slot reused.
        if(pi == -1 && hasFlagWord(3, 16))
        {
            pi = getTitle();
            removeParticle(pi);
        }

        if(pi != -1)
        {
            // Positions and sizes are written without a null check, so both arrays must already be
            // allocated.
            int mi = 3 * pi;
            positions[mi + 0] = x;
            positions[mi + 1] = y;
            positions[mi + 2] = z;

            if(velocities != null)
            {
                velocities[mi + 0] = vx;
                velocities[mi + 1] = vy;
                velocities[mi + 2] = vz;
            }

            sizes[pi] = size;
            // An age of 0 turns the slot from free to live.
            lifetimes[pi] = 0;

            if(colors != null)
            {
                // The connect value is treated as a color: it is converted into vertex bytes and
                // copied into this slot's color entry.
                PixelUtil.writeColorBytes(connect, vertexFormat, scratchBytes, 0);
                System.arraycopy(scratchBytes, 0, colors, pi * vertexStride, vertexStride);
            }

            if(alphas != null)
            {
                // Stores the model index cast to a byte, so only its low eight bits are kept.
                alphas[pi] = (byte)model;
            }

            if(frames != null)
            {
                frames[pi] = (short)frame;
            }

            if(flags != null)
            {
                flags[pi] = (byte)particleFlags;
            }

            ++count;

            // With flag bit 262144 in word 2, the bounds grow as each particle spawns: a box
            // centered on the particle is merged in unless relation() returns 2 for the current
            // bounds.
            if(hasFlagWord(2, 262144))
            {
                BoundingBox b = getBounds(),
                            temp = BoundingBox.obtain();

                temp.setCentered(x, y, z, size);

                if(b == null) setBounds(temp);
                else
                {
                    if(b.relation(temp) != 2)
                    {
                        temp.union(b);
                        setBounds(temp);
                    }
                }

                drawable.applyTransform(getTransform());

                // Returns the temporary boxes taken with obtain() to the pool.
                BoundingBox.clearPool();
            }
        }
        // else fail

        return pi;
    }

    /** Spawns a particle with the default color and model=0, frame=0,
     * flags=0.
     */
    public final int spawn(float x, float y, float z, float vx, float vy, float vz, float size)
    {
        return spawnParticle(x, y, z, vx, vy, vz, size, lookupValue(0), 0, 0, 0);
    }

    /**
     * Returns the slot with the largest age, or -1 when count is 0. For ages {120, 400, 50} it
     * returns slot 1. Because the comparison is strict and starts from 0, slot 0 is returned when
     * no live age is above 0.
     */
    private int getTitle()
    {
        int greatest = 0;
        int ii = count == 0? -1: 0;

        for(int i = 0, n = 0; n < count; ++i)
        {
            if(lifetimes[i] != Integer.MIN_VALUE)
            {
                if(lifetimes[i] > greatest)
                {
                    greatest = lifetimes[i];
                    ii = i;
                }

                ++n;
            }
        }

        return ii;
    }

    /** Removes a particle from the system. */
    public void removeParticle(int particle)
    {
        // count is decreased without checking the slot, so the particle passed in must be live.
        lifetimes[particle] = Integer.MIN_VALUE;
        --count;

        // Bounds are refreshed only when the last particle goes.
        if(count == 0) updateBounds();
    }

    public void clear()
    {
        int[] lifetimes = this.lifetimes;

        // Stops as soon as count reaches zero rather than scanning the whole array.
        for(int i = 0; count > 0; ++i)
        {
            if(lifetimes[i] != Integer.MIN_VALUE)
            removeParticle(i);
        }
    }

    /** Reserves capacity for expectedParticles particles of the source at index. */
    public void reserve(int thisMatrix, int expectedParticles)
    {
        // Capacity is the per-source count multiplied by the expected number of particles.
        // getParticleCountFor() returns 0 here, so without an override this allocates zero slots.
        allocate(getParticleCountFor(thisMatrix) * expectedParticles);
    }

    /** Gets a particle count for a particle of the given type. */
    public int getParticleCountFor(int originIndex)
    {
        return 0;
    }

    //{{ ---------------- Tick ----------------

    /**
     * Advances the simulation by the given milliseconds.
     */
    @Override
    protected void onKindSet(int timeWarp)
    {
        super.onKindSet(timeWarp);

        if(count > 0)
        {
            // Converts milliseconds to seconds for the subclass: 16 ms becomes 0.016.
            updateSystem(timeWarp / 1000f);
        }

        // age every live particle.
        int n = 0;
        int[] lifetimes = this.lifetimes;

        for(int i = 0; n < count; ++i)
        {
            if(lifetimes[i] != Integer.MIN_VALUE)
            {
                // Particles are aged after updateSystem() runs, so one spawned during this update
                // is already timeWarp old when the next update sees it.
                lifetimes[i] += timeWarp;
                ++n;
            }
        }

        if(emitInterval != Integer.MIN_VALUE)
        {
            emitTimer += timeWarp;
            int temp = emitTimer;

            // With interval 500, timer 480 and a step of 40, the timer reaches 520, so the bounds
            // are rebuilt and 20 ms carry over.
            if(temp >= emitInterval)
            {
                emitTimer = temp - emitInterval;

                if(hasFlagWord(2, 4))
                {
                    markDirty();
                }
                else
                {
                    // The box is rebuilt from the live particles alone, so space left behind by
                    // removed particles is dropped.
                    BoundingBox empty = BoundingBox.obtain();
                    removeStateListener(empty);
                    setBounds(empty);
                    BoundingBox.clearPool();
                }
            }
        }
    }

    /**
     * Implements the particle behavior.
     *
     * @param secs   elapsed time in seconds.
     */
    protected abstract void updateSystem(float secs);

    //{{ ---------------- Simulation helpers ----------------

    /** gravity simulation phase.
     *
     * @param secs
     * @param gravity   vertical acceleration.
     */
    protected void applyGravity(float secs, float gravity)
    {
        int n = 0;
        float[] pos = positions, vel = velocities;
        int[] lif = lifetimes;

        float deltaVelY = gravity * secs;

        for(int i = 0, mi = 0; n < count; ++i)
        {
            if(lif[i] != Integer.MIN_VALUE)
            {
                ++n;

                // Position moves with the old velocity before gravity changes it: vy 2 over 0.5 s
                // moves y by 1, then gravity -9.8 makes vy -2.9.
                pos[mi + 0] += vel[mi + 0] * secs; // change in position in each axis
                pos[mi + 1] += vel[mi + 1] * secs;
                pos[mi + 2] += vel[mi + 2] * secs;

                if(pos[mi + 1] - sizes[i] < floorY)
                {
                    removeParticle(i);
                    // Removing the particle lowers count, so n is lowered too, and the loop still
                    // stops after the remaining live slots.
                    --n;
                }
                else
                {   // change in velocity with gravity.
                    vel[mi + 1] += deltaVelY;
                }
            }

            // Advances on every slot, free or live, so mi always stays at 3 times i.
            mi += 3;
        }
    }

    protected void applyDamping(float secs, float turb, float gravity)
    {
        int n = 0;
        float[] pos = positions, vel = velocities;
        int[] lif = lifetimes;

        float deltaVelY = gravity * secs,
              deltaVelX = turb * secs;

        float temp;

        for(int i = 0, mi = 0; n < count; ++i)
        {
            if(lif[i] != Integer.MIN_VALUE)
            {
                ++n;

                // .x += .dx * dt
                pos[mi + 0] += vel[mi + 0] * secs;
                pos[mi + 1] += vel[mi + 1] * secs;
                pos[mi + 2] += vel[mi + 2] * secs;

                if(pos[mi + 1] - sizes[i] < floorY)
                {
                    removeParticle(i);
                    --n;
                }
                else
                {
                    // Turbulence pulls x velocity toward zero and never past it: vx -0.3 with a
                    // step of 0.5 becomes 0, not 0.2.
                    temp = vel[mi]; //x

                    if(temp < 0)
                    {
                        temp += deltaVelX;
                        if(temp > 0) temp = 0;
                    }
                    else
                    {
                        if(temp > 0)
                        {
                            temp -= deltaVelX;
                            if(temp < 0) temp = 0;
                        }
                    }

                    vel[mi] = temp;

                    vel[mi + 1] += deltaVelY; //y
                }
            }

            mi += 3;
        }
    }

    /** Fade out, then remove. */
    protected void fadeColor(float secs, int deadline, int lifespan)
    {
        int n = 0, ci = colorAttribute;

        // Fading starts from the spawn color's byte at this offset, not from the particle's
        // current value.
        int f0 = initialColor[colorAttribute] & 255;
        int denom = lifespan - deadline;
        int nr, value;

        for(int i = 0; n < count; ++i)
        {
            nr = lifetimes[i];

            if(nr != Integer.MIN_VALUE)
            {
                ++n;

                // Removal is checked first, so when lifespan equals deadline the division below is
                // never reached.
                if(nr >= lifespan)
                 {
                     removeParticle(i);
                     --n;
                 }
                else if(nr >= deadline)
                {
                    // The value falls in a straight line from f0 at deadline to 0 at lifespan:
                    // with f0 200, deadline 1000, lifespan 2000 and age 1500, the result is 100.
                    value = f0 - ( (nr - deadline) * f0) / denom;

                    colors[ci] = (byte)value;
                }
                else colors[ci] = (byte)255;
            }

            // Moves to the same byte offset in the next slot's color entry.
            ci += vertexStride; //next particle.
        }
    }

    protected void fadeParticleColor(int thisMatrix, float secs, int deadline, int lifespan)
    {
        int n = lifetimes[thisMatrix];

        if(n >= lifespan)
        {
            removeParticle(thisMatrix);
        }
        else
        {
            int ci = colorAttribute;

            // Applies the same fade rule as fadeColor() to one slot, at that slot's color offset.
            int index = (thisMatrix * vertexStride) + ci;
            if(n >= deadline)
            {
                int f0 = initialColor[ci] & 255;
                colors[index] = (byte)(f0 - ( (n - deadline) * f0) / (lifespan - deadline));
            }
            else colors[index] = (byte)255;
        }
    }

    protected void advanceFrames(float secs, int maxFrames, boolean delete)
    {
        int n = 0, totalFrame, lifetime;

        for(int i = 0; n < count; ++i)
        {
            lifetime = lifetimes[i];

            if(lifetime != Integer.MIN_VALUE)
            {
                ++n;

                // Frames move forward by one per call, whatever secs is.
                totalFrame = ++frames[i];

                // At maxFrames the particle is either removed or sent back to frame 0, so with
                // looping a frame stays between 0 and maxFrames - 1.
                if(totalFrame == maxFrames)
                {
                    if(delete)
                    {
                        removeParticle(i);
                        --n;
                    }
                    else frames[i] = 0;
                }
            }
        }
    }

    protected void growSize(float secs, float endSize)
    {
        int nn = 0;
        float[] radii = sizes;
        int[] lifetimes = this.lifetimes;

        for(int i = 0; nn < count; ++i)
        {
            if(lifetimes[i] != Integer.MIN_VALUE)
            {
                ++nn;

                // endSize is added once per call, not scaled by time. A negative value shrinks the
                // particle, which is removed once its size reaches zero or less.
                if( (radii[i] += endSize) <= 0)
                {
                    removeParticle(i);
                    --nn;
                }
            }
        }
    }

    //}} ---------------- Simulation helpers ----------------

    public void setFloorY(float floorY)
    {
        this.floorY = floorY;
    }

    public final float getFloorY()
    {
        return floorY;
    }

    //{{ ---------------- Bounds ----------------

    @Override
    protected BoundingBox combineBounds(BoundingBox parent, BoundingBox self)
    {
        // The parent box is ignored, and the particles' own extent is returned.
        removeStateListener(self);
        return self;
    }

    protected void removeStateListener(BoundingBox bounds)
    {
        if(count == 0)
        {
            // With no live particles the box is emptied instead of being built.
            bounds.clear();
        }
        else
        {
            bounds.begin();
            hasStateListener(bounds);
        }
    }

    /** Extends the bounds by every live particle. */
    protected void hasStateListener(BoundingBox into)
    {
        int n = 0;
        for(int i = 0; n < count; ++i)
        {
            if(lifetimes[i] != Integer.MIN_VALUE)
            {
                float psize = sizes[i],
                      x = positions[3 * i + 0],
                      y = positions[3 * i + 1],
                      z = positions[3 * i + 2];

                // Each particle counts as a cube whose half-width is its size.
                float x0 = x - psize,
                      y0 = y - psize,
                      z0 = z - psize,
                      x1 = x + psize,
                      y1 = y + psize,
                      z1 = z + psize;

                into.extendCorners(x0, y0, z0, x1, y1, z1);
                ++n;
            }
        }
    }

    /** Particle hit test; finds nothing by default. */
    public int hitTest(int instance, Vector3 rayOrigin, float boundingRadius)
    {
        return -1;
    }

    @Override
    protected int defaultWordCount()
    {
        // The highest flag word index this class uses is 6, which seven words cover if they are
        // numbered from zero.
        return 7;
    }
}
