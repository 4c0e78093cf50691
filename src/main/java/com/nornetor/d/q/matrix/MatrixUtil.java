package com.nornetor.d.q.matrix;

/**
 * Static helpers for matrix arrays.
 */
public abstract class MatrixUtil {

	/**
	 * Returns a new 4x4 identity matrix array.
	 */
	public static float[] newIdentity() {
		return Matrix4.getIdentityMatrix().clone();
	}
}
