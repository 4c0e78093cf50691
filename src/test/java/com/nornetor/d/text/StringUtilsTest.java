/*
 * Checks StringUtils' text helpers. format replaces %0, %1 and so on with the argument of that
 * number. The list helpers split, parse and join on a separator character. readLine reads one line
 * from a DataInputStream. The remaining helpers edit strings and String arrays.
 */
package com.nornetor.d.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** Text helpers: filling %N codes in UI strings, reading data lines and number lists. */
public class StringUtilsTest
{
	@Test
	public void formatFillsNumberedCodes()
	{
		assertEquals("Value=5 Count=abc", StringUtils.format("Value=%0 Count=%1", new Object[] { 5, "abc" }));
		// Codes are looked up by number, not by their place in the text, so %1 takes 3 and %0
		// takes 10.
		assertEquals("Level 3 of 10", StringUtils.format("Level %1 of %0", new Object[] { 10, 3 }));
		// A single argument fills %0, and a Float prints as 1.5.
		assertEquals("1.5x", StringUtils.format("%0x", Float.valueOf(1.5f)));
		// A null argument leaves %0 in the text unchanged.
		assertEquals("keep %0", StringUtils.format("keep %0", (Object) null));
		// A percent sign with no digit after it is dropped, so "50% off" becomes "50 off".
		assertEquals("50 off", StringUtils.format("50% off", new Object[0]));
		assertTrue(StringUtils.hasFormatArgs("x %0"));
		// hasFormatArgs reports false when a bare % comes before %0 in the text.
		assertFalse(StringUtils.hasFormatArgs("5% off %0"));
	}

	@Test
	public void listsAreSplitParsedAndJoined()
	{
		assertArrayEquals(new int[] { 1, 22, 3 }, StringUtils.parseIntList("1,22,3", ','));
		// With true every space is removed from each piece, including the inner one in "b c"; with
		// false both the leading and the inner space stay.
		assertArrayEquals(new String[] { "a", "bc" }, StringUtils.split("a, b c", ',', true));
		assertArrayEquals(new String[] { "a", " b c" }, StringUtils.split("a, b c", ',', false));
		// An empty piece between two separators is kept, while a leading or trailing separator
		// yields no empty piece.
		assertArrayEquals(new String[] { "a", "", "b" }, StringUtils.split("a,,b", ',', true));
		assertArrayEquals(new String[] { "a" }, StringUtils.split(",a,", ',', true));
		assertEquals("one.two.three", StringUtils.join(new String[] { "one", "two", "three" }, '.'));
		// numbered appends count consecutive numbers to the prefix: start 3 and count 2 give item3
		// and item4.
		assertArrayEquals(new String[] { "item3", "item4" }, StringUtils.numbered("item", 3, 2));
		assertEquals(2, StringUtils.countChar("a,b,c", ','));
	}

	@Test
	public void linesEndAtTheTerminatorWithoutCarriageReturn() throws Exception
	{
		// The bytes are ISO-8859-1, one char per byte; readLine stops at \n and drops the \r
		// before it.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream("first\r\nsecond\n".getBytes("ISO-8859-1")));
		assertEquals("first", StringUtils.readLine(in));
		assertEquals("second", StringUtils.readLine(in));
	}

	@Test
	public void editingStringsAndArrays()
	{
		// union appends each character of the second string that the result still lacks, once: abc
		// with cdd gives abcd.
		assertEquals("abcd", StringUtils.union("abc", "cdd"));
		assertEquals("a+c.b", StringUtils.replaceFirst("a.c.b", ".", "+"));
		assertArrayEquals(new String[] { "a", "c" }, StringUtils.remove(new String[] { "a", "b", "c" }, "b"));
		// indexOf passes over a null entry without failing.
		assertEquals(1, StringUtils.indexOf(new String[] { null, "x" }, "x"));
	}
}
