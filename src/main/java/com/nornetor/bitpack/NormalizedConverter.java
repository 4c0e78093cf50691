/*
 * Converts between byte, short, int and float by treating each as a fraction of its full range: a
 * byte over 255, a short over 65535, an int over 0xFFFFFFFF, and a float as is. It also converts
 * to and from a fixed-point int whose unit is scale. The default scale of 65536 gives 16
 * fractional bits.
 */
package com.nornetor.bitpack;

public class NormalizedConverter implements ValueConverter {

	private int scale;
	private int shift, unsignedShift;
	private float scaleFloat, inverseScale;
	
	public NormalizedConverter(int factor) {
		scale = factor;
		// With the factor 65536, shift is 16 and unsignedShift is 16, so toFixed(int) keeps the
		// top 16 bits.
		shift = BitUtil.exactLog2(factor);
		unsignedShift = 32 - shift;
		scaleFloat = factor;
		inverseScale = 1f / scaleFloat;
	}
	
	public NormalizedConverter() {
		this(65536);
	}

	@Override
	final public int toFixed(byte value) {
		// Signed arithmetic: byte 127 at scale 65536 gives 8323072/255 = 32639, and negative bytes
		// give negative results.
		return value * scale / 255;
	}

	@Override
	final public int toFixed(short value) {
		// At the default scale the short is returned unscaled rather than multiplied by
		// 65536/65535.
		if (scale == 65536) return value;
		return value * scale / 65535;
	}

	/**
	 * Treats 'value' as unsigned and keeps only its top bits, so the result
	 * lies in [0..scale).
	 */
	@Override
	final public int toFixed(int value) {
		return value >>> unsignedShift;
	}
	
	@Override
	final public int fromFixed(int value) {
		// The long arithmetic avoids overflow: 32768 at scale 65536 gives 2147483647.
		return (int) (value * 0xFFFFFFFFL / scale);
	}
	
	@Override
	public final float fixedToFloat(int value) {
		return value * inverseScale;
	}

	@Override
	final public int toFixed(float value) {
		return (int) (value  * scaleFloat);
	}

	@Override
	final public byte toByte(byte value) {
		return value;
	}

	@Override
	final public byte toByte(short value) {
		// Keeps the high byte, so 0x7FFF becomes 0x7F.
		return (byte) (value >> 8);
	}

	@Override
	final public byte toByte(int value) {
		return (byte) (value >> 24);
	}

	@Override
	final public byte toByte(float value) {
		return (byte) (value * 255);
	}

	@Override
	final public short toShort(byte value) {
		return (short) (value * 65535 / 255);
	}

	@Override
	final public short toShort(short value) {
		return value;
	}

	@Override
	final public short toShort(int value) {
		return (short) (value >> 16);
	}

	@Override
	final public short toShort(float value) {
		return (short) (value * 65535f);
	}

	@Override
	final public int toInt(byte value) {
		// 4294967295/255 is 16843009, so byte 127 gives 2139062143.
		return (int) (value * 0xFFFFFFFFL / 255L);
	}

	@Override
	final public int toInt(short value) {
		// The product fits in an int for every short, so the result equals the input widened.
		return value * 65535 / 65535;
	}

	@Override
	final public int toInt(int value) {
		return value;
	}

	@Override
	final public int toInt(float value) {
		// Goes through double and long to keep precision: 0.5 gives 2147483647, and 1.0 gives
		// 4294967295, which becomes -1 as an int.
		return (int) (long) (value * (double) 0xFFFFFFFFL);
	}

	@Override
	final public float toFloat(byte value) {
		return value / 255f;
	}

	@Override
	public float toFloat(short value) {
		return value / 65535f;
	}

	@Override
	final public float toFloat(int value) {
		return value / (float) 0xFFFFFFFFL;
	}
	
	@Override
	final public float toFloat(float value) {
		return value;
	}

	@Override
	public final int intIdentity(int value) {
		return value;
	}

}
