/*
 * Checks three fixed-point converters against hand-computed values: the signed default, an
 * unsigned variant that reads bytes and shorts as 0..255 and 0..65535, and a normalized variant
 * that maps whole integer ranges onto fractions of one.
 */
package com.nornetor.bitpack;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Fixed-point conversion of vertex data (16.16 by default). */
public class ShiftConverterTest
{
	@Test
	public void signedFixedPointAtTheDefaultScale()
	{
		ShiftConverter c = new ShiftConverter();
		// 1.5 times 65536 is 98304, so one whole unit is 65536 at the default scale.
		assertEquals(98304, c.toFixed(1.5f));
		assertEquals(1.5f, c.fixedToFloat(98304), 0);
		assertEquals(3 << 16, c.toFixed((short) 3));
		// The result is -1 rather than 0, so the conversion back to int rounds down and does not
		// truncate toward zero.
		assertEquals(-1, c.fromFixed(-1));
		// The constructor argument changes the scale: at the default scale 8 would come back as 0,
		// here it comes back as 2.
		assertEquals(2, new ShiftConverter(4).fromFixed(8));
	}

	@Test
	public void unsignedReadsBytesAndShortsWithoutSign()
	{
		UnsignedShiftConverter c = new UnsignedShiftConverter();
		// The byte -1 is read as 255 before scaling.
		assertEquals(255 << 16, c.toFixed((byte) -1));
		assertEquals(65535, c.toInt((short) -1));
		assertEquals(255, c.toShort((byte) -1));
		// 65535 << 16 wraps to -65536 as an int, and fromFixed gives -1, the same as a signed
		// shift.
		assertEquals(-1, c.fromFixed(65535 << 16));
	}

	@Test
	public void normalizedMapsFullRangesOntoFractions()
	{
		NormalizedConverter c = new NormalizedConverter();
		// Bytes are widened by a factor of 257: 127 * 257 is 32639 and -128 * 257 is -32896.
		assertEquals(32639, c.toFixed((byte) 127));
		assertEquals(-32896, c.toFixed((byte) -128));
		// 32768 is half of 65536, so one is 65536 here as well.
		assertEquals(0.5f, c.fixedToFloat(32768), 0);
		assertEquals(16384, c.toFixed(0.25f));
		// Only the high byte of the short is kept.
		assertEquals(0x12, c.toByte((short) 0x1234));
		assertEquals(-1, c.toByte(1.0f));
		assertEquals(32639, c.toShort((byte) 127));
		assertEquals(32767, c.toShort(0.5f));
		// The int -1 is cut to its low 16 bits.
		assertEquals(0xFFFF, c.toFixed(-1));
	}
}
