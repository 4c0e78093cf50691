/*
 * Adds array creation and filling on top of the matrix shape. createArray allocates size floats
 * and, for style 1, delegates to fill, which dispatches to the abstract fillIdentity or fillZero
 * with the mask in allElements.
 */
package com.nornetor.d.q.matrix;

public abstract class Transform extends MatrixBase {

    public Transform(int type, int rows, int columns, int stride, int data[]) {
        super(type, rows, columns, stride, data);
    }
    private static final int allElements = 0xf;

    /**
     * Style 1 gives an identity-filled array; any other style returns the zero-initialized array
     * from new without calling fill.
     */
    public final float[] createArray(final int style) {
        final float[] array = new float[size];
        if (style == 1) {
            fill(array, allElements, style);
        }
        return array;
    }

    public final float[] toArray() {
        return createArray(1);
    }

    /**
     * Mode 1 selects fillIdentity; every other mode, including 0, selects fillZero.
     */
    public void fill(final float[] array, final int elements, final int mode) {
        if (mode == 1) {
            fillIdentity(array, elements);
        } else {
            fillZero(array, elements);
        }
    }

    public abstract void fillZero(final float[] array,
            final int elements);

    /**
     * Returns the constant 4 rather than the columns field.
     */
    public final int getColumns() {
        return 4;
    }

    public abstract void fillIdentity(final float[] array,
            final int elements);
}
