package com.nornetor.bitpack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Number lists in data files ("1,2,3") and typed array codes. */
public class ArrayUtilTest
{
	@Test
	public void floatListsParseAndJoin()
	{
		assertArrayEquals(new float[] { 1, 2.5f, -3 }, ArrayUtil.parseFloats("1,2.5,-3", 0, ','), 0);
		assertArrayEquals(new float[] { 4, 4, 4 }, ArrayUtil.parseFloats("4", 3, ','), 0);
		assertEquals("1.0,2.0", ArrayUtil.joinFloats(new float[] { 0, 1, 2 }, 1, 2, ','));
	}

	@Test
	public void typeCodesIgnoreFlagBits()
	{
		assertEquals(4, ArrayUtil.typeCode(new float[0]));
		assertEquals(-1, ArrayUtil.typeCode("x"));
		assertTrue(ArrayUtil.newArray(2 | 0x80, 3) instanceof int[]);
		assertEquals(8, ArrayUtil.elementSizeOf(5 | 0x40));
		assertTrue(ArrayUtil.isFlagSet(0x82));
	}
}
