/*
 * A Material whose float matrix holds its flags converted to color floats only while layer is 1 or
 * 2; for other layers the matrix is cleared to null. writeAttributes appends the frame id and the
 * layer to an IntArray.
 */
package com.nornetor.gl.render;

import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.scene.mesh.Material;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.arrays.IntArray;

public class TextureMatrixState extends Material {
    public TextureMatrixState(RenderFactory renderFactory) {
        super(renderFactory);
    }

    @Override
    public void setLayer(int layer) {
        super.setLayer(layer);
        // Calls setFlags again so the matrix is created or cleared to suit the new layer.
        setFlags(getFlags2());
    }

    @Override
    public void setFlags(int flags) {
        super.setFlags(flags);
        if (isFlatMode(this.layer)) {
            float[] f = getMatrix();
            if (f == null) {
                f = PixelUtil.newFloatBuffer(2);
                setMatrix(f);
            }
            PixelUtil.colorToFloats(flags, 2, f, 0);
            return;
        }
        setMatrix((float[]) null);
    }

    void writeAttributes(IntArray out) {
        out.add(this.frame.getId());
        out.add(this.layer);
    }

    static int toByteOffset(int index) {
        // Two per index, so index 3 gives offset 6.
        return index * 2;
    }

    private static boolean isFlatMode(int i) {
        return i == 1 || i == 2;
    }
}
