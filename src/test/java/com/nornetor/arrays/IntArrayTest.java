/*
 * Tests the growable primitive arrays. For IntArray, that covers adding, taking, sorted insertion,
 * rows of a wide array and duplicate removal. It also tests FloatArray capacity and copying, plus
 * IntRange and AbstractGrowableArray.stepEnd.
 */
package com.nornetor.arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Growable int lists, as used for index lists and sorted id sets. */
public class IntArrayTest
{
	@Test
	public void growsPastItsCapacityAndKeepsOrder()
	{
		// Starts with room for 2 and grows by 3, so adding six values must grow it while keeping
		// their order.
		IntArray a = new IntArray(2, 3);
		a.addAll(new int[] { 1, 2, 3, 4, 5 });
		a.add(6);
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6 }, a.toArray());
		// take(2) returns the value at index 2 and closes the gap it leaves.
		assertEquals(3, a.take(2));
		assertArrayEquals(new int[] { 1, 2, 4, 5, 6 }, a.toArray());
		// An empty array gives null from toArray, not a zero-length array.
		assertNull(new IntArray(1, 1).toArray());
	}

	@Test
	public void insertSortedKeepsAscendingOrder()
	{
		IntArray a = new IntArray(1, 1);
		a.insertSorted(5);
		a.insertSorted(1);
		a.insertSorted(3);
		a.insertSorted(9);
		assertArrayEquals(new int[] { 1, 3, 5, 9 }, a.toArray());
	}

	@Test
	public void rowsOfAWideArrayAndDuplicates()
	{
		IntArray a = new IntArray(4, 4, 2);
		a.addAll(new int[] { 1, 2, 3, 4, 1, 2, 5 });
		assertEquals(3, a.getCount());
		// With rows of width 2, the seven values fill three whole rows. getAt2D(1, 1) reads index
		// 1*2+1 = 3, which holds 4.
		assertEquals(4, a.getAt2D(1, 1));
		IntArray d = new IntArray(4, 4);
		d.addAll(new int[] { 4, 1, 4, 4, 2, 1 });
		// The first of each value is kept in its place, and the new size, 3, is returned.
		assertEquals(3, d.removeDuplicates());
		assertArrayEquals(new int[] { 4, 1, 2 }, d.toArray());
		IntArray s = new IntArray(0, 4);
		s.addSequence(0, 3, 5, 2);
		assertArrayEquals(new int[] { 5, 7, 9 }, s.toArray());
	}

	@Test
	public void capacityStepsByGrowth()
	{
		FloatArray f = new FloatArray(10, 8);
		f.ensureCapacity(12);
		// Growing from a capacity of 10 to fit 12 adds one growth step of 8, giving 18.
		assertEquals(18, f.getArray().length);
		assertEquals(3, new IntRange(3, 5).getSize());
		assertEquals(7, AbstractGrowableArray.stepEnd(1, 6, 3));
	}

	@Test
	public void floatCopyHoldsTheSourceValues()
	{
		FloatArray f = new FloatArray(2, 2);
		f.add(1.5f);
		f.add(-2f);
		FloatArray c = (FloatArray) f.copy();
		assertEquals(2, c.getSize());
		assertEquals(-2f, c.get(1), 0);
	}
}
