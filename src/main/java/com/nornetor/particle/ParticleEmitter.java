package com.nornetor.particle;

import com.nornetor.arrays.IntSequence;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.NamedComponent;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.math.MathUtil;

public class ParticleEmitter extends NamedComponent
{
    /**
     * Shared scratch point for every emitter. onTick overwrites it on each spawn, so its value
     * only holds until the next sampleOrigin call.
     */
    private static final Vector3 entry = new Vector3();

    //{{ ---------------- Data members ----------------

    private Transform sourceEmitter; //cached owner transform relative to the system.

    /** Spawn velocity on the third axis, sampled like the groups below. */
    protected float originA, originB, originC;
    private BoundingVolume[] children;
    private float[] childWeights;
    private float totalWeight;             //cached sum of child weights.

    private IntSequence selector;            //optional sequence of source indices.
    private float scale = 1f;              //multiplied into every spawned size.
    private int mode = 0;                //flags passed to each spawned particle.
    private float minLifetime = 200f;      //base spawn interval in ms.
    private int spawnTarget = -1;
    protected int groupId = -1;     //id matched by findEmitterIndex().

    private ParticleSystem system;             //the system that owns this emitter.
    private float spreadX,             //sampled origin used when no children exist.
                  spreadY,
                  spreadZ;
    private float baseScale,           //spawn size range (Float.MAX_VALUE => taken from the source).
                  minScale,
                  maxScale;
    /** Spawn velocity per axis: start + lower bound + a random part of (upper - lower bound). */
    protected float group0A, group0B, group0C,
                    group1A, group1B, group1C;
    private float maxLifetime; //random extra spawn interval.
    private float spawnTimer;              //time left until the next spawn.

    //}} ---------------- Construction ----------------

    public ParticleEmitter() {}

    public ParticleEmitter(int mode) {
        this.mode = mode;
    }

    /**
     * The copy shares the same system and starts with a null sourceEmitter, so it builds its own
     * cached transform on its first acquireSource.
     */
    public ParticleEmitter(ParticleEmitter from)
    {
        super(from);

        system = from.system;

        spreadX = from.spreadX;
        spreadY = from.spreadY;
        spreadZ = from.spreadZ;
        baseScale = from.baseScale;
        minScale = from.minScale;
        maxScale = from.maxScale;
        scale = from.scale;
        mode = from.mode;
        children = from.children;
        childWeights = from.childWeights;
        totalWeight = from.totalWeight;
        selector = from.selector;

        group0A = from.group0A;
        group0B = from.group0B;
        group0C = from.group0C;
        group1A = from.group1A;
        group1B = from.group1B;
        group1C = from.group1C;
        originA = from.originA;
        originB = from.originB;
        originC = from.originC;

        minLifetime = from.minLifetime;
        maxLifetime = from.maxLifetime;

        spawnTimer = from.spawnTimer;
        spawnTarget = from.spawnTarget;
        groupId = from.groupId;
    }

    @Override
    public Object copy()
    {
        return new ParticleEmitter(this);
    }

    //{{ ---------------- System / configuration ----------------

    /** Bind the emitter to the system that owns it (needed to reach the sources). */
    public void setSystem(ParticleSystem system)
    {
        this.system = system;
    }

    public final ParticleSystem getSystem()
    {
        return system;
    }

    /** @param selector   source indices to pick from, or null for all sources. */
    public void setSelector(IntSequence selector)
    {
        this.selector = selector;
    }

    public final int getMode()
    {
        return mode;
    }

    /** Fixed sampling point used when no child volumes are configured. */
    public void setSpread(float x, float y)
    {
        spreadX = x;
        spreadY = y;
    }

    /**
     * kids must not be null. Each volume is stored as its own copy(), and the weights are cached
     * with their running total so sampleOrigin can pick by weight without summing them again.
     */
    public void setChildren(BoundingVolume[] kids)
    {
        int k = kids.length;
        children = new BoundingVolume[k];
        childWeights = new float[k];
        totalWeight = 0f;

        for(int i = 0; i < k; ++i)
        {
            BoundingVolume clone = (BoundingVolume)kids[i].copy();
            children[i] = clone;
            float w = clone.getMeasure(); //selection weight of the volume
            childWeights[i] = w;
            totalWeight += w;
        }
    }

    /** Spawn size = baseScale (Float.MAX_VALUE takes the source's size) plus
     * a random value between the two bounds, all multiplied by the scale. */
    public void setScale(float x, float y, float z)
    {
        baseScale = x; minScale = y; maxScale = z;
    }

    /**
     * The lower bound is mirrored below lo: setScaleRange(2, 5) stores base 2, lower bound -1 and
     * upper bound 5.
     */
    public final void setScaleRange(float lo, float hi)
    {
        setScale(lo, lo - (hi - lo), hi);
    }

    public final float getBaseScale()
    {
        return baseScale;
    }

    /**
     * @param i   0 for the lower bound, else the upper bound.
     * @return the requested scale bound.
     */
    public final float getScaleBound(int i)
    {
        return i == 0? minScale: maxScale;
    }

    /**
     * Unlike computeSize, this uses a base of Float.MAX_VALUE as a plain number, not as "take the
     * source's size".
     */
    protected float computeScale(float r)
    {
        float b = baseScale;

        return MathUtil.lerp(minScale + b, b + maxScale, r) * scale;
    }

    /**
     * index is a source index in the system. Example: base 2, bounds -1 and 5, scale 0.5 give a
     * size between (2 - 1) * 0.5 = 0.5 and (2 + 5) * 0.5 = 3.5.
     */
    protected float computeSize(int index)
    {
        float b = baseScale;
        if(b == Float.MAX_VALUE) //take the size from the source.
        {
            WeightedItem source = system.getSource(index);

            b = source instanceof WeightedModel?
                ((WeightedModel)source).getModel().getWidth() / 2f:
                source.getRadius();
        }

        // With both bounds zero, no random number is drawn and the size is exactly base times
        // scale.
        if(minScale != 0 || maxScale != 0)
        {
            b += minScale + (maxScale - minScale) * MathUtil.randomFloat();
        }

        return b * scale;
    }

    /**
     * @param groupNo   0 and 1 set the two groups, any other value the origin values.
     * @param x   start value
     * @param y   lower bound
     * @param z   upper bound
     */
    public void setGroup(int groupNo, float x, float y, float z)
    {
        if(groupNo == 0)
        {
            group0A = x;
            group0B = y;
            group0C = z;
        }
        else if(groupNo == 1)
        {
            group1A = x;
            group1B = y;
            group1C = z;
        }
        else
        {
            originA = x;
            originB = y;
            originC = z;
        }
    }

    /**
     * Any index other than 0 reads group 1.
     */
    public final float getGroupStart(int index)
    {
        return index == 0? group0A: group1A;
    }

    /**
     * Any group other than 0 reads group 1. Index 0 gives the lower bound and any other index the
     * upper bound.
     */
    public final float getGroupValue(int group, int index)
    {
        if(group == 0) return index == 0? group0B: group0C;
        return index == 0? group1B: group1C;
    }

    /**
     * @param min   base spawn interval.
     * @param max   random extra spawn interval.
     */
    public void setLifetimeRange(float min, float max)
    {
        minLifetime = min;
        maxLifetime = max;
        // The first spawn is delayed by a random fraction of min + max, so emitters configured
        // together do not all fire on the same tick.
        spawnTimer = (minLifetime + maxLifetime) * MathUtil.randomFloat();
    }

    public final float getMinLifetime()
    {
        return minLifetime;
    }

    public final float getMaxLifetime()
    {
        return maxLifetime;
    }

    /**
     * onTick keeps spawning until the timer turns positive, so this must return positive values
     * often enough. If it never returns more than zero, that loop does not end.
     */
    protected float computeLifetime()
    {
        return minLifetime + MathUtil.randomSignedFloat() * maxLifetime;
    }

    public void setSpawnTarget(int index)
    {
        spawnTarget = index;
    }

    public void setGroupId(int id)
    {
        groupId = id;
    }

    public void invertSpread()
    {
        spreadX = -spreadX;
    }

    //{{ ---------------- Tick ----------------

    /**
     * Spawns particles on the configured interval, using the owner's
     * transform (if any) for each spawn.
     */
    @Override
    protected void onTick(int delta)
    {
        spawnTimer -= delta;

        Transform source = null;

        // A large delta spawns several particles in one tick, and leftover negative time carries
        // into the next interval.
        while(spawnTimer <= 0)
        {
            spawnTimer += computeLifetime();

            // The source is acquired lazily, so a tick without spawns does no transform work. A
            // null result is retried on each further spawn in the same tick.
            if(source == null) source = acquireSource();

            // When no point is produced nothing spawns, but the interval has already been
            // consumed.
            if(sampleOrigin(entry))
            {
                if(source == null)
                {
                    spawnAt(entry.x, entry.y, entry.z, Float.MAX_VALUE);
                }
                else
                {
                    int flags = source.reset();

                    // An exact (0,0,0) sample takes the source's own vector instead of being
                    // passed through addVector.
                    if(entry.x == 0 && entry.y == 0 && entry.z == 0)
                    {
                        source.getVector(entry);
                    }
                    else source.addVector(entry, 1);

                    int pi = spawnAt(entry.x, entry.y, entry.z, Float.MAX_VALUE);

                    if(pi != -1)
                    {
                        ParticleSystem system = getSystem();

                        // When flag bit 4 from reset and emitter flag 1 are both set, the system
                        // must be a WobbleRenderable or the cast throws.
                        if((flags & 4) != 0 && hasAllFlags(1))
                        {
                            WobbleRenderable wf = (WobbleRenderable)system;
                            wf.phases[pi] = source.getDelta(2);
                        }
                    }
                }
            }
        }
    }

    /** @return the transform for the next spawn, or null. */
    protected Transform acquireSource()
    {
        // A null result means spawns use the sampled points untransformed, in system space.
        SceneNode owner = getOwner();
        if(owner == null) return null;

        if(system.getWorldTransform().pushCopy())
        {
            return owner.getWorldTransform();
        }

        // The cached transform is overwritten on every call, so a returned sourceEmitter is only
        // valid until the next call.
        if(sourceEmitter == null)
        {
            sourceEmitter = owner.getTransform().init(1);
        }

        owner.transferTo(system, sourceEmitter);
        return sourceEmitter;
    }

    protected boolean sampleOrigin(Vector3 v)
    {
        if(children != null) //pick a child volume by weight.
        {
            return children[MathUtil.pickWeighted(childWeights, totalWeight)].randomPoint(v);
        }

        v.x = spreadX;
        v.y = spreadY;
        v.z = spreadZ;
        return true;
    }

    //{{ ---------------- Spawning ----------------

    /**
     * Spawns a particle at the given point (in system space).
     *
     * @param x,y,z      spawn point.
     * @param size   Float.MAX_VALUE => computed (computeSize).
     * @return the particle index, or -1 on failure.
     */
    public final int spawnAt(float x, float y, float z, float size)
    {
        // Selector entries must be valid source indices, because computeSize and the system index
        // sources with them.
        int modelIndex = selector == null?
            MathUtil.randomInt(system.getSourceCount()):
            selector.get(MathUtil.randomInt(selector.getSize()));

        if(size == Float.MAX_VALUE) size = computeSize(modelIndex);

        // Each velocity axis is start + lower + (upper - lower) * r. For example, start 1, lower
        // -2, upper 2 and r 0.25 give 1 - 2 + 1 = 0. spawnTarget goes out as the target, mode as
        // the particle flags, and the frame is always 0.
        return spawnParticle(x, y, z,
            group0A + group0B + (group0C - group0B) * MathUtil.randomFloat(),
            group1A + group1B + (group1C - group1B) * MathUtil.randomFloat(),
            originA + originB + (originC - originB) * MathUtil.randomFloat(),
                size, spawnTarget, modelIndex, 0, mode);
    }

    /**
     * Override point for spawning. By default it forwards unchanged to the system.
     */
    public int spawnParticle(float x, float y, float z,
        float vx, float vy, float vz,
        float size, int target, int model, int frame, int flags)
    {
        return system.spawnParticle(x, y, z, vx, vy, vz, size, target, model, frame, flags);
    }

    /** @return the index of the first emitter in the array with the requested group
     *  number.
     */
    public static int findEmitterIndex(ObjectArray emitters, int requested)
    {
        // Counting non-null entries lets the loop stop after the last emitter without a length
        // bound. Every non-null entry must be a ParticleEmitter. Returns -1 when no emitter
        // matches.
        int nn = emitters.getNonNullCount();
        ParticleEmitter pc;

        for(int i = 0; nn > 0; ++i)
        {
            pc = (ParticleEmitter)emitters.elementAt(i);

            if(pc != null)
            {
                if(pc.groupId == requested) return i;
                --nn;
            }
        }

        return -1;
    }
}
