/*
 * Keeps a three-float vector in the inherited matrix array, which rebuild creates when first
 * needed. Each setter makes sure the array exists. It then either has the inherited rotation
 * object set up a value and extract its axis into the array, or adds directly to the array.
 * Afterwards it sets bit 4 of dirtyFlags and increments version. push and beginEdit reset the
 * array to zeros. setCurrent copies the chosen item's state into this object rather than holding a
 * reference to it.
 */
package com.nornetor.d.q.stack;

import com.nornetor.d.q.quaternion.Quaternion;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.math.MathUtil;

public class Vec3Stack extends TransformComposite {

	public Vec3Stack() {
		super(128);
	}

	public Vec3Stack(Vec3Stack node) {
		super(node);
	}

	@Override
	public Object copy() {
		return new Vec3Stack(this);
	}

	/**
	 * The cast throws ClassCastException unless the item is a Vec3Stack.
	 */
	@Override
	protected void setCurrent(Transform item) {
		setNode((Vec3Stack) item);
	}

	protected void setNode(Vec3Stack item) {
		super.copyFrom(item);
	}

	@Override
	public void push() {
		super.push();
		// Zeroing is skipped while the array has not been built yet.
		if (matrix != null) {
			System.arraycopy(MathUtil.ZERO3, 0, matrix, 0, 3);
		}
	}

	@Override
	public void beginEdit() {
		super.beginEdit();
		if (matrix != null) {
			System.arraycopy(MathUtil.ZERO3, 0, matrix, 0, 3);
		}
	}

	@Override
	protected final int getMatrixType() {
		return 1;
	}

	@Override
	final protected void rebuild() {
		matrix = new float[3];
	}

	@Override
	public int getKind() {
		return 5;
	}

	@Override
	public void computeBounds(Vector3 minValues, Vector3 maxValues) {
		if (matrix == null) {
			rebuild();
		}
		rotation.computeBounds(minValues, maxValues);
		rotation.extractAxis(matrix);
		dirtyFlags |= 4;
		version++;
	}

	@Override
	public void setQuaternion(float x, float y, float z, float w) {
		if (matrix == null) {
			rebuild();
		}
		rotation.setSRT(x, y, z, w);
		rotation.extractAxis(matrix);
		dirtyFlags |= 4;
		version++;
	}

	@Override
	public void scale4(float x, float y, float z, float w) {
		if (matrix == null) {
			rebuild();
		}
		rotation.setQuaternion(x, y, z, w);
		rotation.extractAxis(matrix);
		dirtyFlags |= 4;
		version++;
	}

	@Override
	public void loadIdentity(float[] quaternion) {
		// With no array built, writes the identity; otherwise passes the request on to the object
		// returned by pop().
		if (matrix == null) {
			System.arraycopy(MathUtil.IDENTITY4, 0, quaternion, 0, 4);
		} else {
			pop().loadIdentity(quaternion);
		}
	}

	@Override
	public void loadIdentityQuat(float[] quaternion) {
		if (matrix == null) {
			System.arraycopy(Quaternion.identity, 0, quaternion, 0, 4);
		} else {
			pop().loadIdentityQuat(quaternion);
		}
	}

	/**
	 * Shared by every Vec3Stack instance; it holds the extracted axis only until setVector4 adds
	 * it to the array.
	 */
	private static final float[] scratchVec = new float[3];

	@Override
	public void setVector4(int index, float x, float y, float z, float w) {
		if (matrix == null) {
			rebuild();
		}
		rotation.setSRT(x, y, z, w);
		rotation.extractAxis(scratchVec);
		// Accumulates: the extracted axis is added to the stored vector rather than replacing it.
		matrix[2] += scratchVec[2];
		matrix[0] += scratchVec[0];
		matrix[1] += scratchVec[1];
		dirtyFlags |= 4;
		version++;
	}

	@Override
	public void setScaleVector(int index, float x, float y, float z) {
		if (matrix == null) {
			rebuild();
		}
		matrix[2] += x;
		matrix[0] += y;
		matrix[1] += z;
		dirtyFlags |= 4;
		version++;
	}
}
