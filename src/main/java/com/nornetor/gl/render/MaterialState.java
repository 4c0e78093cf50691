package com.nornetor.gl.render;

import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.nodes.MatrixTransform;
import com.nornetor.d.q.vecmath.Vector4;

/**
 * Keeps a four-float vector derived from super.matrix[4..7] and rebuilds it only when dirty.
 */
public class MaterialState extends MatrixTransform {
    private float[] matrix = new float[4];
    /**
     * Starts true so that the first writeParams fills the cached vector.
     */
    private boolean dirty = true;
    private float scale = 1;

    public MaterialState(MaterialState materialState) {
        super(materialState);
        float[] fArr = materialState.matrix;
        float[] fArr2 = this.matrix;
        System.arraycopy(fArr, 0, fArr2, 0, fArr2.length);
        this.dirty = materialState.dirty;
        this.scale = materialState.scale;
    }

    public MaterialState(RenderFactory renderFactory) {
        super(renderFactory);
    }

    public MaterialState() {
        this((RenderFactory) null);
    }

    @Override
    public Object copy() {
        return new MaterialState(this);
    }

    @Override
    public void setVector(int id, float x, float y, float z) {
        super.setVector(id, x, y, z);
        // Only vector id 1 invalidates the cache; other ids leave it as is.
        if (id == 1)
            this.dirty = true;
    }

    @Override
    public void setScaleX(float s) {
        super.setScaleX(s);
        this.dirty = true;
    }

    boolean updateAlpha(float s) {
        if (s != this.scale) {
            this.scale = s;
            this.dirty = true;
            // Returns true only when the value changed and the state is not locked. The cache is
            // marked dirty even when the state is locked.
            return !enabled;
        }

        return false;
    }

    public void writeParams(float[] buffer, boolean omitDefaults) {
        if (this.dirty) {
            this.dirty = false;
            // Only element 3 is scaled. For example, super.matrix[7] = 0.8 with scale 0.5 gives 0.4,
            // while elements 0..2 are copied unscaled.
            this.matrix[3] = super.matrix[7] * this.scale;
            this.matrix[0] = super.matrix[4];
            this.matrix[1] = super.matrix[5];
            this.matrix[2] = super.matrix[6];
        }

        Vector4.copy(buffer, 0, super.matrix, 0);
        Vector4.copy(buffer, 4, this.matrix, 0);
        // With omitDefaults set, only eight floats are written; otherwise the buffer needs at
        // least 17.
        if (!omitDefaults) {
            Vector4.copy(buffer, 8, super.matrix, 8);
            Vector4.copy(buffer, 12, super.matrix, 12);
            buffer[16] = this.alpha;
        }
    }

    public static void resetParams(float[] matrices) {
        // Fills the same 17-float layout that writeParams produces when it writes in full.
        PixelUtil.colorToFloats(0x333333, 2, matrices, 0);
        PixelUtil.colorToFloats(-0x333334, 2, matrices, 4);
        PixelUtil.colorToFloats(0, 2, matrices, 8);
        PixelUtil.colorToFloats(0, 2, matrices, 12);
        matrices[16] = 0;
    }
}
