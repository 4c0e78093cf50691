/*
 * Checks pair sets stored as flat int arrays, where -2 is a wildcard on either side. The tests
 * also cover named lookup in both directions with a number fallback that a flag turns off,
 * dictionaries starting at an offset, and triples with a third value.
 */
package com.nornetor.d.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Pairs of codes (e.g. column and value, or x and y) written as text and read back. */
public class PairSetTest
{
	/**
	 * Column 1 is colour and 2 is size. Names for column 1 start at value 10, so red is 10 and
	 * green is 11.
	 */
	private static ValueTable colours()
	{
		ValueTable t = new ValueTable();
		t.add(1, "colour");
		t.add(2, "size");
		t.addNames(1, 10, new String[] { "red", "green" });
		return t;
	}

	@Test
	public void textRoundTripThroughTheLookup()
	{
		ValueTable t = colours();
		// green becomes 11, size has no names so 3 stays numeric, and ANY becomes -2.
		PairSet set = PairSet.parse("colour,green,size,3,colour,ANY", ',', t);
		assertEquals(3, set.getCount());
		assertEquals(1, set.firstOf(0));
		assertEquals(11, set.secondOf(0));
		assertEquals(3, set.secondOf(1));
		assertEquals(-2, set.secondOf(2));
		assertEquals("colour,green,size,3,colour,ANY", set.toText(',', t));
	}

	@Test
	public void lookupFallsBackToNumbersUnlessFlagged()
	{
		ValueTable t = colours();
		// A value without a name falls back to its digits, and indexOf reads digits back.
		assertEquals("2", t.getName(1, 2));
		assertEquals(42, t.indexOf("42"));
		assertEquals("colour:red:x", t.formatName(1, 10, "x"));
		assertEquals(0, t.getValue(1, null));
		t.addFlags(1);
		// With the flag added, the number fallback is off in both directions.
		assertNull(t.getName(1, 2));
		assertEquals(-1, t.getValue(1, "9"));
		assertEquals(-1, t.indexOf("42"));
		OffsetDictionary d = new OffsetDictionary(5, new String[] { "a", "b", "c" });
		assertEquals(7, d.getCount());
		assertNull(d.getText(8));
		// Indexes start at 5, so c is 7. getCount reports 7, and 8 has no text.
		assertEquals(7, d.indexOf("c"));
	}

	@Test
	public void minusTwoIsAWildcardOnEitherSide()
	{
		PairSet set = new PairSet(new int[] { 1, 5, 2, -2 });
		// A -2 in the query, or a stored -2, matches any value.
		assertEquals(0, set.findPair(1, 5));
		assertEquals(0, set.findPair(-2, 5));
		assertEquals(1, set.findPair(2, 99));
		// With false, the stored -2 no longer matches 99.
		assertEquals(-1, set.find(2, 99, false));
		assertFalse(set.contains(3, 5));
		set.addIfAbsent(2, 7);
		// (2, -2) already covers (2, 7), so nothing is added.
		assertEquals(2, set.getCount());
		assertTrue(set.containsAll(PairSet.single(2, 1)));
		assertFalse(set.containsAny(PairSet.single(4, 4)));
	}

	@Test
	public void addAllUniqueDropsRepeats()
	{
		PairSet set = PairSet.single(1, 1);
		// Both (1,1) and the second (3,4) are already present.
		set.addAllUnique(new PairSet(new int[] { 1, 1, 3, 4, 3, 4 }));
		assertEquals(2, set.getCount());
		assertEquals(4, set.secondOf(1));
		// Two values interleaved with 0 give a size of 4.
		assertEquals(4, new PairSet(PairSet.interleave(new int[] { 4, 7 }, 0)).getSize());
	}

	@Test
	public void tripleSetKeepsAThirdValueAndParsesIt()
	{
		ValueTable t = colours();
		TripleSet set = new TripleSet(2, 2);
		set.add(1, 10, 7);
		set.add(2, 4, 9);
		assertEquals(9, set.thirdOf(2, 4));
		assertEquals(-1, set.thirdOf(3, 4));
		String text = set.toText(',', t);
		// Value 10 of colour is written as red, and size 4 as digits.
		assertEquals("colour,red,7,size,4,9", text);
		TripleSet back = new TripleSet(2, 2);
		back.parseInto(text, ',', t);
		assertEquals(7, back.thirdOf(1, 10));
	}
}
