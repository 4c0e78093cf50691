/*
 * Checks a straight-segment path over flat coordinate arrays of a given dimension. It tests
 * segment count and length, the point and unnormalized tangent at a distance, extension past the
 * end, and closing back to the start.
 */
package com.nornetor.bounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Paths that objects move along: length and the point at a distance along the path. */
public class SplineTest
{
	@Test
	public void openPathLengthAndPointsAlongIt()
	{
		Spline s = new Spline(new float[] { 0, 0, 0, 3, 4, 0, 3, 4, 4 }, 3);
		assertEquals(2, s.segmentCount());
		// The segments are 5 long ((0,0,0) to (3,4,0)) and 4 long, for a total of 9.
		assertEquals(9, s.getLength(), 1e-5f);
		float[] p = new float[3], tan = new float[3];
		// 7 lies 2 into the second segment. The tangent is that segment's full vector (0, 0, 4),
		// not unit length.
		s.evaluate(7, p, tan);
		assertArrayEquals(new float[] { 3, 4, 2 }, p, 1e-5f);
		assertArrayEquals(new float[] { 0, 0, 4 }, tan, 1e-5f);
		s.evaluate(2.5f, p, null);
		assertArrayEquals(new float[] { 1.5f, 2, 0 }, p, 1e-5f);
		// 12 is 3 past the end, so the point goes on along the last segment to z = 7.
		s.evaluate(12, p, null);
		assertArrayEquals(new float[] { 3, 4, 7 }, p, 1e-5f);
	}

	@Test
	public void closedPathReturnsToItsStart()
	{
		Spline s = new Spline(new float[] { 0, 0, 4, 0, 4, 3 }, 2);
		s.setClosed(true);
		assertEquals(3, s.segmentCount());
		// Closing adds the edge back to the start: 4 + 3 + 5 = 12.
		assertEquals(12, s.getLength(), 1e-5f);
		float[] p = new float[2];
		s.evaluate(9.5f, p, null);
		// 9.5 lies 2.5 into the closing edge from (4,3) to (0,0), halfway along it.
		assertArrayEquals(new float[] { 2, 1.5f }, p, 1e-5f);
		assertEquals(0, Spline.adjustIndex(0, false));
		assertEquals(5, Spline.polylineLength3D(new float[] { 0, 0, 0, 3, 4, 0 }, 0, 2, null, false), 1e-6f);
	}
}
