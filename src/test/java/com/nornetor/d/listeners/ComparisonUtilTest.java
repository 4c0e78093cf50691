/*
 * Checks ComparisonUtil's comparison codes and equality helpers. A small Hasher whose hash returns
 * ComparisonUtil.compare of two ints drives matchesTest. That method applies codes 1 to 6, meaning
 * <, ==, <=, >, != and >=, to the first value against the second. The pool test shows findOrAdd
 * handing back an equal item already stored instead of adding a second one.
 */
package com.nornetor.d.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nornetor.arrays.ObjectArray;

import org.junit.Test;

/** Comparison codes: shader alpha tests, profile thresholds and sharing equal render states. */
public class ComparisonUtilTest
{
	/** A value compared by number through the Hasher codes. */
	private static final class Level implements Hasher
	{
		final int n;

		Level(int n)
		{
			this.n = n;
		}

		/**
		 * The cast is unchecked, so other must be a Level; a smaller first number makes compare
		 * return 1, as compare(1f, 2f) shows below.
		 */
		@Override
		public int hash(Object other)
		{
			return ComparisonUtil.compare(n, ((Level) other).n);
		}
	}

	@Test
	public void testCodesMapToOperators()
	{
		assertEquals("<", ComparisonUtil.testSymbol(1));
		assertEquals("==", ComparisonUtil.testSymbol(2));
		assertEquals("<=", ComparisonUtil.testSymbol(3));
		assertEquals(">", ComparisonUtil.testSymbol(4));
		assertEquals("!=", ComparisonUtil.testSymbol(5));
		assertEquals(">=", ComparisonUtil.testSymbol(6));
	}

	@Test
	public void testsCompareTheFirstValueWithTheSecond()
	{
		Level two = new Level(2), five = new Level(5);
		// Code 1 is <, so 2 < 5 holds and 5 < 2 does not; code 6 (>=) and code 3 (<=) are then
		// checked, the latter with two equal numbers.
		assertTrue(ComparisonUtil.matchesTest(two, five, 1));
		assertFalse(ComparisonUtil.matchesTest(five, two, 1));
		assertTrue(ComparisonUtil.matchesTest(five, two, 6));
		assertTrue(ComparisonUtil.matchesTest(two, new Level(2), 3));
		assertTrue(ComparisonUtil.matchesTest(two, five, 5));
		// With null involved, != against a non-null value gives false and null == null gives true;
		// code 7 gives true and code 0 gives false, even for the same object.
		assertFalse(ComparisonUtil.matchesTest(two, null, 5));
		assertTrue(ComparisonUtil.matchesTest(null, null, 2));
		assertTrue(ComparisonUtil.matchesTest(two, null, 7));
		assertFalse(ComparisonUtil.matchesTest(two, two, 0));
		assertEquals(1, ComparisonUtil.compare(1f, 2f));
		// compare gives 1 when the first float is smaller and 0 when either side is NaN.
		assertEquals(0, ComparisonUtil.compare(Float.NaN, 2f));
	}

	@Test
	public void findOrAddSharesAnEqualItem()
	{
		ObjectArray pool = new ObjectArray(4, 4);
		// A null entry goes in first, so the pool already has one slot before any Level; the size
		// of 3 below counts it.
		pool.add(null);
		Level first = new Level(3);
		assertSame(first, ComparisonUtil.findOrAdd(pool, first));
		// A new Level(3) compares equal to the stored one, so findOrAdd returns first and adds
		// nothing.
		assertSame(first, ComparisonUtil.findOrAdd(pool, new Level(3)));
		Level other = new Level(4);
		assertSame(other, ComparisonUtil.findOrAdd(pool, other));
		assertEquals(3, pool.getSize());
		assertEquals(2, ComparisonUtil.indexOfMatch(pool, new Level(3), 1));
		assertTrue(ComparisonUtil.isEqual(first, new Level(3)));
		// areEqual is true for two equal strings and false when only the first is null.
		assertTrue(ComparisonUtil.areEqual("a", "a"));
		assertFalse(ComparisonUtil.areEqual(null, "a"));
	}
}
