/*
 * Integer bit helpers: power-of-two tests and exact logs, bit counting and replication, alignment
 * padding, and XOR of a byte range with one byte taken from a key string.
 */
package com.nornetor.bitpack;

public class BitUtil {
	
	public static int exactLog2(int n) {
		// Non-powers give -1; 0 passes isPowerOfTwo, and trailingZeros(0) counts all 32 bits, so
		// exactLog2(0) is 32.
		if (!isPowerOfTwo(n)) return -1;
		return trailingZeros(n);
	}
	
	public static int countBits(byte b) {
		return countMaskedBits(b, 1, 8);
	}
	
	public static final void xorBytes(byte[] a, int offset, int count, byte b) {
		int max = offset + count;
		for (int n=offset;n<max;n++) a[n] = (byte) (a[n] ^ b);		
	}

	public static final void xorWithKey(byte[] buffer, int offset, int count, int keyType, String key) {
		final int BIBJ_KEY_TYPE_SIMPLE = 1;
		if (keyType == BIBJ_KEY_TYPE_SIMPLE) {
			// The key byte is the low 8 bits of the sum of the key's char codes; only key type 1
			// changes the buffer.
			byte b = (byte) sumChars(key.toCharArray());
			xorBytes(buffer, offset, count, b);
		}
	}
	
	public static final void applyKey(byte[] buffer, int offset, int count, int keyType, String key) {
		xorWithKey(buffer, offset, count, keyType, key);
	}

	
	
	
	private static int sumChars(final char[] array) {
		int result = 0;
		for (char c: array) {
			result += c;
		}
		return result;
	}
	
	public static int replicateBits(int unit, int count) {
		int result = 0;
		for (int n=0;n<count;n++) {
			// ORs unit shifted by 0 to count-1, so unit 1 with count 3 gives 7.
			result = result | (unit << n);
		}
		return result;
	}
	
	public static int countMaskedBits(int mask, int unit, int size) {
		int result = 0;
		for (int n=0;n<size;n++) {
			// With unit 1 and size 8 this counts the set bits in bits 0 to 7; a negative byte is
			// sign-extended, but only those 8 bits are tested.
			if ((mask & (unit << n)) != 0) result++;
		}
		
		return result;
	}
	
	public static final int alignmentPadding(int offset, int alignment) {
		// alignment must be a power of two: offset 13 with alignment 8 leaves remainder 5 and
		// needs 3 bytes of padding.
		int remainder = offset & (alignment - 1);
		if (remainder == 0) return 0;
		return alignment - remainder;
	}

	public static boolean isPowerOfTwo(int n) {
		// Also true for 0 and Integer.MIN_VALUE.
		return (n & (n-1)) == 0;
	}
	
	public static int trailingZeros(int n) {
		int result = 0;
		
		// keep only the bits below the lowest set bit
		n = (n - 1) & (~n);
		// The mask bits are contiguous from bit 0, so counting shifts gives their number: 12
		// (1100) becomes 0011, giving 2.
		while (n != 0) {
			result++;
			n = n >>> 1;
		}
		return result;
	}

	public static int nextPowerOfTwo(int n) {	
		int result = 1;
		// Gives the smallest power of two at least n: 5 gives 8, and n <= 1 gives 1.
		while (result < n) {
			result = result << 1;
		}
		return result;
	}

	public static boolean isZeroOrOne(int n) {
		return (n == 0 || n == 1);
	}

	
}
