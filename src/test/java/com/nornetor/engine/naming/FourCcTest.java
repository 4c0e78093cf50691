package com.nornetor.engine.naming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Four-character codes that identify object kinds and numbered entries. */
public class FourCcTest
{
	private static Identified kind(final int code)
	{
		return new Identified()
		{
			@Override
			public int getKind()
			{
				return code;
			}
		};
	}

	@Test
	public void codesPackAndUnpack()
	{
		int code = FourCc.packFourCc("WALL");
		assertEquals(('W' << 24) | ('A' << 16) | ('L' << 8) | 'L', code);
		assertEquals("WALL", FourCc.unpackFourCc(code));
		assertEquals("  ab", FourCc.unpackFourCc(FourCc.packFourCc("ab")));
		assertEquals('A', FourCc.charAt(code, 1));
		assertEquals("LV07", FourCc.unpackFourCc(FourCc.packWithIndex(FourCc.packFourCc("LVxx"), 7)));
		int[] run = FourCc.fillPacked(FourCc.packFourCc("LVxx"), 9, new int[2]);
		assertEquals("LV09", FourCc.unpackFourCc(run[0]));
		assertEquals("LV10", FourCc.unpackFourCc(run[1]));
		assertEquals(0xABCD, FourCc.highWord(FourCc.packHalves(0xABCD, 0x1234)));
		assertEquals(0x1234, FourCc.lowWord(FourCc.packHalves(0xABCD, 0x1234)));
	}

	@Test
	public void itemsAreFoundByCode()
	{
		Identified a = kind(1), b = kind(2), c = kind(2);
		Identified[] items = { a, null, b, c };
		assertEquals(2, FourCc.indexOfCode(items, 2, 0));
		assertEquals(3, FourCc.indexOfCode(items, 2, 3));
		assertSame(b, FourCc.findByCode(items, 2));
		assertNull(FourCc.findByCode(items, 5));
	}
}
