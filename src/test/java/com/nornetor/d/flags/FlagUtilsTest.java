/*
 * Checks flag words: parsing named flags from text, matching by mode (0 all, 1 any, 2 none, 3
 * equal, 4 always), setting and clearing bits, searching object arrays by flag, and multi-word
 * flag arrays with a configurable tester.
 */
package com.nornetor.d.flags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nornetor.arrays.ObjectArray;

import org.junit.Test;

/** Flag words named in data files, and searches by flag among objects. */
public class FlagUtilsTest
{
	@Test
	public void flagNamesInTextBecomeAWord()
	{
		String[] names = { "a", "b", "c" };
		int[] values = { 1, 4, 8 };
		// The names are ORed, so the repeated a adds nothing: 1 | 4 = 5.
		assertEquals(5, FlagUtils.parseFlags("a b a", ' ', names, values));
		assertEquals(0, FlagUtils.parseFlags(new String[0], names, values));
		try
		{
			// An unknown name such as x throws.
			FlagUtils.parseFlags("a,x", ',', names, values);
			org.junit.Assert.fail();
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void matchCodesAllAnyNoneEqualAlways()
	{
		// 6 & 4 = 4 meets all of 4. 6 & 5 = 4 misses bit 1, yet passes "any".
		assertTrue(FlagUtils.matchFlags(6, 4, 0));
		assertFalse(FlagUtils.matchFlags(6, 5, 0));
		assertTrue(FlagUtils.matchFlags(6, 5, 1));
		assertTrue(FlagUtils.matchFlags(6, 1, 2));
		assertFalse(FlagUtils.matchFlags(6, 4, 3));
		// Mode 4 passes even a value of 0. An unknown mode such as 9 fails.
		assertTrue(FlagUtils.matchFlags(0, 7, 4));
		assertFalse(FlagUtils.matchFlags(6, 4, 9));
		// false clears the mask: 1010 & ~0011 = 1000. true sets it: 1010 | 0011 = 1011.
		assertEquals(8, FlagUtils.testFlag(10, 3, false));
		assertEquals(11, FlagUtils.testFlag(10, 3, true));
		assertEquals(8, FlagUtils.clearFlags(14, 6));
	}

	@Test
	public void flaggedObjectsAreCountedAndFound()
	{
		ObjectArray items = new ObjectArray(4, 4, FlagUtils.BINDING_FACTORY);
		FlagArray plain = new FlagArray(), hot = new FlagArray(), cold = new FlagArray();
		hot.addFlags(3);
		cold.addFlags(2);
		items.add(plain);
		items.add(null);
		items.add(hot);
		items.add(cold);
		ObjectArray out = new ObjectArray(4, 4);
		// Mask 2 in mode 0 over indexes 0..4 finds hot (3) and cold (2). The null entry is
		// skipped, and matches go to out in array order.
		assertEquals(2, FlagUtils.countFlagged(items, 2, 0, 0, 4, out));
		assertSame(hot, out.elementAt(0));
		assertSame(hot, FlagUtils.findFlagged(items, 1, 0));
		assertNull(FlagUtils.findFlagged(items, 16, 0));
		FlagUtils.setFlags(new FlagSet[] { plain, cold }, 16);
		// After 16 is added to plain and cold, mode 2 ("none") leaves only hot.
		assertEquals(1, FlagUtils.countFlagged(items, 16, 2, 0, 4, null));
	}

	@Test
	public void flagWordsAreTestedSeparatelyAndFiltered()
	{
		FlagArray f = new FlagArray();
		f.ensureWords(3);
		// The flags go into word 2, and setFlag adds 1 to word 0.
		f.addFlagsAt(2, 6);
		f.setFlag(1, true);
		assertEquals(1, f.getFlags());
		assertTrue(f.testFlagsAt(2, 6, 3));
		// Word 1 holds 0, so it has none of 6.
		assertTrue(f.testFlagsAt(1, 6, 2));
		f.ensureWords(2);
		f.ensureWords(3);
		// Shrinking to two words and growing back leaves word 2 at 0.
		assertEquals(0, f.getFlagWord(2));
		assertEquals(1, f.getFlagWord(0));
		FlagTester tester = new FlagTester();
		assertTrue(tester.accept(f));
		// Mask 1 in mode 2 fails because word 0 holds 1. Mode 1 with mask 3 passes.
		tester.configure(1, 2);
		assertFalse(tester.accept(f));
		tester.configure(3, 1);
		assertTrue(tester.accept(f));
	}
}
