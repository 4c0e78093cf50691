/*
 * Exercises the 2D box, built as min x, min y, max x, max y. The tests gather bounds from points
 * and circles after begin, map between fractions and coordinates, scale and mirror the box, carry
 * a box from one frame into another, and compute push-out vectors, overlap depth and ray hits.
 */
package com.nornetor.bounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornetor.d.q.vecmath.Vector3;

import org.junit.Test;

/** 2D boxes: the bounds of sprites gathered from points, mapped between frames and pushed apart. */
public class BoundingBox2Test
{
	@Test
	public void boundsGatheredFromPointsAfterBegin()
	{
		BoundingBox2 b = new BoundingBox2();
		b.begin();
		// After begin the box counts as unset, so the first point included sets it.
		assertTrue(b.isUnset(0));
		// Offset and count are in points, so only (3,-1) and (-2,4) are read. The circle at (2,3)
		// with radius 1 covers 1..3 by 2..4 and adds nothing new.
		b.includePoints(new float[] { 99, 99, 3, -1, -2, 4, 99, 99 }, 1, 2);
		b.includeCircle(2, 3, 1);
		assertTrue(b.isSame(-2, -1, 3, 4));
		assertFalse(b.isUnset(0));
		// The width is 3 - (-2) = 5.
		assertEquals(5, b.getWidth(), 0);
	}

	@Test
	public void fractionsAndPointsAreInverse()
	{
		BoundingBox2 b = new BoundingBox2(10, 0, 30, 4);
		// (15 - 10) / (30 - 10) = 0.25. pointAtY maps 0.25 to 0 + 0.25 * 4 = 1.
		assertEquals(0.25f, b.fractionX(15), 1e-6f);
		assertEquals(15f, b.pointAtX(0.25f), 1e-6f);
		assertEquals(1f, b.pointAtY(0.25f), 1e-6f);
	}

	@Test
	public void scaleAroundCenterKeepsTheCenterAndMirrorKeepsMinBelowMax()
	{
		BoundingBox2 b = new BoundingBox2(0, 0, 10, 4);
		// The center x is 5 and the half width 5 doubles to 10, giving -5..15. A y factor of 1
		// leaves y as it was.
		b.scaleAroundCenter(2, 1);
		assertTrue(b.isSame(-5, 0, 15, 4));
		BoundingBox2 m = new BoundingBox2(1, 2, 3, 5);
		// mirror negates the coordinates and swaps min and max, so 1..3 becomes -3..-1.
		m.mirror();
		assertTrue(m.isSame(-3, -5, -1, -2));
		BoundingBox2 f = new BoundingBox2(1, 2, 3, 5);
		f.flip(0);
		// After flip on axis 0, normalize brings the box back to (1, 2, 3, 5).
		f.normalize();
		assertTrue(f.isSame(1, 2, 3, 5));
	}

	@Test
	public void interpolateMapsABoxFromOneFrameToAnother()
	{
		BoundingBox2 b = new BoundingBox2();
		// x 2..4 in the frame 0..10 becomes 4..8 in the frame 0..20. y keeps 1..2 because both
		// frames span 0..10 on y.
		b.interpolate(new BoundingBox2(2, 1, 4, 2), new BoundingBox(0, 0, 10, 10), new BoundingBox(0, 0, 20, 10));
		assertTrue(b.isSame(4, 1, 8, 2));
	}

	@Test
	public void separationPushesAWayOutOfTheOtherBox()
	{
		BoundingBox2 b = new BoundingBox2(0, 0, 10, 10);
		Vector3 sep = new Vector3();
		// The x ranges 0..10 and 12..15 leave a gap of 2. The y ranges overlap, so the y part of
		// the vector is 0.
		assertTrue(b.computeSeparation(new BoundingBox2(12, 2, 15, 5), sep));
		assertEquals(2, sep.x, 0);
		assertEquals(0, sep.y, 0);
		// The other box lies to the left and below in y terms: the gap is -1 on x (0 down to -1)
		// and 2 on y (10 up to 12).
		assertTrue(b.computeSeparation(new BoundingBox2(-5, 12, -1, 14), sep));
		assertEquals(-1, sep.x, 0);
		assertEquals(2, sep.y, 0);
		// Boxes that only touch at a corner do not count as separated.
		assertFalse(b.computeSeparation(new BoundingBox2(10, 10, 12, 12), sep));

		Vector3 p = new Vector3();
		p.set(20, 5, 0);
		// The point is 10 past max x, and the vector back to the box is -10. A point on the edge
		// returns false.
		assertTrue(BoundingBox2.computeSeparationFrom(p, b, sep));
		assertEquals(-10, sep.x, 0);
		p.set(10, 5, 0);
		assertFalse(BoundingBox2.computeSeparationFrom(p, b, sep));
	}

	@Test
	public void overlapDepthOfTwoBoxes()
	{
		BoundingBox2 a = new BoundingBox2(0, 0, 2, 2);
		Vector3 axis = new Vector3();
		// The x overlap is 1 and the y overlap is 2. The smaller depth, 1, is returned with the
		// axis along x.
		assertEquals(1, a.distance(new BoundingBox2(1, 0, 5, 2), axis), 1e-6f);
		assertEquals(1, Math.abs(axis.x), 0);
		assertEquals(0, a.distance(new BoundingBox2(3, 0, 5, 2), axis), 0);
	}

	@Test
	public void raycastStopsAtTheNearEdge()
	{
		BoundingBox2 b = new BoundingBox2(2, -1, 5, 1);
		Vector3 hit = new Vector3();
		// A ray from the origin along +x meets the near face at x = 2.
		b.raycast(0, 0, 1, 0, hit);
		assertEquals(2, hit.x, 0);
		assertEquals(0, hit.y, 0);
	}
}
