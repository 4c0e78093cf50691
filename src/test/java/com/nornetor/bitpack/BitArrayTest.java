/*
 * Tests BitArray's reads and writes of multi-bit fields and flags, its length and its bit counts,
 * and BitUtil's bit helpers.
 */
package com.nornetor.bitpack;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Packed bit fields, such as per-level flags kept in a byte array. */
public class BitArrayTest
{
	@Test
	public void fieldsAcrossByteBoundariesReadBackAsWritten()
	{
		BitArray bits = new BitArray(20);
		// 20 bits round up to three whole bytes, 24 bits.
		assertEquals(24, bits.length());
		bits.writeBits(5, 7, 0x5B);
		bits.writeFlag(19, true);
		assertEquals(0x5B, bits.readBits(5, 7));
		assertEquals(1, bits.readBits(19, 1));
		assertEquals(0, bits.readBits(12, 7));
		// 0x5B has five set bits; the flag at 19 makes six.
		assertEquals(6, bits.countOnes());
	}

	@Test
	public void bitsStartAtTheLowBitAndAtTheGivenOffset()
	{
		byte[] data = { 0, 0 };
		BitArray bits = new BitArray(data, 3);
		bits.writeBits(0, 2, 3);
		// With offset 3, writing 3 into bits 0 and 1 sets byte bits 3 and 4, which is 0x18; the
		// length is 16 - 3 = 13.
		assertEquals(0x18, data[0]);
		assertEquals(2, bits.countOnes());
		assertEquals(13, bits.length());
		assertEquals(8, BitUtil.countBits((byte) -1));
		assertEquals(8, BitUtil.nextPowerOfTwo(5));
		assertEquals(3, BitUtil.alignmentPadding(13, 8));
	}
}
