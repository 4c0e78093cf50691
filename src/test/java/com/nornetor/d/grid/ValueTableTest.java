package com.nornetor.d.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Code tables: column names and their value names, with numeric fallbacks. */
public class ValueTableTest
{
	@Test
	public void namesAndValuesTranslateBothWays()
	{
		ValueTable t = new ValueTable();
		t.addAll(1, new String[] { "colour", null, "shape" });
		t.addNames(1, 5, new String[] { "red", "blue", "green" });
		assertEquals("shape", t.getText(3));
		assertEquals(3, t.indexOf("shape"));
		assertEquals("2", t.getText(2));
		assertEquals(42, t.indexOf("42"));
		assertEquals("blue", t.getName(1, 6));
		assertEquals(7, t.getValue(1, "green"));
		assertEquals("9", t.getName(1, 9));
		assertEquals("ANY", t.getName(1, -2));
		assertEquals(0, t.getValue(1, null));
		assertEquals("colour:red:x", t.formatName(1, 5, "x"));
		t.addFlags(1);
		assertNull(t.getName(1, 9));
		assertEquals(-1, t.getValue(1, "9"));
		assertEquals(-1, t.indexOf("42"));
	}

	@Test
	public void dictionaryCodesStartAtTheOffset()
	{
		OffsetDictionary d = new OffsetDictionary(5, new String[] { "a", "b", "c" });
		assertEquals(7, d.getCount());
		assertEquals("b", d.getText(6));
		assertNull(d.getText(8));
		assertEquals(7, d.indexOf("c"));
	}
}
