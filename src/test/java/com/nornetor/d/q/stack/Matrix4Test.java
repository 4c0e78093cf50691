/*
 * Checks Matrix4 by moving points through it. apply runs a point through addVector, and
 * assertPoint compares the result within 1e-5. The tests build rotations, translations and scales,
 * show the order in which multiply applies its operands, and invert matrices. They also map view
 * volumes through offsetVertices and write values out row-major or column-major, then load them
 * back.
 */
package com.nornetor.d.q.stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornetor.d.q.vecmath.Vector3;

import org.junit.Test;

/** 4x4 transforms: placing, combining and undoing the transforms of scene nodes and cameras. */
public class Matrix4Test
{
	private static final float HALF_PI = (float) (Math.PI / 2);

	/**
	 * Returns the vector after addVector has changed it in place; callers read its x, y and z.
	 */
	private static Vector3 apply(Matrix4 m, float x, float y, float z)
	{
		Vector3 v = new Vector3(x, y, z);
		m.addVector(v, 1);
		return v;
	}

	private static void assertPoint(float x, float y, float z, Vector3 v)
	{
		assertEquals(x, v.x, 1e-5f);
		assertEquals(y, v.y, 1e-5f);
		assertEquals(z, v.z, 1e-5f);
	}

	@Test
	public void rotationTranslationAndScaleMoveAPoint()
	{
		Matrix4 m = new Matrix4();
		// After this setSRT, the point (1,0,0) lands on (0,1,0), a quarter turn about z.
		m.setSRT(HALF_PI, 0, 0, 2);
		assertPoint(0, 1, 0, apply(m, 1, 0, 0));
		// With a first argument of 1, the shift (5,0,0) is added after the turn, giving (5,1,0).
		m.translateVector(1, 5, 0, 0);
		assertPoint(5, 1, 0, apply(m, 1, 0, 0));
		// With a first argument of 0, the shift (1,0,0) comes before the turn: (2,0,0) turns to
		// (0,2,0), and the earlier (5,0,0) then gives (5,2,0).
		m.translateVector(0, 1, 0, 0);
		assertPoint(5, 2, 0, apply(m, 1, 0, 0));
		Matrix4 s = new Matrix4();
		s.setScaleReset(2, 3, 4);
		assertPoint(2, 3, 4, apply(s, 1, 1, 1));
		// A pure scale's determinant is the product of its factors, 2 * 3 * 4 = 24.
		assertEquals(24, s.determinant(), 1e-5f);
	}

	@Test
	public void theFirstOperandOfMultiplyIsAppliedFirst()
	{
		Matrix4 rotate = new Matrix4();
		rotate.setSRT(HALF_PI, 0, 0, 1);
		Matrix4 move = new Matrix4();
		move.setTranslationReset(5, 0, 0);
		Matrix4 scale = new Matrix4();
		scale.setScaleReset(2, 2, 2);

		Matrix4 r = new Matrix4();
		// The first operand acts first: (1,0,0) turns to (0,1,0) and then moves to (5,1,0).
		Matrix4.multiply(r, rotate, move);
		assertPoint(5, 1, 0, apply(r, 1, 0, 0));
		// With the operands swapped, the move comes first: (6,0,0) turns to (0,6,0).
		Matrix4.multiply(r, move, rotate);
		assertPoint(0, 6, 0, apply(r, 1, 0, 0));
		// Scaling (1,0,0) gives (2,0,0), which the turn takes to (0,2,0).
		Matrix4.multiply(r, scale, rotate);
		assertPoint(0, 2, 0, apply(r, 1, 0, 0));
		// r is both the output and the first operand, and the result is still the scaled turn
		// followed by the move, (5,2,0).
		Matrix4.multiply(r, r, move);
		assertPoint(5, 2, 0, apply(r, 1, 0, 0));
	}

	@Test
	public void inverseUndoesRigidAndScaledTransforms()
	{
		Matrix4 m = new Matrix4();
		m.setSRT(HALF_PI, 0, 0, 1);
		m.translateVector(1, 3, 4, 5);
		Matrix4 inv = new Matrix4();
		// setInverse returns true for an invertible matrix; (1,2,3) goes through m once for each
		// coordinate read and then back through inv.
		assertTrue(inv.setInverse(m));
		assertPoint(1, 2, 3, apply(inv, apply(m, 1, 2, 3).x, apply(m, 1, 2, 3).y, apply(m, 1, 2, 3).z));

		Matrix4 s = new Matrix4();
		s.setScaleReset(2, 4, 8);
		s.translateVector(1, 1, 1, 1);
		assertTrue(inv.setInverse(s));
		Vector3 p = apply(s, 1, 1, 1);
		assertPoint(1, 1, 1, apply(inv, p.x, p.y, p.z));

		Matrix4 flat = new Matrix4();
		flat.setScaleReset(1, 0, 1);
		// A zero scale on y flattens space, so the determinant is 0 and setInverse reports false.
		assertFalse(inv.setInverse(flat));
	}

	@Test
	public void projectionsMapTheViewVolume()
	{
		Matrix4 p = new Matrix4();
		// Perspective with a quarter-turn field, aspect 2, near 1 and far 3. At the near plane,
		// (2,1,-1) divided by w reaches the corner (1,1) at depth -1: the field gives a y scale of
		// 1 and the aspect halves x. A point at z = -3 reaches depth 1.
		p.setPerspective(HALF_PI, 2, 1, 3);
		float[] v = { 2, 1, -1, 1 };
		p.offsetVertices(v, 0, 1, 4);
		assertEquals(1, v[0] / v[3], 1e-5f);
		assertEquals(1, v[1] / v[3], 1e-5f);
		assertEquals(-1, v[2] / v[3], 1e-5f);
		float[] far = { 0, 0, -3, 1 };
		p.offsetVertices(far, 0, 1, 4);
		assertEquals(1, far[2] / far[3], 1e-5f);

		Matrix4 o = new Matrix4();
		// The orthographic volume here reaches x = 1.5 and y = 1, with z = 0 on the near plane, so
		// the corner (1.5, 1, 0) maps to (1, 1, -1).
		o.setOrtho(2, 1.5f, 0, 10);
		float[] corner = { 1.5f, 1, 0, 1 };
		o.offsetVertices(corner, 0, 1, 4);
		assertEquals(1, corner[0], 1e-5f);
		assertEquals(1, corner[1], 1e-5f);
		assertEquals(-1, corner[2], 1e-5f);
	}

	@Test
	public void writtenValuesLoadBack()
	{
		Matrix4 m = new Matrix4();
		m.setSRT(HALF_PI, 1, 0, 0);
		m.translateVector(1, 7, 8, 9);
		float[] rows = new float[16];
		// With 0 the x translation 7 lands at index 3, in row order; with 1 it lands at index 12,
		// in column order.
		m.writeMatrix(rows, 0);
		assertEquals(7, rows[3], 0);
		float[] cols = new float[16];
		m.writeMatrix(cols, 1);
		assertEquals(7, cols[12], 0);
		Matrix4 back = new Matrix4();
		// The row-order values are loaded back; (0,1,0) turned a quarter about x becomes (0,0,1),
		// and the translation (7,8,9) then places it at (7,8,10).
		back.setValues(rows, m.reset());
		assertPoint(7, 8, 10, apply(back, 0, 1, 0));
	}
}
