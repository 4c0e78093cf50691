package com.nornetor.d.grid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The type-name table that level files and map positions are read through: type names by code,
 * and per type the names of its variants.
 */
public class ValueTableTest
{
	@Test
	public void typesAndVariantsAreNamedBothWays()
	{
		ValueTable table = new ValueTable();
		// type names from 2000 on, with gaps that keep the codes
		table.addAll(2000, new String[] { null, "GAME_WORLD", null, null, null, "FOCUS_MARKER" });
		table.addNames(2001, 0, new String[] { "BOSS_A", "BOSS_B" });
		assertEquals("GAME_WORLD", table.getText(2001));
		assertEquals(2005, table.indexOf("FOCUS_MARKER"));
		assertEquals("BOSS_B", table.getName(2001, 1));
		assertEquals(1, table.getValue(2001, "BOSS_B"));
		// an unknown variant reads as its number, and -2 as any
		assertEquals("7", table.getName(2001, 7));
		assertEquals("ANY", table.getName(2001, -2));

		// variants of a type that has no name yet: the type reads as its number
		table.addNames(2011, 20, new String[] { "SIGN" });
		assertEquals("SIGN", table.getName(2011, 20));
		assertEquals("2011", table.getText(2011));
	}
}
