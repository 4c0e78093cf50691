package com.nornetor.d.pair;

// A simple pair of integers.

public class IntPair
{
	/**
	 * Both values are final and set only by the constructor, so a pair never changes.
	 */
	public final int first;
	public final int second;
	
	public IntPair(int first, int second)
	{
		this.first = first;
		this.second = second;
	}
}
