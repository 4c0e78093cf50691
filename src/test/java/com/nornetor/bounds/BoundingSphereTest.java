/*
 * Checks the sphere volume. It builds a sphere from a box or from gathered points, and tests ray
 * hits measured in units of the ray direction, containment codes and the volume formula.
 */
package com.nornetor.bounds;

import static org.junit.Assert.assertEquals;

import com.nornetor.d.q.vecmath.Vector3;

import org.junit.Test;

/** Spheres: culling and picking volumes around models. */
public class BoundingSphereTest
{
	@Test
	public void sphereAroundABoxTouchesItsCorners()
	{
		BoundingSphere s = new BoundingSphere();
		// The center is the box center, and the radius is the half-diagonal √3 reaching each
		// corner.
		s.setFromBox(new BoundingBox(0, 0, 0, 2, 2, 2));
		assertEquals(1, s.centerX, 0);
		assertEquals((float) Math.sqrt(3), s.radius, 1e-6f);
	}

	@Test
	public void gatheredPointsLieWithinTheRadius()
	{
		BoundingSphere s = new BoundingSphere();
		s.begin();
		s.addPoint(0, 0, 0);
		// The center stays at the first point and the radius grows to the distance of (3, 4, 0),
		// which is 5.
		s.addPoint(3, 4, 0);
		assertEquals(0, s.centerX, 0);
		assertEquals(5, s.radius, 1e-6f);
	}

	@Test
	public void rayMeetsTheNearSideOrTheExitFromInside()
	{
		BoundingSphere s = new BoundingSphere();
		s.setCenterAndRadius(0, 0, 0, 1);
		Ray3D ray = new Ray3D();
		ray.set(-5, 0, 0, 2, 0, 0);
		// The near surface is at x = -1, a travel of 4. With a direction of length 2 the result is
		// 2, so distances are in direction units.
		assertEquals(2, s.intersectRay(ray, new Vector3()), 1e-6f);
		ray.set(0, 0, 0, 1, 0, 0);
		// From the center, the result is the exit distance 1.
		assertEquals(1, s.intersectRay(ray, new Vector3()), 1e-6f);
		ray.set(-5, 3, 0, 1, 0, 0);
		assertEquals(Float.MAX_VALUE, s.intersectRay(ray, new Vector3()), 0);
	}

	@Test
	public void containmentOfAnotherSphere()
	{
		BoundingSphere s = new BoundingSphere();
		s.setCenterAndRadius(0, 0, 0, 3);
		// 2 means inside, 1 means crossing the surface, and 0 means outside. A sphere that only
		// touches at x = 3 from outside counts as 0.
		assertEquals(2, s.containmentType(1, 0, 0, 1));
		assertEquals(1, s.containmentType(3, 0, 0, 1));
		assertEquals(0, s.containmentType(4, 0, 0, 1));
		// 4/3 · π · 2³ ≈ 33.51.
		assertEquals(33.51f, BoundingSphere.sphereVolume(2), 0.01f);
	}
}
