/*
 * Holds a planar affine transform: x and y scale, an angle about z in radians, and the x, y, z
 * offsets kept by Translation. The vertex methods and addVector apply scale then offset per
 * component, while writeMatrix and scaleByVector also use the angle; vertex z only gets the
 * offset. Rotation is taken only as a z-axis quaternion or angle step. Temporary instances come
 * from a static pool of 16 through obtain() and release().
 */
package com.nornetor.d.q.stack;

import com.nornetor.d.log.Logger;
import com.nornetor.d.q.vecmath.Vector3;

/** This class implements an affine xform that involves: translation; scaling;
 * rotation.
 *
 * @opt operations
 *
 */

public class TransformT2SR extends Translation {
    /**
     * Pool shared by all instances: obtain() hands out the slot at poolIndex2 and advances,
     * release() steps back, so calls pair in LIFO order and at most 16 can be held; a 17th obtain
     * indexes past the array.
     */
    private static int poolIndex2;
    private static final Transform[] pool2 = new Transform[16];

    private float scaleX     = 1;
    private float scaleY     = 1;
    /**
     * Angle in radians, as passed to Math.cos and Math.sin.
     */
    private float angle      = 0;

    /** Create a new instance which is identity.
    **/
    public TransformT2SR() { super(6); }

    /** Clone the elements of another instance.
    **/
    public TransformT2SR(TransformT2SR other) {
        super(other);
        scaleX = other.scaleX;
        scaleY = other.scaleY;
        angle  = other.angle;
    }

    @Override
    public Object copy() {
        return new TransformT2SR(this);
    }

    @Override
    public final void push() {
        // Resets the inherited translation, then scale to 1 and angle to 0.
        super.push();
        scaleX =
        scaleY = 1;
        angle  = 0;
    }

    @Override
    protected void setCurrent(Transform source) {
        // The source must be a TransformT2SR; any other class fails the cast.
        copyFrom((TransformT2SR) source);
    }

    protected void copyFrom(TransformT2SR source) {
        super.copyFrom(source);
        scaleX = source.scaleX;
        scaleY = source.scaleY;
        angle  = source.angle;
    }

    /** Apply translation and scale in vertex order.
    **/
    @Override
    public final void offsetVertices2D(float[] d,
            int off0,
            int count,
            int mode,
            int stride
    ) {
        // Only mode 1 does anything. stride drops by the step taken inside a vertex, so stride 4
        // from offset 0 touches 0 and 1, then 4 and 5; the angle is not applied.
        if (mode == 1) {
            stride -= 1;

            for (int v = 0; v < count; v++) {
                d[off0] = (d[off0] * scaleX) + offsetX;
                off0 ++;
                d[off0] = (d[off0] * scaleY) + offsetY;

                off0 += stride;
            }
        }
    }

    /** Apply translation and scale in vertex order.
    **/
    @Override
    public final void offsetVertices3D(float[] d,
            int off0,
            int count,
            int mode,
            int stride
    ) {
        if (mode == 1) {
            // stride drops by the two steps taken inside a vertex; z gets the offset without
            // scaling.
            stride -= 2;

            for (int v = 0; v < count; v++) {
                d[off0] = (d[off0] * scaleX) + offsetX;
                off0 ++;
                d[off0] = (d[off0] * scaleY) + offsetY;
                off0 ++;
                d[off0] += offsetZ;

                off0 += stride;
            }
        }
    }

    @Override
    public final void offsetVertices(float[] d,
            int off0,
            int count,
            int stride
    ) {
        // Only the first vertex's w at off0 + 3 is tested; when it is 0, no vertex is changed.
        if (d[off0 + 3] != 0.0f) { // points only (w != 0)
            stride -= 2;

            for (int v = 0; v < count; v++) {
                d[off0] = (d[off0] * scaleX) + offsetX;
                off0 ++;
                d[off0] = (d[off0] * scaleY) + offsetY;
                off0 ++;
                d[off0] += offsetZ;

                off0 += stride;
            }
        }
    }

    @Override
    public final void addVector(Vector3 v3, int type) {
        // Only type 1 transforms the vector; other types leave it as is.
        if (type == 1) {
            v3.x = (v3.x * scaleX) + offsetX;
            v3.y = (v3.y * scaleY) + offsetY;
            v3.z += offsetZ;
        }
    }

    @Override
    public final void scaleByVector(Vector3 vs) {
        // With a rotation, vs is multiplied by the element-wise absolute values of the
        // rotate-scale block; x is saved because both new components use the old x. Angle pi/2,
        // scale (2, 3) and vs (1, 1) give about (3, 2).
        if ((dirtyFlags & 4) != 0) {
            float cta = (float) Math.cos(angle);
            float sta = (float) Math.sin(angle);

            float x = vs.x;
            vs.x =  (Math.abs(cta * scaleX)  * x) +
                    (Math.abs(sta * -scaleY) * vs.y);
            vs.y =  (Math.abs(sta * scaleX) * x) +
                    (Math.abs(cta * scaleY) * vs.y);
        }
        else if ((dirtyFlags & 2) != 0) {
            vs.x *= scaleX;
            vs.y *= scaleY;
        }
        /* else nothing to do */
    }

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
        // Only extX and extY become the scale, and only rotation type 2 is taken; other types are
        // reported through Logger.failIllegalState. Offsets are set directly and bits 1, 2 and 4
        // of props are ORed in.
        scale(extX, extY, extZ);
        
        if (type == 2) {
            setQuaternion(m[0], m[1], m[2], m[3]);
        }
        else { Logger.failIllegalState("Tfm3T2SR",
                "setSRT", "Rotation type unsupported: " + type
        ); }

        offsetX = posX;
        offsetY = posY;
        offsetZ = posZ;
        dirtyFlags |= (short) (props & 7);
    }

    @Override
    public final int fillVertices(Vector3 tmpScale2,
            float[] tmpRotate1,
            Vector3 tmpTrans0
    ) {
        tmpScale2.x = scaleX;
        tmpScale2.y = scaleY;
        tmpScale2.z = 1.0f;

        loadIdentity(tmpRotate1);

        tmpTrans0.x = offsetX;
        tmpTrans0.y = offsetY;
        tmpTrans0.z = offsetZ;
        
        return 2;
    }

    @Override
    public final void writeMatrix(float[] dst, int flags) {
        // Flags 0 writes a 4x4 with the translation in elements 3, 7 and 11: angle 0, scale (2,
        // 3), offset (5, 6, 0) give dst[0]=2, dst[5]=3, dst[3]=5, dst[7]=6. Other flags only log
        // through Logger.unimplemented and write nothing.
        float cta = (float) Math.cos(angle);
        float sta = (float) Math.sin(angle);

        if (flags == 0) {
            dst[0] = cta * scaleX;
            dst[1] = -sta * scaleY;
            dst[2] = 0;
            dst[4] = sta * scaleX;
            dst[5] = cta * scaleY;
            dst[6] = 0;
            dst[8] = 0;
            dst[9] = 0;
            dst[10] = 1;

            dst[3] = offsetX;
            dst[7] = offsetY;
            dst[11] = offsetZ;
            dst[12] = 0;
            dst[13] = 0;
            dst[14] = 0;
            dst[15] = 1;
        }
        else { Logger.unimplemented("Tfm3T2SR", "getTransformMatrix"); }
    }

    @Override
    public final void translateVector(int type,
            float x,
            float y,
            float z
    ) {
        // Type 0 scales x and y by the current scale first: scale (2, 3) and step (1, 1, 1) add
        // (2, 3, 1). Other types add the raw step.
        if (type == 0) {
            offsetX += scaleX * x;
            offsetY += scaleY * y;
            offsetZ += z;
        } else {
            offsetX += x;
            offsetY += y;
            offsetZ += z;
        }

        dirtyFlags |= 1;
    }

    @Override
    public final void scale(float x, float y, float z) {
        // z is ignored; this transform keeps no z scale.
        scaleX = x; scaleY = y; dirtyFlags |= 2;
    }

    @Override
    public final void setUniformScale(float scale) {
        scaleX =
        scaleY = scale; dirtyFlags |= 2;
    }

    @Override
    public final void scaleVector(int type, float x, float y, float z) {
        // Type 1 also scales the offsets, z included; the scale itself takes only x and y.
        if (type == 1) {
            offsetX *= x;
            offsetY *= y;
            offsetZ *= z;
        }

        scaleX *= x; scaleY *= y; dirtyFlags |= 2;
    }

    @Override
    public void scaleComponent(int comp, float v) {
        // Component 2 only sets the flag; any index other than 1 or 2 writes scaleX.
        dirtyFlags |= 2;

        switch (comp) {
        case 0: default: scaleX =   v; break;
        case 1:          scaleY =   v; break;
        case 2:                        break;
        }
    }

    @Override
    public final void setUnitVector(float[] dst) {
        dst[0] = scaleX; dst[1] = scaleY; dst[2] = 1;
    }

    /** Fill a vector with the scale components in the order:
     * 0.[X], 1.[Y], 2.[Z]. For a 2D transform the 3rd component is 1.
     * @param dst the vector to be filled
    **/
    @Override
    public void setUnitVector(Vector3 dst) {
        dst.x = scaleX;
        dst.y = scaleY;
        dst.z = 1;
    }

    @Override
    public float getScale(int comp) {
        switch (comp) {
        // Any index other than 0 or 1 returns 1.
        default: return 1;
        case 0: return scaleX;
        case 1: return scaleY;
        }
    }

    @Override
    public final boolean isComponentSet(int comp) {
        switch (comp) {
        default: return false;
        case 0: return scaleX < 0;
        case 1: return scaleY < 0;
        }
    }

    @Override
    public final float getScaleX() {
        // 1 only when both factors are exactly 1; any other scale, even (2, 2), gives
        // Float.MAX_VALUE.
        if ((scaleX == 1) && (scaleY == 1)) {
            return 1;
        }

        return Float.MAX_VALUE;
    }

    /**
     * Includes 1 for the fixed z scale, so (0.5, 0.5) gives 1.
     */
    @Override
    public final float getScaleY() { return Math.max(1.0f, Math.max(scaleX, scaleY)); }

    @Override
    public final float getScaleZ() { return Math.max(scaleX, scaleY); }

    /** Reset the scale to one.
    **/
    @Override
    public final void invalidate() {
        scaleX =
        scaleY = 1;

        dirtyFlags &= ~2;
    }

    /** Only a rotation about the z axis is taken. */
    @Override
    public void setQuaternion(float w, float x, float y, float z) {
        // Only x and y both 0 is taken: w becomes the angle, negated when z is negative. Any other
        // input changes neither angle nor flags.
        if ((x == 0.0f) && (y == 0.0f)) {
            if (z < 0) { angle = -w; } else { angle = w; }

            dirtyFlags |= 4;
        }
    }

    @Override
    public void setScaleComponent(int comp, float val) {
        // Sets the angle whatever comp is; exactly 0 clears the rotation bit.
        angle = val;

        if (val == 0.0f) {
            dirtyFlags &= ~4;
        }
        else { dirtyFlags |= 4; }
    }

    @Override
    public float getDelta(int index) {
        // Index 2 returns the angle; every other index 0.
        if (index == 2) { return angle; }

        return 0;
    }

    /**
     * Writes the angle into dst[0], then 0, 0, 1; fillVertices uses this for its rotation output.
     */
    @Override
    public void loadIdentity(float[] dst) { dst[0] = angle; dst[1] = 0; dst[2] = 0; dst[3] = 1; }

    /** Only a rotation about the z axis is added. */
    @Override
    public void setVector4(int type, float x, float y, float z, float w) {
        // Adds x to the angle, or subtracts it when w is negative, only when x is nonzero and y
        // and z are 0; type is ignored.
        if ((x != 0.0f) && (y == 0.0f) && (z == 0.0f)) {
            if (w < 0) { angle -= x; } else { angle += x; }

            dirtyFlags |= 4;
        }
    }

    @Override
    public Transform obtain(int type) {
        // Creates the slot's instance on first use and reuses it on later obtains.
        if (pool2[poolIndex2] == null) {
            pool2[poolIndex2] = new TransformT2SR();
        }

        return pool2[poolIndex2 ++];
    }

    @Override
    public void release(int type) {
        // Only moves the index back; the instance stays in its slot.
        -- poolIndex2;
    }

    @Override
    public int getKind() { return 1; }
}
