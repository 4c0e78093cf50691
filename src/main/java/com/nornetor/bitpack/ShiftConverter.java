/*
 * Converts to fixed point by plain shifts: toFixed multiplies by scale with a left shift, and
 * fromFixed divides with an arithmetic right shift. The cross-type toX methods are plain Java
 * casts with no range scaling, so narrowing keeps only the low bits. The default 65536 makes 16.16
 * fixed point.
 */
package com.nornetor.bitpack;

public class ShiftConverter implements ValueConverter {

	private int scale;
	private int shift;
	private float scaleFloat, inverseScale;
	
	public ShiftConverter(int factor) {
		scale = factor;
		// factor must be a power of two; otherwise shift is -1, and Java masks shift counts to 5
		// bits, so every shift would be by 31.
		shift = BitUtil.exactLog2(factor);
		scaleFloat = factor;
		inverseScale = 1f / scaleFloat;
	}
	
	public ShiftConverter() {
		this(65536);
	}

	@Override
	final public int toFixed(byte value) {
		// Byte 3 with shift 16 gives 196608, and -1 gives -65536.
		return value << shift;
	}

	@Override
	final public int toFixed(short value) {
		return value << shift;
	}
	
	@Override
	final public int toFixed(int value) {
		return value << shift;
	}
	
	@Override
	final public int toFixed(float value) {
		// Truncates toward zero: 1.5f gives 98304 and -0.5f gives -32768.
		return (int) (value * scaleFloat);	
	}

	@Override
	final public int fromFixed(int value) {
		// An arithmetic shift rounds toward negative infinity, so -1 >> 16 is -1, not 0.
		return value >> shift;
	}
	
	@Override
	final public float fixedToFloat(int value) {
		// 98304 times 1/65536 gives 1.5.
		return value * inverseScale;
	}
	
	@Override
	final public int intIdentity(int value) {
		return value;
	}
	
	@Override
	final public byte toByte(byte value) {
		return value;
	}

	@Override
	final public byte toByte(short value) {
		return (byte) value;
	}

	@Override
	final public byte toByte(int value) {
		// Keeps the low 8 bits, so 300 becomes 44.
		return (byte) value;
	}

	@Override
	final public byte toByte(float value) {
		// Narrows through int first, so 300.7f becomes 300 and then 44.
		return (byte) value;
	}

	@Override
	final public short toShort(byte value) {
		return value;
	}

	@Override
	final public short toShort(short value) {
		return value;
	}

	@Override
	final public short toShort(int value) {
		return (short) value;
	}

	@Override
	final public short toShort(float value) {
		return (short) value;
	}

	@Override
	final public int toInt(byte value) {
		return value;
	}

	@Override
	final public int toInt(short value) {
		return value;
	}

	@Override
	final public int toInt(int value) {
		return value;
	}

	/**
	 * Truncates toward zero and saturates at the int limits.
	 */
	@Override
	final public int toInt(float value) {
		return (int) value;
	}

	@Override
	final public float toFloat(byte value) {
		return value;
	}

	@Override
	final public float toFloat(short value) {
		return value;
	}
	
	@Override
	final public float toFloat(int value) {
		return value;
	}

	@Override
	final public float toFloat(float value) {
		return value;
	}

}
