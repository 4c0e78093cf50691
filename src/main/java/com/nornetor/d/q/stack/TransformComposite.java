/*
 * Keeps a transform as separate translation (tx, ty, tz), scale (sx, sy, sz), an optional rotation
 * array and an optional cache matrix, and turns them into one Matrix4 only when asked. Each
 * mutator updates its fields and dirtyFlags (bit 1 translation, 2 scale, 4 rotation) and bumps
 * version. pop() compares version with lastVersion and rebuilds resolved only after a change: it
 * picks a Matrix4 setter from the flags, then multiplies in or copies the cache. writeMatrix,
 * getElement and the vertex and vector methods forward to pop(), so they work on a current matrix.
 * Subclasses supply the rotation layout through rebuild() and getMatrixType().
 */
package com.nornetor.d.q.stack;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.bounds.BoundingSphere;
import com.nornetor.d.q.vecmath.Vector3;

/** A transform kept as separate scale, rotation and translation parts that
 * are resolved into a matrix on demand, optionally combined with a cached
 * matrix.
 * @opt attributes
 * @opt operations
 *
 */
public abstract class TransformComposite extends TransformSRT {
    protected static final Matrix4 rotation = new Matrix4();
    private static final Vector3 scratch = new Vector3();

    /**
     * Rotation data in the layout getMatrixType() names; null until rebuild() is called, after
     * which the code indexes it directly.
     */
    float[] matrix;

    /**
     * Optional matrix combined into resolved by pop(); resolve() creates it on first use and
     * afterwards only resets it. While its flags carry a translation, scale or rotation bit,
     * clearTranslation, invalidate and beginEdit keep the matching bit in dirtyFlags.
     */
    protected Matrix4 cache;

    private float tx;
    private float ty;
    private float tz;

    private float sx;
    private float sy;
    private float sz;

    /**
     * Output matrix rebuilt in place by pop() and returned as is, so every caller gets this same
     * instance.
     */
    Matrix4 resolved;

    /**
     * Change counter that mutators increment; pop() rebuilds only when it differs from
     * lastVersion. As a short it wraps on overflow, and only inequality is tested.
     */
    short version;
    private short lastVersion;

    /**
     * Bit 0x20 is ORed into the type passed up. lastVersion -1 against version 0 makes the first
     * pop() rebuild, and scale starts at 1.
     */
    public TransformComposite(int typeCast) {
        super(typeCast | 0x20);
        sx = 1;
        sy = 1;
        sz = 1;
        resolved = new Matrix4();
        version = 0;
        lastVersion = -1;
    }

    /**
     * copyState bumps version from 0 to 1 while lastVersion stays 0, so the copy rebuilds on its
     * first pop().
     */
    public TransformComposite(TransformComposite other) {
        super(other);
        copyState(other);
    }

    @Override
    public Transform init(int type) {
        // Type 1 returns init(1) of the freshly resolved matrix; any other type returns a copy of
        // this transform.
        if (type == 1) {
            return pop().init(1);
        }

        return (Transform) copy();
    }

    /** Returns the resolved matrix, rebuilding it when the state has changed.
    **/
    @Override
    protected final Matrix4 pop() {
        // Without a cache the stored dirtyFlags choose the setter. With a cache the flags are
        // recomputed from the values, because kept bits may stand for the cache rather than for
        // this transform.
        if (version != lastVersion) {
            lastVersion = version;

            int flags;
            if (cache == null) {
                flags = dirtyFlags;
            }
            else { flags = computeFlags(); }

            // Example: after only setPosition(1, 2, 3) with no cache, flags is 1 and resolved
            // becomes the translation (1, 2, 3); adding scale() makes flags 3 and
            // setScaleTranslate is used.
            if (flags != 0) {
                switch (flags) {
                case 1: // just translation
                    resolved.setTranslationReset(tx, ty, tz);
                    break;
                case 2: // just scale
                    resolved.setScaleReset(sx, sy, sz);
                    break;
                case 3:
                    resolved.setScaleTranslate(sx, sy, sz,
                            tx, ty, tz
                    );
                    break;
                // Values 4 to 7 carry the rotation bit; bit 2 decides whether the scale is folded
                // in as well.
                default: // rotation involved
                    if ((flags & 2) == 0) { // translate/rotate only
                        resolved.setRotationTranslate(matrix,
                                getMatrixType(), tx, ty, tz
                        );
                    }
                    else {
                        resolved.setVertexData(sx, sy, sz,
                                matrix, getMatrixType(), tx, ty, tz,
                                dirtyFlags
                        );
                    }
                }
            }
            else if (cache == null) { resolved.push(); }

            // With flags 0 and no cache, resolved was reset by push(); with a cache, flags 0
            // copies the cache, otherwise the parts matrix is multiplied with it, writing back
            // into resolved.
            if (cache != null) {
                if (flags == 0) { resolved.copyFrom(cache); }
                else { Matrix4.multiply(resolved, cache, resolved); }
            }
        }

        return resolved;
    }

    /* - [Flags] ---------------------------------------------------------- */

    /** Returns the mask of the parts that hold values.
    **/
    private int computeFlags() {
        // Builds the mask from values rather than stored bits: 1 unless Vector3.isZero judges the
        // translation zero, 2 unless it judges the scale zero, and 4 whenever a rotation array
        // exists, whatever it holds.
        int flags;
        if (!Vector3.isZero(tx, ty, tz)) {
            flags = 1;
        }
        else { flags = 0; }

        if (!Vector3.isZero(sx, sy, sz)) {
            flags |= 2;
        }

        return matrix != null ? flags | 4 : flags;
    }

    /* - [State I/O] ------------------------------------------------------ */

    private void copyState(TransformComposite other) {
        // Copies every part and bumps version so the next pop() rebuilds; the rotation array and
        // cache go through ArrayUtils.copyExact and combine, which get the current target as well
        // as the source.
        resolved = (Matrix4) combine(resolved, other.resolved);

        tx = other.tx; ty = other.ty; tz = other.tz;
        sx = other.sx; sy = other.sy; sz = other.sz;

        matrix = ArrayUtils.copyExact(other.matrix, matrix);
        cache = (Matrix4) combine(cache, other.cache);
        
        version ++;
    }
    
    /**
     * Takes other's dirtyFlags before the values, so flags and values both match the source.
     */
    protected void copyFrom(TransformComposite other) {
        dirtyFlags = other.dirtyFlags;
        copyState(other);
    }

    /** Load the identity transform.
    **/
    @Override
    public void push() {
        // Clears every bit, sets translation to 0 and scale to 1; the rotation array itself is
        // left in place, and a cache is kept but reset through push().
        dirtyFlags = 0;
        tx = ty = tz = 0;
        sx = sy = sz = 1;
        if (cache != null) { cache.push(); }
        version ++;
    }

    /* - [Object import/export] ------------------------------------------- */

    @Override
    public void setVertexData(float extX,
            float extY,
            float extZ,
            float[] m,
            int type,
            float posX,
            float posY,
            float posZ,
            int props
    ) {
        sx = extX;
        sy = extY;
        sz = extZ;
        
        // Props bit 4 marks a rotation in m. Without it, an existing rotation bit goes through
        // beginEdit. With a matching type, matrix.length floats are copied, so m must be at least
        // that long; matrix is created first if no rotation was written yet.
        if ((props & 4) == 0) { // no rotation given
            if ((dirtyFlags & 4) != 0) {
                beginEdit();
            }
        }
        else if (type == getMatrixType()) { // easy copy
            if (matrix == null) { rebuild(); }
            System.arraycopy(m, 0, matrix, 0, matrix.length);
        }
        else if (type == 2) {
            // Type 2 data is read as four floats for setQuaternion; any other non-matching type
            // writes no rotation data.
            setQuaternion(m[0], m[1], m[2], m[3]);
        }
        
        tx = posX;
        ty = posY;
        tz = posZ;

        // Bits 1, 2 and 4 of props are ORed in and never cleared here; props 5 marks translation
        // and rotation and leaves an earlier scale bit set.
        dirtyFlags |= (short) (props & 7);

        version ++;
    }

    @Override
    public final int fillVertices(Vector3 tmpScale2,
            float[] tmpRotate1,
            Vector3 tmpTrans0
    ) {
        // Returns getMatrixType() so the caller can read tmpRotate1, which must hold matrix.length
        // floats and is left untouched when there is no rotation array.
        tmpScale2.x = sx;
        tmpScale2.y = sy;
        tmpScale2.z = sz;

        if (matrix != null) {
            System.arraycopy(matrix, 0, tmpRotate1, 0, matrix.length);
        }

        tmpTrans0.x = this.tx;
        tmpTrans0.y = this.ty;
        tmpTrans0.z = this.tz;

        return getMatrixType();
    }

    @Override
    public final void writeMatrix(float[] dst, int off) {
        // Resolves first, so dst gets the current parts combined with any cache.
        pop().writeMatrix(dst, off);
    }

    /* - [Visits to] ------------------------------------------------------ */

    @Override
    public void setPosition(float x, float y, float z) {
        tx = x; ty = y; tz = z; dirtyFlags |= 1;
        version ++;
    }
    
    @Override
    public final void setComponent(int component, float val) {
        // Component 1 sets ty, 2 sets tz, and any other index, 0 included, sets tx.
        dirtyFlags |= 1;
        version ++;

        switch (component) {
        case 0: default: tx = val; break;
        case 2:          tz = val; break;
        case 1:          ty = val; break;
        }
    }

    @Override
    public final void rotate(float x) {
        // Writes only tx and marks the translation.
        tx = x;
        dirtyFlags |= 1;
        version ++;
    }

    @Override
    public final void setY(float y) {
        ty = y;
        dirtyFlags |= 1;
        version ++;
    }

    /** Clears the translation; the flag stays while the cache translates.
     */
    @Override
    public void clearTranslation() {
        if (cache == null || ((cache.dirtyFlags & 1) == 0)) {
            dirtyFlags &= ~1;
        }

        tx = ty = tz = 0;
        version ++;
    }

    /* - [Vector] --------------------------------------------------------- */

    @Override
    public void translateVector(int type, float x, float y, float z) {
        // type is ignored; the sum goes through setPosition, which sets the flag and bumps
        // version.
        setPosition(tx + x, ty + y, tz + z);
    }

    @Override
    public void getVector(float[] dst) {
        dst[0] = tx; dst[1] = ty; dst[2] = tz;
    }

    @Override
    public void getVector(Vector3 dst) {
        dst.x = tx; dst.y = ty; dst.z = tz;
    }

    @Override
    public float getComponent(int component) {
        switch (component) {
        // Any index other than 1 or 2 reads tx.
        case 0: default:
            return tx;
        case 1:
            return ty;
        case 2:
            return tz;
        }
    }
    
    /* - [Scalars] -------------------------------------------------------- */

    @Override
    public void scale(float sx, float sy, float sz) {
        this.sx = sx; this.sy = sy; this.sz = sz; dirtyFlags |= 2;
        version ++;
    }

    @Override
    public void scaleComponent(int component, float val) {
        dirtyFlags |= 2;
        version ++;

        switch (component) {
        // Any index other than 1 or 2 writes sx.
        case 0: default:
            sx = val;
            break;
        case 1:
            sy = val;
            break;
        case 2:
            sz = val;
            break;
        }
    }

    @Override
    public void invalidate() {
        // Resets scale to 1 and clears bit 2 unless the cache carries a scale.
        if (cache == null || ((cache.dirtyFlags & 2) == 0)) {
            dirtyFlags &= ~2;
        }

        sx = sy = sz = 1;
        version ++;
    }

    @Override
    public void setUnitVector(float[] fs) {
        fs[0] = sx; fs[1] = sy; fs[2] = sz;
    }
    
    @Override
    public void setUnitVector(Vector3 dst) {
        dst.x = sx; dst.y = sy; dst.z = sz;
    }

    @Override
    public float getScale(int component) {
        switch (component) {
        case 0:
            return sx;
        case 1:
            return sy;
        default:
            return sz;
        }
    }

    @Override
    public void scaleVector(int type, float x, float y, float z) {
        // Multiplies the current scale per axis and ignores type; scale (2, 1, 1) times (3, 2, 1)
        // gives (6, 2, 1).
        scale(sx * x, sy * y, sz * z);
    }

    @Override
    public final float getScaleX() {
        // Returns 1 with no scale bit, the shared value for a uniform scale such as (2, 2, 2), and
        // Float.MAX_VALUE for one like (1, 2, 3); rotation is not considered.
        if ((dirtyFlags & 2) == 0) {
            return 1;
        }

        if ((sx == sy) && (sy == sz)) {
            return sx;
        }

        return Float.MAX_VALUE;
    }

    /**
     * Largest of the three factors, e.g. 3 for (1, 3, 2).
     */
    @Override
    public final float getScaleY() { return Math.max(sx, Math.max(sy, sz)); }

    /**
     * Largest of sy and sz only, so (5, 1, 2) gives 2.
     */
    @Override
    public final float getScaleZ() { return Math.max(sy, sz); }

    @Override
    public final boolean isComponentSet(int component) {
        // True when that axis's factor is negative; 0 checks x, 1 checks y, any other index z.
        switch (component) {
        case 0:
            return sx < 0;
        case 1:
            return sy < 0;
        default:
            return sz < 0;
        }
    }

    /* - [Rotation] ------------------------------------------------------- */

    @Override
    public void beginEdit() {
        // Clears the rotation bit unless the cache carries one; the rotation array is kept.
        if (cache == null || ((cache.dirtyFlags & 4) == 0)) {
            dirtyFlags &= ~4;
        }

        version ++;
    }

    @Override
    public final void setScaleComponent(int component, float val) {
        // Creates the array through rebuild() if needed; component must be below matrix.length.
        if (matrix == null) {
            rebuild();
        }

        matrix[component] = val;
        dirtyFlags |= 4;
        version ++;
    }

    @Override
    public final float getDelta(int index) {
        // Returns 0 when no rotation array exists; otherwise index must lie inside it.
        if (matrix == null) {
            return 0;
        }

        return matrix[index];
    }

    @Override
    public void setSRT(float w, float x, float y, float z) {
        // resetCache runs first, so the cache bits that clearTranslation and invalidate test are
        // those left after the cache's push(); the quaternion goes last, onto zero translation and
        // unit scale.
        resetCache();
        clearTranslation();
        invalidate();
        setQuaternion(w, x, y, z);
    }

    /* - [Render] --------------------------------------------------------- */

    /** Set or clear the cached matrix that is combined into the resolved
     * matrix.
    **/
    public void resolve(float[] tmp, int flags) {
        // A null array or zero flags resets the cache, if any, and drops each bit whose part holds
        // nothing: rotation without an array, scale when all factors are 0, translation when all
        // offsets are 0.
        if ((tmp == null) || (flags == 0)) {
            if (cache != null) { cache.push(); }

            if (matrix == null) { dirtyFlags &= ~4; }
            if (sx == 0 && sy == 0 && sz == 0) { dirtyFlags &= ~2; }
            if (tx == 0 && ty == 0 && tz == 0) { dirtyFlags &= ~1; }
        }
        else {
            // Otherwise the cache is created on first use, loaded from tmp, and the same flags
            // ORed into dirtyFlags; flags 3 sets bits 1 and 2.
            if (cache == null) { cache = new Matrix4(); }
            
            cache.setValues(tmp, flags);
            dirtyFlags |= (short) flags;
        }

        version ++;
    }

    public void resetCache() { resolve(null, 0); }

    public final Matrix4 getCache() { return cache; }

    public final int getCacheFlags() { return cache == null ? 0 : cache.dirtyFlags; }

    /**
     * Constant 4, the value this class uses as its rotation bit.
     */
    public static int getFlags() {
        return 4;
    }

    /* - [Delegation] ----------------------------------------------------- */

    @Override
    public final float getElement(int index) {
        // Resolves first, like the forwarding methods below, so any pending change is in the
        // matrix before it is read or applied.
        return pop().getElement(index);
    }

    @Override
    public void offsetVertices2D(float[] vs, int off, int count, int mode, int stride) {
        pop().offsetVertices2D(vs, off, count, mode, stride);
    }

    @Override
    public final void offsetVertices3D(float[] vs, int off, int count, int mode, int stride) {
        pop().offsetVertices3D(vs, off, count, mode, stride);
    }

    @Override
    public final void addVector(Vector3 v3, int k) {
        pop().addVector(v3, k);
    }

    @Override
    public final void scaleByVector(Vector3 v3) {
        pop().scaleByVector(v3);
    }

    @Override
    public final void offsetVertices(float[] vs, int off, int count, int stride) {
        pop().offsetVertices(vs, off, count, stride);
    }

    @Override
    public final void setOffset(BoundingSphere extend) {
        pop().setOffset(extend);
    }

    @Override
    public Transform obtain(int type) {
        // Type 1 forwards to resolved with type 0 without rebuilding it; any other type returns
        // null.
        if (type == 1) {
            return resolved.obtain(0);
        }

        return null;
    }

    @Override
    public void release(int type) {
        if (type == 1) {
            resolved.release(0);
        }
    }

    /**
     * setVertexData and setScaleComponent index matrix right after calling this, so it must leave
     * matrix non-null.
     */
    protected abstract void rebuild();

    /**
     * Layout tag passed to the Matrix4 setters and returned by fillVertices; setVertexData copies
     * rotation data directly only when the caller's type equals it.
     */
    protected abstract int getMatrixType();
}
