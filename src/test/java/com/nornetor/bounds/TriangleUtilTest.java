/*
 * Checks ray-triangle picking, which returns the distance in direction units and Float.MAX_VALUE
 * on a miss. It also checks triangle area from sides or corners, flipping the winding of an index
 * list, and a ray against a mesh.
 */
package com.nornetor.bounds;

import static org.junit.Assert.assertEquals;

import com.nornetor.d.q.vecmath.Vector3;

import org.junit.Test;

/** Picking a model under the finger: a ray against its triangles. */
public class TriangleUtilTest
{
	/**
	 * The triangle lies in z = 0. In this order, (B - A) × (C - A) points toward +z.
	 */
	private static final Vector3 A = new Vector3(0, 0, 0), B = new Vector3(4, 0, 0), C = new Vector3(0, 4, 0);

	@Test
	public void rayHitsTheFrontOfATriangleAtItsDistance()
	{
		Vector3 hit = new Vector3();
		// The ray goes down from z = 5 and hits at (1, 1, 0) after 5.
		assertEquals(5, TriangleUtil.intersectTriangle(A, B, C, new Vector3(1, 1, 5), new Vector3(0, 0, -1), hit), 1e-5f);
		assertEquals(1, hit.x, 1e-5f);
		assertEquals(1, hit.y, 1e-5f);
		assertEquals(0, hit.z, 1e-5f);
		// A direction of length 2 halves the result to 2.5. A null hit vector is accepted.
		assertEquals(2.5f, TriangleUtil.intersectTriangle(A, B, C, new Vector3(1, 1, 5), new Vector3(0, 0, -2), null), 1e-5f);
	}

	@Test
	public void raysBesideBehindOrParallelMiss()
	{
		// (3, 3) is outside, since x + y = 6 exceeds 4.
		assertEquals(Float.MAX_VALUE, TriangleUtil.intersectTriangle(A, B, C, new Vector3(3, 3, 5), new Vector3(0, 0, -1), null), 0);
		// The plane is 5 ahead, but a ray arriving from the -z side still misses.
		assertEquals(Float.MAX_VALUE, TriangleUtil.intersectTriangle(A, B, C, new Vector3(1, 1, -5), new Vector3(0, 0, 1), null), 0);
		// A ray parallel to the plane misses.
		assertEquals(Float.MAX_VALUE, TriangleUtil.intersectTriangle(A, B, C, new Vector3(1, 1, 5), new Vector3(1, 0, 0), null), 0);
	}

	@Test
	public void areaFromSidesOrCorners()
	{
		// By Heron's formula, the 3-4-5 triangle has area 6.
		assertEquals(6, TriangleUtil.triangleArea(3, 4, 5), 1e-5f);
		assertEquals(8, TriangleUtil.triangleAreaFromVertices(0, 0, 4, 0, 0, 4), 1e-4f);
		short[] tris = { 0, 1, 2, 3, 4, 5 };
		// The first two indices of each triple are swapped: {1, 0, 2, 4, 3, 5}.
		TriangleUtil.flipWinding(tris);
		assertEquals(1, tris[0]);
		assertEquals(0, tris[1]);
		assertEquals(4, tris[3]);
	}

	@Test
	public void rayHitsATriangleOfAMesh()
	{
		Ray3D ray = new Ray3D();
		ray.set(1, 1, 5, 0, 0, -1);
		float[] verts = { 0, 0, 0, 4, 0, 0, 0, 4, 0 };
		assertEquals(5, TriangleUtil.intersectMesh(null, null, verts, 1, 4, 3, 3, null, ray, null, null), 1e-5f);
		// Picking leaves the ray's origin where it was.
		assertEquals(5, ray.z, 0);
	}
}
