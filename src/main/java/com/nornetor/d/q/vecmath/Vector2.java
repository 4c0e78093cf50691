/*
 * Static helpers on two-element float arrays, plus shared direction constants. length skips the
 * square root when the squared length is exactly 1, and normalize scales the array in place using
 * that length.
 */
package com.nornetor.d.q.vecmath;

abstract public class Vector2 extends Tuple {

	public static final float[] zero = { 0, 0 };
	public static final float[] unitX = { 1, 0 };
	public static final float[] unitY = { 0, 1 };
	public static final float[] negUnitX = { -1, 0 };
	public static final float[] negUnitY = { 0, -1 };
	public static final float[] ones = { 1, 1 };

	public static void scale(float[] xy, float scale) {
		xy[0] *= scale;
		xy[1] *= scale;
	}

	public static float length(float[] xy) {
		float lensq = xy[0] * xy[0] + xy[1] * xy[1];
		if (lensq == 1)
			return 1f;
		return (float) Math.sqrt(lensq);
	}

	public static float length(float xAxis, float yAxis) {
		float lensq = xAxis * xAxis + yAxis * yAxis;
		if (lensq == 1)
			return 1;
		return (float) Math.sqrt(lensq);
	}

	/**
	 * A zero-length vector yields 0 instead of infinity.
	 */
	public static float inverseLength(float xAxis, float yAxis) {
		float len = length(xAxis, yAxis);
		return (len == 0) ? 0 : 1 / len;
	}

	/**
	 * Returns the length before normalizing; a zero vector is left unchanged and returns 0, and a
	 * unit vector is not rescaled.
	 */
	public static float normalize(float[] xyVector) {
		float len = length(xyVector);
		if (len == 0)
			return len;
		if (len != 1)
			scale(xyVector, 1 / len);
		return len;
	}
}
