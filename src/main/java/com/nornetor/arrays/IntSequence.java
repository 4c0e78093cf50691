/*
 * Read-only indexed int sequence with a known size.
 */
package com.nornetor.arrays;

public interface IntSequence
{
	int getSize();

	int get(int index);
}
