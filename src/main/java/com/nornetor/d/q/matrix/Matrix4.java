/*
 * Base for 4x4 matrix descriptors that fill float arrays from two shared 16-entry templates, one
 * all zeros and one identity. The inherited fill, createArray and toArray route into fillZero or
 * fillIdentity here. A bit in the elements mask chooses between copying the first stride entries
 * and copying all rows*columns entries. Each instance also keeps three scratch arrays made through
 * toArray and four scratch vectors.
 */
package com.nornetor.d.q.matrix;

import com.nornetor.d.q.vecmath.Vector3;

public abstract class Matrix4 extends Transform {

    protected static final float[] zeroMatrix = {
        0f, 0f, 0f, 0f,
        0f, 0f, 0f, 0f,
        0f, 0f, 0f, 0f,
        0f, 0f, 0f, 0f
    },
            identityMatrix = {
        1f, 0f, 0f, 0f,
        0f, 1f, 0f, 0f,
        0f, 0f, 1f, 0f,
        0f, 0f, 0f, 1f
    };
    private final static int offsets[] = {
        0, 5, 10
    };

    public Matrix4(int type, int rows, int columns, int stride, int data[]) {
        super(type, rows, columns, stride, data);
    }

    /**
     * Returns the shared static template itself, not a copy. Writing into it changes what every
     * later fillIdentity copies; MatrixUtil.newIdentity clones it instead.
     */
    public static final float[] getIdentityMatrix() {
        return identityMatrix;
    }
    protected final Vector3 tempA = new Vector3(), tempB = new Vector3(), tempC = new Vector3(), tempD = new Vector3();
    /**
     * These initializers run after the superclass constructor has set size and stride, so toArray
     * yields a full identity copy: createArray(1) fills with mask 0xf, whose bit 8 is set, so all
     * size entries are copied.
     */
    protected final float[] 
            bufferA = toArray(),
            bufferB = toArray(),
            bufferC = toArray();

    // without bit 8 only the first stride entries are copied
    @Override
    public final void fillZero(final float[] array, final int elements) {
        // Example: mask 0xf gives 0xf & 8 = 8, so size entries are copied (16 for 4x4); mask 7
        // copies only stride entries (12 for IdentityMatrix4). System.arraycopy throws
        // IndexOutOfBoundsException if the count exceeds 16 or the target array is too short.
        System.arraycopy(zeroMatrix, 0, array, 0, ((elements & 8) == 0) ? stride : size);
    }

    @Override
    public final void fillIdentity(final float[] array, final int elements) {
        System.arraycopy(identityMatrix, 0, array, 0, ((elements & 8) == 0) ? stride : size);
    }
}
