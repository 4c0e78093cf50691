package com.nornetor.arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Array helpers behind the engine's lists: reordering, growth, compacting and comparing. */
public class ArrayUtilsTest
{
	@Test
	public void moveSlidesTheElementsBetween()
	{
		Object[] a = { "A", "B", "C", "D" };
		ArrayUtils.move(a, 0, 2);
		assertArrayEquals(new Object[] { "B", "C", "A", "D" }, a);
		Object[] b = { "A", "B", "C", "D" };
		ArrayUtils.move(b, 3, 1);
		assertArrayEquals(new Object[] { "A", "D", "B", "C" }, b);
	}

	@Test
	public void capacityGrowsByHalfWithAFloorOfTwo()
	{
		assertEquals(2, ArrayUtils.newCapacity(0));
		assertEquals(3, ArrayUtils.newCapacity(2));
		assertEquals(15, ArrayUtils.newCapacity(10));
	}

	@Test
	public void compactingFlatteningAndInserting()
	{
		Object[] dst = new Object[3];
		assertEquals(2, ArrayUtils.copyNonNull(dst, 1, new Object[] { "x", null, "y" }, 0, 3));
		assertArrayEquals(new Object[] { null, "x", "y" }, dst);
		Object[][] rows = { { 1, 2 }, { 3, 4, 5 } };
		Object[] flat = new Object[ArrayUtils.totalLength(rows)];
		assertEquals(5, ArrayUtils.flatten(rows, flat));
		assertArrayEquals(new Object[] { 1, 2, 3, 4, 5 }, flat);
		int[] arr = { 1, 2, 3, 0 };
		ArrayUtils.insert(arr, 1, 2, 9);
		assertArrayEquals(new int[] { 1, 9, 2, 3 }, arr);
	}

	@Test
	public void comparingArrays()
	{
		assertEquals(-1, ArrayUtils.mismatch(new float[] { 1, 2 }, new float[] { 1, 2, 3 }));
		assertEquals(1, ArrayUtils.mismatch(new float[] { 1, 2 }, new float[] { 1, 5 }));
		assertTrue(ArrayUtils.isEqual((int[]) null, null));
		assertFalse(ArrayUtils.isEqual(new int[] { 1 }, null));
		assertFalse(ArrayUtils.isEqual(new int[] { 1, 2 }, new int[] { 1, 3 }));
		assertEquals(2, ArrayUtils.indexOf(new int[] { 4, 5, 6 }, 6));
		assertEquals(-1, ArrayUtils.indexOf(new Object[] { new String("a") }, "a"));
	}
}
