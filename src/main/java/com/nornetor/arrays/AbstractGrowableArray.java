/*
 * Bookkeeping for growable arrays: size counts raw slots, width groups slots into rows, and growth
 * is the capacity step for stepEnd. Subclasses supply move and equalsAt, which removeAt and
 * removeDuplicates use.
 */
package com.nornetor.arrays;

import com.nornetor.d.listeners.Copyable;

abstract public class AbstractGrowableArray implements Copyable
{
	final int width;
	int growth, size;

	protected AbstractGrowableArray(int growth, int width)
	{
		this.growth = growth;
		this.width = width;
	}

	protected AbstractGrowableArray(AbstractGrowableArray source)
	{
		growth = source.growth;
		width = source.width;
		size = source.size;
	}

	// Smallest value a + k * step (k >= 1) that is not below b
	public static int stepEnd(int a, int b, int step)
	{
		// Example: a = 8, b = 20, step = 8 gives 8 * (11 / 8 + 1) + 8 = 24.
		return step * ((b - a - 1) / step + 1) + a;
	}

	public final int getGrowth()
	{
		return growth;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public final int getSize()
	{
		return size;
	}

	public final boolean isEmpty()
	{
		return size == 0;
	}

	public void clear()
	{
		size = 0;
	}

	public final int getCount()
	{
		return size / width;
	}

	public final int getWidth()
	{
		return width;
	}

	// Copies length elements from index start to index offset within the backing array
	protected abstract void move(int start, int offset, int length);

	protected final void removeAt(int removeIndex)
	{
		int newSize = size - 1;
		size = newSize;
		// Shifts the tail left one slot; the old last slot keeps its value.
		if (removeIndex != newSize)
			move(removeIndex + 1, removeIndex, newSize - removeIndex);
	}

	public int removeDuplicates()
	{
		int removed = 0;
		for (int i = 0; i < getCount() - 1; ++i)
			for (int j = i + 1; j < getCount();)
				if (equalsAt(i, j))
				{	
					// Each removeAt at j * width pulls the next slot in, so width calls drop row
					// j; j stays put to test the row that moved in.
					for (int k = 0; k < width; ++k)
						removeAt(j * width);
					++removed;
				}
				else
					++j;
		return removed;
	}

	public abstract boolean equalsAt(int i, int j);
}
