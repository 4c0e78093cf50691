package com.nornetor.d.flags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Flags spread over several words, with word 0 seen through FlagSet. */
public class FlagArrayTest
{
	@Test
	public void wordsAreSetAndTestedSeparately()
	{
		FlagArray f = new FlagArray();
		f.ensureWords(3);
		f.addFlagsAt(2, 6);
		f.setFlag(1, true);
		assertEquals(1, f.getFlags());
		assertTrue(f.testFlagsAt(2, 6, 3));
		assertTrue(f.testFlagsAt(2, 2, 0));
		assertTrue(f.testFlagsAt(1, 6, 2));
		f.removeFlagsAt(2, 2);
		assertEquals(4, f.getFlagWord(2));
		f.ensureWords(2);
		f.ensureWords(3);
		assertEquals(0, f.getFlagWord(2));
		assertEquals(1, f.getFlagWord(0));
		FlagArray copy = (FlagArray) f.copy();
		f.setFlag(1, false);
		assertTrue(copy.hasFlag(1));
		assertFalse(f.testFlags(0, 1));
	}

	@Test
	public void testerFiltersByMaskAndCode()
	{
		FlagTester tester = new FlagTester();
		FlagArray f = new FlagArray();
		f.addFlags(4);
		assertTrue(tester.accept(f));
		tester.configure(4, 2);
		assertFalse(tester.accept(f));
		tester.configure(6, 1);
		assertTrue(tester.accept(f));
	}
}
