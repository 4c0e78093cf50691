/*
 * Exercises the 3D box. The tests cover ray picking with Float.MAX_VALUE as the miss value,
 * in-place intersection, gathering bounds from float points or fixed-point ints after begin,
 * fraction mapping, resizing one axis, centering, the three-way relation code and projection onto
 * an axis.
 */
package com.nornetor.bounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornetor.d.q.vecmath.Vector3;

import org.junit.Test;

/** 3D boxes: picking by ray, overlap tests and bounds gathered from vertex data. */
public class BoundingBoxTest
{
	@Test
	public void rayHitsTheNearFaceAndMissesBesideOrBehind()
	{
		BoundingBox b = new BoundingBox(0, 0, 0, 2, 2, 2);
		Ray3D ray = new Ray3D();
		ray.set(-3, 1, 1, 1, 0, 0);
		Vector3 hit = new Vector3();
		// The ray starts 3 before the face x = 0, so the distance is 3 and it hits at (0, 1, 1).
		assertEquals(3, b.intersectRay(ray, hit), 1e-6f);
		assertEquals(0, hit.x, 0);
		assertEquals(1, hit.y, 0);
		ray.set(-3, 5, 1, 1, 0, 0);
		// y = 5 lies outside 0..2, so the ray misses.
		assertEquals(Float.MAX_VALUE, b.intersectRay(ray, hit), 0);
		// the box behind the ray's origin is missed
		ray.set(5, 1, 1, 1, 0, 0);
		assertEquals(Float.MAX_VALUE, b.intersectRay(ray, hit), 0);
		ray.set(1, 1, 1, 0, 0, 1);
		// When the origin is inside the box, the result is 0, not the distance to the exit face.
		assertEquals(0, b.intersectRay(ray, hit), 0);
	}

	@Test
	public void intersectWithNarrowsToTheOverlapOnlyOnAHit()
	{
		BoundingBox a = new BoundingBox(0, 0, 0, 4, 4, 4);
		assertTrue(a.intersectWith(new BoundingBox(2, 1, 0, 6, 3, 8)));
		// Each axis keeps the shared range: x 2..4, y 1..3, z 0..4.
		assertTrue(a.isSame(new BoundingBox(2, 1, 0, 4, 3, 4)));
		BoundingBox c = new BoundingBox(0, 0, 0, 1, 1, 1);
		assertFalse(c.intersectWith(new BoundingBox(1.5f, 0, 0, 2, 1, 1)));
		// On a miss the receiver is left unchanged.
		assertTrue(c.isUnit());
	}

	@Test
	public void pointsGatheredAfterBegin()
	{
		BoundingBox b = new BoundingBox();
		b.begin();
		b.addPoint(1, 5, -2);
		b.addPoint(-1, 2, 3);
		assertTrue(b.isSame(new BoundingBox(-1, 2, -2, 1, 5, 3)));
		b.begin();
		// The ints are fixed point with 65536 as one: (1.5, 0, 1) and (-1, 2, 0). begin first
		// clears the earlier points.
		b.fillFromInts(null, new int[] { 98304, 0, 65536, -65536, 131072, 0 }, 0, 2, 3, 3);
		assertTrue(b.isSame(new BoundingBox(-1, 0, 0, 1.5f, 2, 1)));
	}

	@Test
	public void fractionsInflateAndCentering()
	{
		BoundingBox b = new BoundingBox(10, 0, 0, 20, 2, 2);
		assertEquals(0.5f, b.fractionX(15), 0);
		BoundingBox f = new BoundingBox();
		// With the min fractions first, then the max fractions, min x is 10 + 0.25 * 10 = 12.5 and
		// max x is 10 + 0.5 * 10 = 15.
		f.setFromFractions(b, 0.25f, 0, 0, 0.5f, 1, 1);
		assertEquals(12.5f, f.minX, 0);
		assertEquals(15f, f.maxX, 0);
		// The y extent becomes 6 around the center 1, giving -2..4.
		b.inflateAxis(1, 6);
		assertEquals(-2, b.minY, 0);
		assertEquals(4, b.maxY, 0);
		BoundingBox c = new BoundingBox();
		// The last argument is a half-size: 5 ± 2.
		c.setCentered(5, 0, 0, 2);
		assertEquals(3, c.minX, 0);
		assertEquals(7, c.maxX, 0);
	}

	@Test
	public void relationTellsApartSpanningAndOverlap()
	{
		BoundingBox b = new BoundingBox(0, 0, 0, 2, 2, 2);
		// 0 means disjoint, 1 means the other box spans this one, and 2 means the other box lies
		// inside it.
		assertEquals(0, b.relation(new BoundingBox(3, 0, 0, 4, 2, 2)));
		assertEquals(1, b.relation(new BoundingBox(-1, -1, -1, 3, 3, 3)));
		assertEquals(2, b.relation(new BoundingBox(1, 1, 1, 1.5f, 1.5f, 1.5f)));
		// Spanning on x and y does not help when z is disjoint: the result is still 0.
		assertEquals(0, b.relation(new BoundingBox(-1, -1, 5, 3, 3, 6)));
	}

	@Test
	public void projectionOfTheUnitBox()
	{
		float[] range = new float[2];
		// On the unit box, corner dot products with (1, 1, 0) range from 0 to 2.
		BoundingBox.newUnit().project(1, 1, 0, range);
		assertEquals(0, range[0], 0);
		assertEquals(2, range[1], 0);
	}
}
