/*
 * Holds the shape fields shared by matrix descriptors: type tag, rows, columns, stride, an int
 * data array and the derived element count. Subclasses read these fields to size arrays and choose
 * how much to copy.
 */
package com.nornetor.d.q.matrix;

import com.nornetor.math.MathUtil;
import com.nornetor.d.q.base.Node;

public abstract class MatrixBase {

    protected static final Node defaultMode = MathUtil.defaultPool;
    
    protected final int type, rows, columns, data[], size, stride;
    
    public final int getType() {
        return type;
    }

    public MatrixBase(int type, int rows, int columns, int stride, int data[]) {
        this.type = type;
        this.rows = rows;
        this.columns = columns;
        this.data = data;
        // size is derived once, for example 4 * 4 = 16, and is the full-copy length used by the
        // Matrix4 fills.
        this.size = rows * columns;
        this.stride = stride;
    }
}
