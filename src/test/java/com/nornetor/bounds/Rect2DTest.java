/*
 * Checks integer rectangles set as x, y, width, height, with inclusive right and bottom edges. The
 * tests cover union growth and intersection that either crops the receiver or only tests.
 */
package com.nornetor.bounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Integer screen rectangles: dirty regions are unioned and cut to the visible area. */
public class Rect2DTest
{
	@Test
	public void rightAndBottomEdgesAreInclusive()
	{
		Rect2D r = new Rect2D();
		r.set(2, 3, 3, 5);
		// The right edge is 2 + 3 - 1 and the bottom is 3 + 5 - 1.
		assertEquals(4, r.getRight());
		assertEquals(7, r.getBottom());
	}

	@Test
	public void unionGrowsToCoverBothRectangles()
	{
		Rect2D r = new Rect2D();
		r.set(2, 3, 1, 1);
		r.unionSized(2, 3, 4, 5);
		assertTrue(r.equalsRect(2, 3, 4, 5));
		r.unionSized(0, 1, 1, 1);
		// x grows from 0 through 5, a width of 6. y grows from 1 through 7, a height of 7.
		assertTrue(r.equalsRect(0, 1, 6, 7));
	}

	@Test
	public void cropCutsToTheOverlapAndSharedEdgePixelsCount()
	{
		Rect2D r = new Rect2D();
		r.set(0, 0, 10, 10);
		Rect2D b = new Rect2D();
		b.set(5, 5, 10, 10);
		// With true, the receiver is cut to the overlap and the argument stays as it was.
		assertTrue(r.intersect(b, true));
		assertTrue(r.equalsRect(5, 5, 5, 5));
		assertTrue(b.equalsRect(5, 5, 10, 10));

		Rect2D edge = new Rect2D();
		edge.set(9, 0, 5, 5);
		Rect2D a = new Rect2D();
		a.set(0, 0, 10, 10);
		// With false, only the test is made. The shared column x = 9 counts as overlap.
		assertTrue(a.intersect(edge, false));
		assertTrue(a.equalsRect(0, 0, 10, 10));
		edge.set(10, 0, 5, 5);
		// At x = 10 the rectangles share no pixel.
		assertFalse(a.intersect(edge, false));
	}
}
