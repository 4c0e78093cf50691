/*
 * Tests ObjectArray's handling of null slots, removal, ranged adds with the NON_NULL and UNIQUE
 * flags, reversing and rotating. Each test builds its own array.
 */
package com.nornetor.arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Growable object lists that the scene keeps its children and listeners in. */
public class ObjectArrayTest
{
	@Test
	public void nullSlotsAreCountedAndReused()
	{
		ObjectArray a = new ObjectArray(2, 2);
		a.add("a");
		a.add(null);
		a.add("c");
		assertEquals(2, a.getNonNullCount());
		// addReuseNull fills the first null slot, index 1, instead of appending, and returns that
		// index.
		assertEquals(1, a.addReuseNull("b"));
		assertArrayEquals(new Object[] { "a", "b", "c" }, a.toArray());
		assertEquals(3, a.getNonNullCount());
		// set returns the value it replaced, and storing null lowers the non-null count.
		assertEquals("b", a.set(null, 1));
		assertEquals(2, a.getNonNullCount());
		// Shrinking to one element drops "c" from the count.
		a.setSize(1);
		assertEquals(1, a.getNonNullCount());
	}

	@Test
	public void removeShiftsAndClearsTheVacatedSlot()
	{
		ObjectArray a = new ObjectArray(new Object[] { "a", "b", "c" });
		assertTrue(a.remove("b"));
		assertArrayEquals(new Object[] { "a", "c" }, a.toArray());
		assertEquals(null, a.getArray()[2]);
		assertFalse(a.remove("x"));
		assertEquals(1, a.indexOf("c"));
	}

	@Test
	public void addRangeFlags()
	{
		ObjectArray a = new ObjectArray(4, 4);
		a.addRange(new Object[] { "x", null, "y" }, 0, 3, ObjectArray.NON_NULL);
		assertArrayEquals(new Object[] { "x", "y" }, a.toArray());
		a.addRange(new Object[] { "y", "z", "z" }, 0, 3, ObjectArray.UNIQUE);
		assertArrayEquals(new Object[] { "x", "y", "z" }, a.toArray());
		a.reverse();
		assertArrayEquals(new Object[] { "z", "y", "x" }, a.toArray());
		a.add("w");
		// rotateRange(0, 2) moves the element at 0 to index 2 and shifts those between down: z, y,
		// x becomes y, x, z.
		a.rotateRange(0, 2);
		assertArrayEquals(new Object[] { "y", "x", "z", "w" }, a.toArray());
		// From 3 to 1 the move goes the other way: w lands at 1 and the elements between shift up.
		a.rotateRange(3, 1);
		assertArrayEquals(new Object[] { "y", "w", "x", "z" }, a.toArray());
	}
}
