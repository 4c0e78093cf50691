/*
 * Keeps a transform, an origin and two element groups, all fixed at construction, and offers
 * createTransform to build a translated and scaled Matrix4.
 */
package com.nornetor.actor;

import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.stack.Transform;

/**
 * Holds a transform, an origin and the element groups of both sides
 */
public class TransformState
{
	private final Transform matrix;
	private final float originX;
	private final float originY;
	private final ElementGroup leftGroup;
	private final ElementGroup rightGroup;

	public TransformState(Transform matrix, float originX, float originY, 
		ElementGroup left, ElementGroup right) 
	{
		this.matrix = matrix;
		this.originX = originX;
		this.originY = originY;
		this.leftGroup = left;
		this.rightGroup = right;
	}

	public final Transform getMatrix() {
		return matrix;
	}

	public final float getOriginX() {
		return originX;
	}

	public final float getOriginY() {
		return originY;
	}

	public final ElementGroup getLeftGroup() {
		return leftGroup;
	}

	public final ElementGroup getRightGroup() {
		return rightGroup;
	}

	public static Transform createTransform(float drawScale, float target, 
		float distance, float pttScale, float z)
	{
		Matrix4 matrix = new Matrix4();
		matrix.translateVector(1, -target, -distance, 0);
		// After target and distance are subtracted, this call adds drawScale * 1000 to the second
		// of the three offsets.
		matrix.translateVector(1, 0, drawScale * 1000, 0);
		// Scale factors are 1/(pttScale * drawScale) and 1/(-drawScale * z); e.g. drawScale 2,
		// pttScale 0.5 and z 4 give 1 and -0.125. A zero in any of these yields infinite factors
		// rather than an exception.
		matrix.scaleVector(1, 1 / (pttScale * drawScale), 1 / (-drawScale * z), 1);
		return matrix;
	}
}
