/*
 * Checks that moving points between boxes scales each axis by that axis's size ratio.
 */
package com.nornetor.bounds;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Point arrays morphed from one box to another. */
public class PointArraysTest
{
	@Test
	public void depthIsScaledByTheDepthRatio()
	{
		BoundingBox from = new BoundingBox(0, 0, 0, 1, 1, 1);
		BoundingBox to = new BoundingBox(0, 0, 0, 1, 1, 4);
		// The depth goes from 1 to 4, so the z of the corner (1, 1, 1) becomes 4.
		float[] out = PointArrays.transformPointsBetweenBoxes(new float[] { 1, 1, 1 }, null, 3, 3, from, to);
		assertEquals(4, out[2], 0);
	}
}
