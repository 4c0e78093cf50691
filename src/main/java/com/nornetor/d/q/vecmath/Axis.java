/*
 * Keeps the axis letters; upperAxis maps index 0, 1 and 2 to 'X', 'Y' and 'Z', and throws
 * ArrayIndexOutOfBoundsException for any other index.
 */
package com.nornetor.d.q.vecmath;

abstract public class Axis {

	private static final char[] lowerAxes = { 'x', 'y', 'z' };
	private static final char[] upperAxes = { 'X', 'Y', 'Z' };

	public static final char upperAxis(int index) {
		return upperAxes[index];
	}
}
