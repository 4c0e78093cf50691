/*
 * Checks the polygon helpers on x, y pair arrays. The tests cover area and centroid in either
 * winding, outward edge normals, the sign test for a convex turn, and overlap depth against a
 * circle.
 */
package com.nornetor.bounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Polygons: physics and touch shapes, with area, outward normals and overlap against circles. */
public class Polygon2DTest
{
	/**
	 * The unit square in counter-clockwise order, as x, y pairs.
	 */
	private static final float[] SQUARE = { 0, 0, 1, 0, 1, 1, 0, 1 };

	@Test
	public void areaAndCentroidOfTheUnitSquareInEitherWinding()
	{
		float[] c = new float[2];
		assertEquals(1, Polygon2D.computeAreaAndCentroid(SQUARE, 4, 2, c), 1e-6f);
		assertArrayEquals(new float[] { 0.5f, 0.5f }, c, 1e-6f);
		float[] cw = { 0, 1, 1, 1, 1, 0, 0, 0 };
		// The clockwise order gives the same positive area and centroid, so the area is not
		// signed.
		assertEquals(1, Polygon2D.computeAreaAndCentroid(cw, 4, 2, c), 1e-6f);
		assertArrayEquals(new float[] { 0.5f, 0.5f }, c, 1e-6f);
		// A right triangle with legs 4 and 3 has area 6.
		assertEquals(6, new Polygon2D(new float[] { 0, 0, 4, 0, 4, 3 }).getArea(), 1e-6f);
	}

	@Test
	public void edgeNormalsPointOutwardForCounterClockwise()
	{
		float[] n = Polygon2D.computeNormals(SQUARE, null, 4);
		// Each normal belongs to the edge that starts at the same vertex. The edge from (0,0) to
		// (1,0) points out as (0,-1).
		assertArrayEquals(new float[] { 0, -1, 1, 0, 0, 1, -1, 0 }, n, 1e-6f);
		// A single point has no edge, and the result is (1, 0).
		assertArrayEquals(new float[] { 1, 0 }, Polygon2D.computeNormals(new float[] { 2, 2 }, null, 1), 0);
	}

	@Test
	public void turnDirection()
	{
		// The cross product of (1,0) and (0,-1) is -1, which counts as convex. +1 and the
		// collinear 0 do not.
		assertTrue(Polygon2D.isConvexTurn(1, 0, 0, -1));
		assertFalse(Polygon2D.isConvexTurn(1, 0, 0, 1));
		assertFalse(Polygon2D.isConvexTurn(1, 0, 2, 0));
	}

	@Test
	public void overlapOfASquareAndACircle()
	{
		Polygon2D square = new Polygon2D(new float[] { 0, 0, 2, 0, 2, 2, 0, 2 });
		// The circle's center lies on the edge x = 2, so the overlap is its full radius 0.5. A
		// circle clear of the square gives 0.
		assertEquals(0.5f, square.distance(new Circle(2, 1, 0.5f), null), 1e-5f);
		assertEquals(0, square.distance(new Circle(4, 1, 0.5f), null), 0);
	}
}
