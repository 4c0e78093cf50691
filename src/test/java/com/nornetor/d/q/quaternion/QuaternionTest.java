/*
 * Checks Quaternion's static helpers on float[4] arrays with w last, which the identity (0,0,0,1)
 * and the half-turn check both show. setAxisAngle and toAxisAngle round-trip an orientation,
 * multiply composes two rotations, and slerp blends two orientations given as separate components.
 * normalize scales a quaternion to unit length.
 */
package com.nornetor.d.q.quaternion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Orientations of animated objects: built from axis and angle, combined and blended. */
public class QuaternionTest
{
	private static final float PI = (float) Math.PI;

	@Test
	public void axisAngleRoundTrip()
	{
		float[] q = new float[4];
		Quaternion.setAxisAngle(q, PI / 2, 0, 1, 0);
		float[] aa = new float[4];
		// toAxisAngle writes the angle first and then the three axis components into aa.
		Quaternion.toAxisAngle(q, aa);
		assertArrayEquals(new float[] { PI / 2, 0, 1, 0 }, aa, 1e-5f);
		Quaternion.setAxisAngle(q, PI, 1, 0, 0);
		// A half turn has w = cos(PI/2) = 0, stored at index 3.
		assertEquals(0, q[3], 1e-6f);
	}

	@Test
	public void productAddsRotationsAboutOneAxis()
	{
		float[] a = new float[4], b = new float[4], out = new float[4], expected = new float[4];
		Quaternion.setAxisAngle(a, PI / 2, 0, 0, 1);
		Quaternion.setAxisAngle(b, PI / 4, 0, 0, 1);
		// Turns about one axis add their angles: PI/2 then PI/4 about z gives 3PI/4.
		Quaternion.multiply(out, a, b);
		Quaternion.setAxisAngle(expected, 3 * PI / 4, 0, 0, 1);
		assertArrayEquals(expected, out, 1e-6f);
		Quaternion.setAxisAngle(b, PI / 2, 1, 0, 0);
		Quaternion.multiply(out, a, b);
		// A quarter turn about z times a quarter turn about x: each input has two components of
		// sqrt(0.5), and every product term is sqrt(0.5) * sqrt(0.5) = 0.5.
		assertArrayEquals(new float[] { 0.5f, 0.5f, 0.5f, 0.5f }, out, 1e-6f);
	}

	@Test
	public void slerpBlendsAlongTheShortArc()
	{
		float[] b = new float[4], out = new float[4], expected = new float[4];
		Quaternion.setAxisAngle(b, PI / 2, 0, 0, 1);
		// Halfway from the identity to a quarter turn about z lands on an eighth turn, PI/4.
		Quaternion.slerp(out, 0, 0, 0, 0, 1, b[0], b[1], b[2], b[3], 0.5f);
		Quaternion.setAxisAngle(expected, PI / 4, 0, 0, 1);
		assertArrayEquals(expected, out, 1e-6f);
		// The negated target is the same rotation; the result is the PI/4 quaternion with its sign
		// flipped, not a blend along the long arc.
		Quaternion.slerp(out, 0, 0, 0, 0, 1, -b[0], -b[1], -b[2], -b[3], 0.5f);
		assertArrayEquals(new float[] { 0, 0, -expected[2], -expected[3] }, out, 1e-6f);
		float[] n = { 0, 0, 3, 4 };
		Quaternion.normalize(n);
		// normalize divides by the length 5 of (0, 0, 3, 4), giving 0.6 and 0.8.
		assertArrayEquals(new float[] { 0, 0, 0.6f, 0.8f }, n, 1e-6f);
		assertTrue(Quaternion.isIdentity(0, 0, 0, 1));
	}
}
