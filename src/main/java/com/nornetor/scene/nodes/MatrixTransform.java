/*
 * A concrete TransformState that keeps its four vectors in a 16-float array, with row index i
 * starting at ROW_OFFSETS[i]. setVector writes a row through PixelUtil, and lookupValue packs a
 * row back into an int color. Equality adds an element-wise array comparison to the superclass's
 * enabled check.
 */
package com.nornetor.scene.nodes;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.scene.mesh.RenderFactory;

public class MatrixTransform extends TransformState {

	protected final static int[] ROW_OFFSETS = { 0, 4, 8, 12 };

	/** Four row vectors. */
	protected final float[] matrix = new float[16];
	
	protected MatrixTransform(MatrixTransform src) {
		super(src);
		// Copies into this instance's own array, so later writes to either copy do not affect the
		// other.
		System.arraycopy(src.matrix,0,matrix,0,matrix.length);
	}
	
	@Override public Object copy() {
		return new MatrixTransform(this);
	}
	
	protected MatrixTransform(RenderFactory p) {
		super(p);
		setDefaults();
	}
	
	@Override public boolean isEqualTo(TransformState k) {
		if (!super.isEqualTo(k))
			return false;
		// k must be a MatrixTransform here; any difference in the 16 floats makes the two unequal.
		if (ArrayUtils.mismatch(
				matrix, ((MatrixTransform)k).matrix)!=-1)
			return false;
		return true;
	}
	
	/** Row 1 keeps the scale stored in matrix[7]. */
	@Override public void setVector(int index, float x, float y, float z) {
		// Rows other than 1 are written with scale 1, so rewriting row 1 keeps a scale set earlier
		// by setScaleX.
		float scale = (index == 1)? matrix[7] : 1;
		PixelUtil.writeFloatChannels(scale, x, y, z,
				2, matrix, ROW_OFFSETS[index]);
	}
	
	@Override
	public final int lookupValue(int vector) {
		return PixelUtil.floatsToColor(2, matrix, ROW_OFFSETS[vector]);
	}
	
	@Override
	public void setScaleX(float v) {
		// matrix[7] is the last element of row 1 (offset 4 plus 3).
		matrix[7] = v;
	}
}
