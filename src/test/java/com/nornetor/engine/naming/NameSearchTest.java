/*
 * Checks NameSearch lookups over an array and an ObjectArray, and the NameMatcher and NamedFilter
 * tests. Null entries, entries that are not Named, and Named entries with a null name are expected
 * to be skipped.
 */
package com.nornetor.engine.naming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nornetor.arrays.ObjectArray;

import org.junit.Test;

/** Finding named objects (nodes, sounds, layouts) by exact name, prefix, suffix or substring. */
public class NameSearchTest
{
	/**
	 * Builds an anonymous Named that returns the given name as is, null included.
	 */
	private static Named named(final String name)
	{
		return new Named()
		{
			@Override
			public String getName()
			{
				return name;
			}
		};
	}

	@Test
	public void matchModesExactStartEndAndSubstring()
	{
		// The expected indexes show what the last argument means: 0 exact, 1 prefix, 2 suffix, 3
		// substring.
		Named[] items = { null, named("button_play"), named("button_quit"), named("logo") };
		assertEquals(1, NameSearch.indexOfName(items, "button_play", 0));
		assertEquals(1, NameSearch.indexOfName(items, "button", 1));
		assertEquals(2, NameSearch.indexOfName(items, "quit", 2));
		assertEquals(3, NameSearch.indexOfName(items, "og", 3));
		// In exact mode "button" matches neither button name, so findName gives null.
		assertNull(NameSearch.findName(items, "button", 0));
	}

	@Test
	public void listsAreSearchedAndCollected()
	{
		ObjectArray items = new ObjectArray(4, 4);
		Named play = named("play");
		items.add("not named");
		items.add(play);
		items.add(named(null));
		items.add(named("replay"));
		assertSame(play, NameSearch.findNameIn(items, "play", 0));
		ObjectArray found = new ObjectArray(4, 4);
		// A suffix search for "play" takes both "play" and "replay".
		NameSearch.collectNamed(items, "play", 2, found);
		assertEquals(2, found.getSize());
		ObjectArray all = new ObjectArray(4, 4);
		NameSearch.collectAllNamed(items, all);
		assertEquals(2, all.getSize());
		NameMatcher m = new NameMatcher();
		m.setMatch(1, "re");
		assertTrue(m.accept(items.elementAt(3)));
		assertFalse(m.accept(play));
		// Index 2 is Named but has a null name, which the filter rejects.
		assertFalse(new NamedFilter().accept(items.elementAt(2)));
	}
}
