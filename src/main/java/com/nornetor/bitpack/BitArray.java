/*
 * Reads and writes runs of bits in a byte array, starting at a fixed bit offset. Bits are numbered
 * least significant first within each byte, so position p lives in byte (offset+p)/8 at bit
 * (offset+p)%8. readBits and writeBits share the cursor field, which ends relative to offset, one
 * past the last bit touched.
 */
package com.nornetor.bitpack;

public class BitArray {

	private final int offset;
	private int cursor = 0;
	private byte[] data;
	
	public BitArray(byte[] data, int offset) {
		this.data = data;
		this.offset = offset;		
	}

	public BitArray(int bitLength) {
		// Rounds up to whole bytes, so 10 bits allocate 2 bytes.
		this(new byte[(bitLength+(8-1))/8], 0);
	}
	
	final public int length() {
		// Counts every bit from offset to the end of data, so a 10-bit array reports 16.
		return data.length * 8 - offset;
	}
	
	public int readBits(int position, int count) {
		int result = 0;
		int byteIndex;
		byte b;
		
		cursor = offset + position;
		byteIndex = cursor / 8;
		b = data[byteIndex];

		for (int n=0; n<count; n++) {
			// A new byte is loaded only on a byte boundary, since the first byte was loaded before
			// the loop.
			if (cursor % 8 == 0) b = data[cursor/8];
			// The first bit read becomes bit 0 of the result.
			result = result | (((b >>> (cursor % 8)) & 1) << n);
			cursor++;
		}
		
		cursor -= offset;;
		return result;
	}

	public void writeBits(int position, int count, int bits) {
		int index;
		byte b;
		int bitCursor;
		int mask;
		
		cursor = offset + position;
		index = cursor / 8;
		b = data[index];

		for (int n=0; n<count; n++) {
			bitCursor = cursor % 8;
			mask = 1 << bitCursor;
			
			// Clears the target bit, then sets it from bit n of bits; the byte is stored after
			// every step, so its other bits keep their values.
			b = (byte) ((b & ~mask) | (((bits >>> n) & 1) << bitCursor));
			data[index] = b;
			cursor++;
			if (cursor % 8 == 0) {
				index++;
				// When the last bit written ends exactly on a byte boundary, this check keeps the
				// loop from reading past data.
				if (index < data.length) {
					b = data[cursor/8];
				}
			}
		}
		
		cursor -= offset;;
	}	
	
	final public void writeFlag(int position, boolean value) {
		writeBits(position, 1, value ?  1 : 0);
	}
	
	final public int countOnes() {
		int result = 0;
		
		// With no offset, whole bytes are counted directly; otherwise each bit is read through
		// readBits, which also moves the cursor.
		if (offset == 0) {
			for (int n=0;n<data.length;n++) {
				result += BitUtil.countBits(data[n]);
			}
		}
		else {
			int length = length();
			for (int n=0;n<length;n++) {
				if (readBits(n, 1) == 1) result++;
			}
		}
		
		return result;
	}
}
