/*
 * Concrete Matrix4 built with type 0, a 4x4 shape, stride 12 and the offsets 3, 7 and 11.
 */
package com.nornetor.d.q.matrix;

public class IdentityMatrix4 extends Matrix4 {

    private static final int[] offsets = {3, 7, 11};
    private static final float[] lastRow = {0f, 0f, 0f, 1f};

    public IdentityMatrix4() {
        super(0, 4, 4, 12, offsets);
    }
}
