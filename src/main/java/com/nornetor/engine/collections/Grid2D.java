package com.nornetor.engine.collections;

import com.nornetor.arrays.ArrayFactory;
import com.nornetor.arrays.ObjectArray;

/**
 * An ObjectArray used as a stack: add pushes, lastElement peeks and pop takes the top element off.
 */
public class Grid2D extends ObjectArray
{
	public Grid2D(int initialSize, int growth, ArrayFactory factory)
	{
		super(initialSize, growth, factory);
	}

	public Grid2D(int initialSize, int growth)
	{
		super(initialSize, growth);
	}

	/**
	 * Removes and returns the top (last) element. The stack must not be empty.
	 */
	public final Object pop()
	{
		return take(getSize() - 1);
	}
}
