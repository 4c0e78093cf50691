/*
 * Keeps a four-float quaternion in the inherited matrix array, which rebuild creates as the
 * identity. Setters fill it in one of three ways: from axis-angle or raw components, from the
 * inherited rotation object after a bounds computation, or by multiplying a new rotation into it
 * through multiplyAt. Each setter then sets bit 4 of dirtyFlags and increments version. push and
 * beginEdit reset the quaternion to the identity. obtain and release lend out either Matrix4
 * pooled items or Vec4Stacks from a static pool.
 */
package com.nornetor.d.q.stack;

import com.nornetor.d.q.quaternion.Quaternion;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.math.MathUtil;

public class Vec4Stack extends TransformComposite {

	public Vec4Stack() {
		super(64);
	}

	public Vec4Stack(Vec4Stack node) {
		super(node);
	}

	@Override
	public Object copy() {
		return new Vec4Stack(this);
	}

	@Override
	protected void setCurrent(Transform item) {
		setNode((Vec4Stack) item);
	}

	protected void setNode(Vec4Stack item) {
		super.copyFrom(item);
	}

	@Override
	public void push() {
		super.push();
		if (matrix != null) {
			System.arraycopy(Quaternion.identity, 0, matrix, 0, 4);
		}
	}

	@Override
	public void beginEdit() {
		super.beginEdit();
		if (matrix != null) {
			System.arraycopy(Quaternion.identity, 0, matrix, 0, 4);
		}
	}

	@Override
	protected final int getMatrixType() {
		return 0;
	}

	@Override
	final protected void rebuild() {
		// setIdentity makes the new array the identity, so the first multiplyAt composes onto no
		// rotation.
		matrix = Quaternion.create();
		Quaternion.setIdentity(matrix);
	}

	@Override
	public int getKind() {
		return 4;
	}

	@Override
	public void setQuaternion(float x, float y, float z, float w) {
		if (matrix == null) {
			rebuild();
		}
		Quaternion.setAxisAngle(matrix, x, y, z, w);
		dirtyFlags |= 4;
		version++;
	}

	@Override
	public void scale4(float x, float y, float z, float w) {
		if (matrix == null) {
			rebuild();
		}
		// Stores the four values exactly as given, with no normalization.
		matrix[0] = x;
		matrix[1] = y;
		matrix[2] = z;
		matrix[3] = w;
		dirtyFlags |= 4;
		version++;
	}

	/**
	 * Lets rotation fit the bounds, then copies rotation's quaternion into the array through
	 * loadIdentityQuat.
	 */
	@Override
	public void computeBounds(Vector3 minValues, Vector3 maxValues) {
		if (matrix == null) {
			rebuild();
		}
		rotation.computeBounds(minValues, maxValues);
		rotation.loadIdentityQuat(matrix);
		dirtyFlags |= 4;
		version++;
	}

	@Override
	public void computeBounds(Vector3 medValues, Vector3 minValues, Vector3 maxValues) {
		if (matrix == null) {
			rebuild();
		}
		rotation.computeBounds(medValues, minValues, maxValues);
		rotation.loadIdentityQuat(matrix);
		dirtyFlags |= 4;
		version++;
	}

	@Override
	public void loadIdentity(float[] quaternion) {
		if (matrix == null) {
			System.arraycopy(MathUtil.IDENTITY4, 0, quaternion, 0, 4);
		} else {
			// When an array is built, the output receives the stored quaternion converted by
			// Quaternion.toAxisAngle rather than the identity.
			Quaternion.toAxisAngle(matrix, quaternion);
		}
	}

	@Override
	public void loadIdentityQuat(float[] quaternion) {
		if (matrix == null) {
			System.arraycopy(Quaternion.identity, 0, quaternion, 0, 4);
		} else {
			System.arraycopy(matrix, 0, quaternion, 0, 4);
		}
	}

	/**
	 * Shared by every Vec4Stack instance; setVector4 rebuilds it from its axis-angle arguments
	 * before multiplying it in.
	 */
	private static final float[] scratchQuat = Quaternion.create();

	@Override
	public void setVector4(int index, float x, float y, float z, float w) {
		Quaternion.setAxisAngle(scratchQuat, x, y, z, w);
		multiplyAt(index, scratchQuat);
	}

	@Override
	public void setScaleVector(int index, float x, float y, float z) {
		// n/a for this case
	}

	public void multiplyAt(int index, float[] right) {
		if (matrix == null) {
			rebuild();
		}
		// Passes matrix as both the left operand and the output, so the stored quaternion is
		// replaced by its product with right.
		Quaternion.multiply(matrix, right, matrix);
		dirtyFlags |= 4;
		version++;
	}

	static private int vec4index = 0;
	/**
	 * Static pool shared by all instances: obtain creates a slot when it is empty and advances
	 * vec4index, and release steps the index back. Releases must therefore come in reverse order,
	 * at most 16 items may be out at once, and reused items are not reset.
	 */
	static private final TransformComposite[] vec4s = new TransformComposite[16];

	@Override
	public Transform obtain(int itemKind) {
		// Kind 1 is served from Matrix4's pool with argument 0 instead of this pool.
		if (itemKind == 1) {
			return Matrix4.obtainPooled(0);
		}
		if (vec4s[vec4index] == null) {
			vec4s[vec4index] = new Vec4Stack();
		}
		return vec4s[vec4index++];
	}

	@Override
	public void release(int itemKind) {
		// The caller must pass the same kind it gave to obtain, so that the matching pool is
		// stepped back.
		if (itemKind == 1) {
			Matrix4.releasePooled(0);
		} else {
			vec4index--;
		}
	}
}
