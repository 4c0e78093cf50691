/*
 * Mutable set of four view angles that CameraNode and StereoCamera copy into their frustum setups;
 * each span adds two opposite sides, and CameraNode treats a zero horizontal span as having no
 * explicit angles.
 */
package com.nornetor.scene.mesh;

/**
 * Four field-of-view angles in radians.
 */
public class FovAngles {
	public float left;
	public float right;
	public float top;
	public float bottom;

	public FovAngles() {
	}
	public FovAngles(FovAngles copyFrom) {
		left = copyFrom.left;
		right = copyFrom.right;
		top = copyFrom.top;
		bottom = copyFrom.bottom;
	}
	public void set(float left, float right, float top, float bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}
	public void copyFrom(FovAngles copyFrom) {
		left = copyFrom.left;
		right = copyFrom.right;
		top = copyFrom.top;
		bottom = copyFrom.bottom;
	}
	/**
	 * 0.017453292 is π/180, so for example 90 degrees becomes about 1.5708 radians.
	 */
	public void setDegrees(float left, float right, float top, float bottom) {
		set(left * 0.017453292F, right * 0.017453292F,
			top * 0.017453292F, bottom * 0.017453292F);
	}

	public final float getHorizontalSpan() {
		return left + right;
	}
	public final float getVerticalSpan() {
		return top + bottom;
	}
}
