/*
 * Combines the offsets kept by Translation with one scale factor for all three axes. The vertex
 * methods scale each coordinate and then add the offset, and writeMatrix places the factor on the
 * diagonal. Where callers pass per-axis values, only the first becomes the scale. There is no
 * rotation: setVertexData ignores the rotation arguments and masks props to the translation and
 * scale bits.
 */
package com.nornetor.d.q.stack;

import com.nornetor.math.MathUtil;
import com.nornetor.d.q.vecmath.Vector3;

/** A translation combined with a uniform scale.
 *
 * @opt operations
**/
public class TransformUniformScale extends Translation {
    /**
     * Public, so it can be set directly; a direct write leaves dirtyFlags unchanged.
     */
    public float scale = 1.0F;

    public TransformUniformScale() {
        super(2);
    }

    public TransformUniformScale(TransformUniformScale other) {
        super(other); scale = other.scale;
    }

    @Override
    public Object copy() { return new TransformUniformScale(this); }

    @Override
    protected void setCurrent(Transform source) {
        // The source must be a TransformUniformScale; any other class fails the cast.
        copyFrom((TransformUniformScale) source);
    }

    protected void copyFrom(TransformUniformScale source) {
        super.copyFrom(source);
        scale = source.scale;
    }

    @Override
    public final void push() {
        // Resets the inherited translation and the scale to 1.
        super.push();
        scale = 1;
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
        // Only extX becomes the scale, and m and type are unused; props & 3 keeps bits 1 and 2, so
        // a rotation bit in props is dropped.
        scale(extX, extY, extZ);

        offsetX = posX;
        offsetY = posY;
        offsetZ = posZ;
        dirtyFlags |= (short) (props & 3);
    }

    @Override
    public final int fillVertices(Vector3 tmpScale2,
            float[] tmpRotate1,
            Vector3 tmpTrans0
    ) {
        // All three scale outputs get the same factor, the rotation gets the first four IDENTITY4
        // values, and layout 2 is returned.
        tmpScale2.x = tmpScale2.y = tmpScale2.z = scale;
        System.arraycopy(MathUtil.IDENTITY4, 0,
                tmpRotate1, 0, 4
        );

        tmpTrans0.x = offsetX;
        tmpTrans0.y = offsetY;
        tmpTrans0.z = offsetZ;

        return 2;
    }

    @Override
    public final void writeMatrix(float[] dst, int flags) {
        // With flags 0, the scale is written on the diagonal and the raw offset into
        // dst[3], dst[7] and dst[11]. For example, scale 2 with offset (1,0,0) gives dst[3]=1. Other flags write
        // the scale on the diagonal and the raw offset into dst[12..14].
        if (flags == 0) {
            dst[ 0] = scale;
            dst[ 1] = 0;
            dst[ 2] = 0;
            dst[ 4] = 0;
            dst[ 5] = scale;
            dst[ 6] = 0;
            dst[ 8] = 0;
            dst[ 9] = 0;
            dst[10] = scale;

            dst[ 3] = offsetX;
            dst[ 7] = offsetY;
            dst[11] = offsetZ;
            dst[12] = 0;
            dst[13] = 0;
            dst[14] = 0;
            dst[15] = 1;
        }
        else {
            dst[ 0] = scale;
            dst[ 1] = 0;
            dst[ 2] = 0;
            dst[ 4] = 0;
            dst[ 5] = scale;
            dst[ 6] = 0;
            dst[ 8] = 0;
            dst[ 9] = 0;
            dst[10] = scale;

            dst[ 3] = 0;
            dst[ 7] = 0;
            dst[11] = 0;
            dst[12] = offsetX;
            dst[13] = offsetY;
            dst[14] = offsetZ;
            dst[15] = 1;
        }
    }

    @Override
    public final void translateVector(int type,
            float x,
            float y,
            float z
    ) {
        // Type 0 scales the step by the factor first: scale 2 and step (1, 1, 1) add (2, 2, 2).
        // Other types add it raw.
        if (type == 0) {
            offsetX += scale * x;
            offsetY += scale * y;
            offsetZ += scale * z;
        } else {
            offsetX += x;
            offsetY += y;
            offsetZ += z;
        }

        dirtyFlags |= 1;
    }

    @Override
    public final void scale(float extX, float extY, float extZ) {
        // Only extX is used.
        scale = extX; dirtyFlags |= 2;
    }

    /** Reset the scale to one.
    **/
    @Override
    public final void invalidate() {
        scale = 1; dirtyFlags &= ~2;
    }

    /* - [Visits to] ------------------------------------------------------ */

    @Override
    public final void offsetVertices2D(float[] d,
            int off0,
            int count,
            int mode,
            int stride
    ) {
        if (mode == 1) {
            // Only mode 1 does anything; stride drops by the step taken inside a vertex, so stride
            // 2 walks consecutive (x, y) pairs.
            stride -= 1;

            for (int v = 0; v < count; v++) {
                d[off0] = (d[off0] * scale) + offsetX;
                off0 ++;
                d[off0] = (d[off0] * scale) + offsetY;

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
            // z is scaled as well; stride drops by the two steps taken inside a vertex.
            stride -= 2;

            for (int v = 0; v < count; v++) {
                d[off0] = (d[off0] * scale) + offsetX;
                off0 ++;
                d[off0] = (d[off0] * scale) + offsetY;
                off0 ++;
                d[off0] = (d[off0] * scale) + offsetZ;

                off0 += stride;
            }
        }
    }

    @Override
    public final void addVector(Vector3 v3, int type) {
        // Only type 1 applies the transform, through Vector3.scaleAdd with the factor and the
        // three offsets.
        if (type == 1) {
            v3.scaleAdd(scale, offsetX, offsetY, offsetZ);
        }
    }

    @Override
    public final void offsetVertices(float[] d,
            int off0,
            int count,
            int stride
    ) {
        // Only the first vertex's w at off0 + 3 is tested; when it is 0, nothing is changed.
        if (d[off0 + 3] != 0.0f) { // points only (w != 0)
            stride -= 2;

            for (int v = 0; v < count; v++) {
                d[off0] = (d[off0] * scale) + offsetX;
                off0 ++;
                d[off0] = (d[off0] * scale) + offsetY;
                off0 ++;
                d[off0] = (d[off0] * scale) + offsetZ;

                off0 += stride;
            }
        }
    }

    /** This will return the uniform scale for every component.
    **/
    @Override
    public float getScale(int component) {
        // The index is not checked; every component reports the same factor.
        return scale;
    }
    
    @Override
    public final void setUniformScale(float scale) { this.scale = scale; dirtyFlags |= 2; }

    /** Fill a vector with the uniform scale.
    **/
    @Override
    public final void setUnitVector(float[] dst) {
        dst[0] = scale;
        dst[1] = scale;
        dst[2] = scale;
    }

    /** Fill a vector with the uniform scale.
    **/
    @Override
    public void setUnitVector(Vector3 scale) {
        scale.setAll(this.scale);
    }

    @Override
    public final void scaleVector(int type, float x, float y, float z) {
        // Type 1 scales the offsets per axis; the factor itself is multiplied by x alone, so (2,
        // 3, 4) doubles it.
        if (type == 1) {
            offsetX *= x;
            offsetY *= y;
            offsetZ *= z;
        }

        scale *= x; dirtyFlags |= 2;
    }

    @Override
    public final float getScaleX() { return scale; }

    @Override
    public final float getScaleY() { return scale; }

    @Override
    public final float getScaleZ() { return scale; }

    /** Returns true if the scale value is negative.
    **/
    @Override
    public final boolean isComponentSet(int component) {
        // Every component gets the same answer.
        return scale < 0;
    }

    @Override
    public int getKind() { return 1; }
}
