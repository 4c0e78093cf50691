package com.nornetor.bitpack;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Bit arithmetic used to size buffers and textures and to align data. */
public class BitUtilTest
{
	@Test
	public void powersOfTwo()
	{
		assertEquals(3, BitUtil.exactLog2(8));
		assertEquals(-1, BitUtil.exactLog2(12));
		assertEquals(2, BitUtil.trailingZeros(12));
		assertEquals(8, BitUtil.nextPowerOfTwo(5));
		assertEquals(8, BitUtil.nextPowerOfTwo(8));
		assertEquals(1, BitUtil.nextPowerOfTwo(0));
	}

	@Test
	public void alignmentAndBitCounts()
	{
		assertEquals(3, BitUtil.alignmentPadding(13, 8));
		assertEquals(0, BitUtil.alignmentPadding(16, 8));
		assertEquals(7, BitUtil.replicateBits(1, 3));
		assertEquals(8, BitUtil.countBits((byte) -1));
	}
}
