/*
 * Writes a 16-float block of four four-float slots into a caller's array, starting at a given
 * index. writeMatrices turns the color from computeValue into floats and scales its first three
 * components, then places it by blendMode. Mode 0 puts the color in slot 0, then two zero slots,
 * then defaultVertices. Other modes put zeros in slot 0, copy the color into slots 1 and 2, and
 * put a transformed, normalized vector in slot 3. scratchB is never written, so its copies are
 * zeros, and all three scratch arrays are shared by every instance.
 */
package com.nornetor.gl.render;

import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.mesh.Sprite2;
import com.nornetor.d.q.stack.TransformSRT;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.q.vecmath.Vector4;
import com.nornetor.arrays.ArrayUtils;

public class FixedLightPass extends Sprite2 {
    private static final float[] scratchA = new float[4];
    private static final float[] scratchB = new float[4];
    private static final float[] scratchC = new float[4];

    FixedLightPass(RenderFactory renderFactory) {
        super(renderFactory);
    }

    public FixedLightPass(FixedLightPass fixedLightPass) {
        super(fixedLightPass);
    }

    @Override
    public Object copy() {
        return new FixedLightPass(this);
    }

    void writeMatrices(TransformSRT srt, float[] matrices, int start) {
        int blend = this.blendMode;
        float[] v = scratchC;
        PixelUtil.colorToFloats(computeValue(), 2, v, 0);
        // For example, scale 0.5 turns color floats (1, 0.5, 0, 1) into (0.5, 0.25, 0, 1); the
        // fourth float keeps its value.
        if(scale != 1) ArrayUtils.multiply(v, scale, 0, 3);
        switch (blend) {
            case 0: {
                Vector4.copy(matrices, start + 0, v, 0);
                Vector4.copy(matrices, start + 4, scratchB, 0);
                Vector4.copy(matrices, start + 8, scratchB, 0);
                Vector4.copy(matrices, start + 12, defaultVertices, 0);
                break;
            }
            default: {
                float[] floats = scratchA;
                Vector4.copy(matrices, start + 0, scratchB, 0);
                Vector4.copy(matrices, start + 4, v, 0);
                Vector4.copy(matrices, start + 8, v, 0);
                if (blend == 2) {
                    Vector4.copy(floats, defaultVertices);
                    srt.offsetVertices3D(floats, 0, 1, 1, 3);
                } else {
                    Vector4.copy(floats, defaultAxis);
                    srt.offsetVertices3D(floats, 0, 1, 0, 3);
                }
                Vector4.scale(floats, 1 / Vector3.length(floats[0], floats[1], floats[2]));
                Vector4.copy(matrices, start + 12, floats, 0);
            }
        }
    }
}
