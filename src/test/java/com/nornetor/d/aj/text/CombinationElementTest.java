package com.nornetor.d.aj.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Generated texts: one format with every combination of option values. */
public class CombinationElementTest
{
	@Test
	public void lastGroupVariesFastest()
	{
		CombinationElement e = new CombinationElement("%0-%1", new String[][] { { "a", "b" }, { "x", "y", "z" } });
		assertEquals(6, e.size());
		assertEquals("a-x", e.textAt(0));
		assertEquals("b-y", e.textAt(4));
		assertEquals("b-z", e.textAt(5));
		assertEquals(1, e.indexOfOption(1, "y"));
		assertEquals(0, new CombinationElement("p", new String[][] { {}, { "x" } }).size());
	}
}
