/*
 * Creates backing Object arrays of a given length for ObjectArray.
 */
package com.nornetor.arrays;

public interface ArrayFactory
{
	Object[] newArray(int length);
}
