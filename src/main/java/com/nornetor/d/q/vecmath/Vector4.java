/*
 * Static helpers that work in place on four-element float arrays, plus shared point and direction
 * constants; copy takes the destination first.
 */
package com.nornetor.d.q.vecmath;

/*
 * 4-component points (w = 1) and vectors (w = 0) stored as float arrays.
 */
abstract public class Vector4 extends Tuple {

	public static final float[] ZERO = { 0, 0, 0, 0 };

	public static final float[] POINT_ORIGIN = { 0, 0, 0, 1 };
	public static final float[] POINT_X = { 1, 0, 0, 1 };
	public static final float[] POINT_Y = { 0, 1, 0, 1 };
	public static final float[] POINT_Z = { 0, 0, 1, 1 };
	public static final float[] POINT_NEG_X = { -1, 0, 0, 1 };
	public static final float[] POINT_NEG_Y = { 0, -1, 0, 1 };
	public static final float[] POINT_NEG_Z = { 0, 0, -1, 1 };

	public static final float[] VECTOR_X = { 1, 0, 0, 0 };
	public static final float[] VECTOR_Y = { 0, 1, 0, 0 };
	public static final float[] VECTOR_Z = { 0, 0, 1, 0 };
	public static final float[] VECTOR_NEG_X = { -1, 0, 0, 0 };
	public static final float[] VECTOR_NEG_Y = { 0, -1, 0, 0 };
	public static final float[] VECTOR_NEG_Z = { 0, 0, -1, 0 };

	public static final float[] ONES3 = { 1, 1, 1 };

	/**
	 * w is left unchanged.
	 */
	public static void scale(float[] v4d, float scale) { // vector ops only
		v4d[0] *= scale;
		v4d[1] *= scale;
		v4d[2] *= scale;
	}

	public static void copy(float[] pointOut, float[] pointIn) {
		System.arraycopy(pointIn, 0, pointOut, 0, 4);
	}

	public static void copy(float[] out, int outi, float[] in, int ini) {
		System.arraycopy(in, ini, out, outi, 4);
	}

	/**
	 * Divides x, y and z by w and sets w to 1, so (2, 4, 6, 2) becomes (1, 2, 3, 1); with w = 0,
	 * float division gives infinities or NaN.
	 */
	public static void homogenize(float[] in) {
		float ix = 1 / in[3];
		in[0] *= ix;
		in[1] *= ix;
		in[2] *= ix;
		in[3] = 1;
	}

	public static float[] create() {
		return new float[4];
	}
}
