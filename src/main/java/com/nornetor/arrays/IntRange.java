/*
 * Inclusive int range read as an IntSequence, e.g. (3, 5) has size 3 and get(0..2) yields 3, 4, 5;
 * get does no bounds check.
 */
package com.nornetor.arrays;

public class IntRange implements IntSequence
{
	private final int first;
	private final int last;
	private final int count;

	public IntRange(int first, int last)
	{
		this.first = first;
		this.last = last;
		count = this.last - this.first + 1;
	}

	public IntRange(int n)
	{
		this(n, n);
	}

	@Override
	public final int getSize()
	{
		return count;
	}

	@Override
	public final int get(int index)
	{
		return first + index;
	}

}
