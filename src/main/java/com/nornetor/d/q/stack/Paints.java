package com.nornetor.d.q.stack;

/**
 * Shared transforms for painting: the identity used when a node has no transform of its own, and
 * new transforms picked by their kind (see {@link Transform#getKind()}).
 */
public abstract class Paints {

	/**
	 * Identity transform. It is shared, so it must only be read.
	 */
	public static final Transform DEFAULT = new Matrix4();

	/**
	 * Creates a transform whose getKind() is kind: 0 Translation, 1 TransformUniformScale, 3
	 * Matrix4, 4 Vec4Stack, 5 Vec3Stack. Any other kind gives null.
	 */
	public static Transform fromIndex(int kind) {
		switch (kind) {
		case 0:
			return new Translation();
		case 1:
			return new TransformUniformScale();
		case 3:
			return new Matrix4();
		case 4:
			return new Vec4Stack();
		case 5:
			return new Vec3Stack();
		default:
			return null;
		}
	}
}
