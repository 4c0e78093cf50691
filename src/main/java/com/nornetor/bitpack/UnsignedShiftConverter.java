/*
 * Uses the same fixed-point shifts as ShiftConverter, but reads byte and short inputs as unsigned
 * (0..255 and 0..65535) before widening. Int and float inputs, and every narrowing, act as plain
 * Java casts.
 */
package com.nornetor.bitpack;

public class UnsignedShiftConverter implements ValueConverter {

	private int scale;
	private int shift;
	private float scaleFloat, inverseScale;
	
	public UnsignedShiftConverter(int factor) {
		scale = factor;
		shift = BitUtil.exactLog2(factor);
		scaleFloat = factor;
		inverseScale = 1f / scaleFloat;
	}
	
	public UnsignedShiftConverter() {
		this(65536);
	}

	@Override
	final public int toFixed(byte value) {
		// Byte -1 (0xFF) with shift 16 gives 255 << 16 = 16711680.
		return (value & 0xFF) << shift;
	}

	@Override
	final public int toFixed(short value) {
		// Short 0xFFFF gives 65535 << 16, which lands on the sign bit and gives -65536.
		return (value & 0xFFFF) << shift;
	}
	
	@Override
	final public int toFixed(int value) {
		return  value << shift;
	}
	
	@Override
	final public int toFixed(float value) {
		return (int) (value * scaleFloat);	
	}

	@Override
	final public int fromFixed(int value) {
		// The shift is arithmetic, so the result is signed even for unsigned input:
		// toFixed((short) -1) then fromFixed gives -1, not 65535.
		return value >> shift;
	}
	
	@Override
	final public float fixedToFloat(int value) {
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
		return (byte) value;
	}

	@Override
	final public byte toByte(float value) {
		return (byte) value;
	}

	@Override
	final public short toShort(byte value) {
		// Byte -1 gives 255.
		return (short) (value & 0xFF);
	}

	@Override
	final public short toShort(short value) {
		return value;
	}

	@Override
	final public short toShort(int value) {
		// Keeps the low 16 bits.
		return (short) value;
	}

	@Override
	final public short toShort(float value) {
		return (short) value;
	}

	@Override
	final public int toInt(byte value) {
		return value & 0xFF;
	}

	@Override
	final public int toInt(short value) {
		return value & 0xFFFF;
	}

	@Override
	final public int toInt(int value) {
		return  value;
	}

	@Override
	final public int toInt(float value) {
		// Truncates toward zero and saturates at the int limits.
		return (int) value;
	}

	@Override
	final public float toFloat(byte value) {
		// Byte -1 gives 255.0f.
		return value & 0xFF;
	}

	@Override
	final public float toFloat(short value) {
		return value & 0xFFFF;
	}

	@Override
	final public float toFloat(float value) {
		return value;
	}
	
	@Override
	final public float toFloat(int value) {
		return value;
	}
}
