/*
 * Contract for objects whose size can be read and set.
 */
package com.nornetor.arrays;

public interface SizeAware
{
	void setSize(int size);

	int getSize();
}
