package com.nornetor.d.q.vecmath;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 3D vectors: directions, normals unpacked from mesh data and rotation in the plane. */
public class Vector3Test
{
	@Test
	public void normalizeAndCross()
	{
		Vector3 v = new Vector3(3, 0, 4);
		assertEquals(5, v.normalize(), 1e-6f);
		assertEquals(0.6f, v.x, 1e-6f);
		assertEquals(0.8f, v.z, 1e-6f);
		Vector3 zero = new Vector3();
		assertEquals(0, zero.normalize(), 0);
		Vector3 c = new Vector3();
		c.setCross(Vector3.UNIT_X, Vector3.UNIT_Y);
		assertEquals(1, c.z, 0);
		c.setCross(0, 1, 0, 1, 0, 0);
		assertEquals(-1, c.z, 0);
		assertEquals(2, new Vector3(1, -2, 9).dominantAxis());
		assertEquals(11, new Vector3(1, 2, 3).dot(new Vector3(3, 1, 2)), 0);
	}

	@Test
	public void packedNormalsAndPlaneRotation()
	{
		Vector3 v = new Vector3();
		v.setFromNormalizedBytes(new byte[] { 9, 127, -128, 0 }, 1);
		assertEquals(1, v.x, 0);
		assertEquals(-1, v.y, 0);
		assertEquals(0, v.z, 0);
		v.setFromNormalizedShorts(new short[] { 32767, -32768, 0 }, 0);
		assertEquals(1, v.x, 0);
		assertEquals(-1, v.y, 0);
		Vector3 r = new Vector3(1, 0, 7);
		r.rotateXY(r, (float) (Math.PI / 2));
		assertEquals(0, r.x, 1e-6f);
		assertEquals(1, r.y, 1e-6f);
		assertEquals(7, r.z, 0);
	}
}
