/*
 * Checks that PropertySet saves and merges settings and tracks changes. writeState puts ints,
 * booleans, strings and int arrays on a DataOutputStream. readState on another set restores them
 * without dropping that set's own entries. The version counter moves only when a stored value
 * actually changes.
 */
package com.nornetor.d.properties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** Settings are saved as a table and read back into another set. */
public class PropertySetTest
{
	@Test
	public void savedSettingsReadBackAndMergeIntoExistingOnes() throws IOException
	{
		PropertySet saved = new PropertySet(8);
		saved.setInt("LEVEL", 7);
		saved.setBoolean("SOUND", true);
		saved.setString("NAME", "player");
		saved.set("STARS", new int[] { 3, 2, 1 });
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		saved.writeState(new DataOutputStream(bytes));

		PropertySet loaded = new PropertySet(8);
		// KEPT is set before readState to show that loading merges into what the set already holds
		// rather than clearing it.
		loaded.setInt("KEPT", 1);
		loaded.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

		assertEquals(7, loaded.getInt("LEVEL"));
		assertTrue(loaded.getBoolean("SOUND"));
		assertEquals("player", loaded.getString("NAME"));
		// get returns the array as an Object, so it is cast to int[] for the comparison.
		assertArrayEquals(new int[] { 3, 2, 1 }, (int[]) loaded.get("STARS"));
		assertEquals(1, loaded.getInt("KEPT"));
	}

	@Test
	public void onlyARealChangeCountsAsOne()
	{
		PropertySet set = new PropertySet(4);
		set.setInt("A", 1);
		int version = set.getVersion();
		// Setting A to the 1 it already holds leaves the version as it was; changing it to 2
		// raises the version by exactly one.
		set.setInt("A", 1);
		assertEquals(version, set.getVersion());
		set.setInt("A", 2);
		assertEquals(version + 1, set.getVersion());
		assertFalse(set.has("B"));
	}
}
