/*
 * Maps the primitive array types byte, short, int, long, float and double to type codes 0 to 5 and
 * back, and gives each code's element size in bytes. It also splits and joins separated float
 * text. A type code may carry flag bits in 0xc0, so newArray and elementSizeOf pass it through
 * stripFlags first; isFlagSet tests bit 0x80.
 */
package com.nornetor.bitpack;

import com.nornetor.d.text.StringUtils;

public abstract class ArrayUtil {
	
	/**
	 * Indexed by the stripped type code, so this order must match typeCode and newArray.
	 */
	private static final int[] ELEMENT_SIZES = new int[] {
		1, 2, 4, 8, 4, 8
	};
	
	public static int typeCode(Object array) {
		if (array instanceof byte[]) return 0;
		if (array instanceof short[]) return 1;
		if (array instanceof int[]) return 2;
		if (array instanceof long[]) return 3;
		if (array instanceof float[]) return 4;
		if (array instanceof double[]) return 5;
		
		// Any other object, including null and boolean or char arrays, gives -1.
		return -1;
	}

	public static Object newArray(int typeCode, int size) {
		switch (stripFlags(typeCode)) {
			case 0: return new byte[size];
			case 1: return new short[size];
			case 2: return new int[size];
			case 3: return new long[size];
			case 4: return new float[size];
			case 5: return new double[size];
		}
		
		// Codes outside 0..5, after the flags are stripped, give null.
		return null;
	}

	public static int elementSizeOf(int typeCode) {
		// Codes outside 0..5, after the flags are stripped, throw ArrayIndexOutOfBoundsException.
		return ELEMENT_SIZES[stripFlags(typeCode)];
	}

	public static float[] parseFloats(final String source, int elementCount, char separator) {
		float[] result;
		String remaining;
		int n, pos;
		
		// An elementCount of 0 means separators plus one, so "1,2,3" gives 3.
		if (elementCount == 0) elementCount = StringUtils.countChar(source, separator) + 1;
		result = new float[elementCount];
		remaining = source;
		
		for (n=0;n<elementCount;n++) {
			pos = remaining.indexOf(separator);
			// Once no separator is left, every further slot parses the same remaining tail again.
			if (pos == -1) {
				result[n] = Float.parseFloat(remaining.substring(0, remaining.length()));
			}
			else {
				result[n] = Float.parseFloat(remaining.substring(0, pos));
				remaining = remaining.substring(pos + 1);
			}
		}
				
		
		return result;
	}
	
	public static String joinFloats(float[] source, int offset, int count, char separator) {
		StringBuffer sb = new StringBuffer();
		int n;
		
		// Each element except the last is followed by a separator, so there is no trailing
		// separator; count must be at least 1.
		for (n=offset;n<offset+count-1;n++) {
			sb.append(source[n]);
			sb.append(separator);
		}
		
		sb.append(source[offset+count-1]);
		return sb.toString();
	}
	
	public static int stripFlags(int typeCode) {
		// Clears bits 0x40 and 0x80, so 0x82 becomes 2.
		return typeCode & ~0xc0;
	}
	
	public static int toBit(boolean value) {
		return value ? 1 : 0;
	}

	public static boolean isFlagSet(int typeCode) {
		return (typeCode & 0x80) != 0;
	}

	public static boolean isNonZero(int value) {
		return value != 0;
	}

	
}
