/*
 * Growable int array with a row width, list-style edits and lookups, also readable as an
 * IntSequence over its first size values. Appends and inserts grow the backing array through
 * ensureCapacity in steps of growth, and removals go through removeAt.
 */
package com.nornetor.arrays;

import java.util.NoSuchElementException;

public class IntArray extends AbstractGrowableArray implements IntSequence
{
	private int[] data;

	public IntArray(int initialSize, int growth, int width)
	{
		super(growth, width);
		setData(new int[initialSize]);
	}

	public IntArray(int initialSize, int growth)
	{
		this(initialSize, growth, 1);
	}

	public IntArray(IntArray source)
	{
		super(source);
		data = ArrayUtils.copyExact(source.data, data);
	}

	@Override
	public Object copy()
	{
		return new IntArray(this);
	}

	@Override
	protected final void move(int start, int offset, int length)
	{
		System.arraycopy(data, start, data, offset, length);
	}

	public final void ensureCapacity(int minimumSize)
	{
		int length = data.length;
		if (minimumSize > length)
		{
			int[] newData = new int[stepEnd(length, minimumSize, growth)];
			System.arraycopy(data, 0, newData, 0, data.length);
			setData(newData);
		}
	}

	private void setData(int[] data)
	{
		this.data = data;
	}

	public final void add(int v)
	{
		if (size == data.length)
			ensureCapacity(size + 1);
		data[size++] = v;
	}

	public final void addAll(int[] source, int offset, int length)
	{
		int needed = size + length;
		if (needed > data.length)
			ensureCapacity(needed);
		System.arraycopy(source, offset, data, size, length);
		size += length;
	}

	public final void addAll(int[] data)
	{
		addAll(data, 0, data.length);
	}

	public final void addAll(IntArray source, int sourceIndex, int length)
	{
		addAll(source.data, sourceIndex, length);
	}

	public void addAll(IntArray source)
	{
		addAll(source, 0, source.size);
	}

	public void addUnique(IntArray now, IntArray next)
	{
		// Each value of next is checked against now, not this, so repeats within next are all
		// added unless now is this array.
		for (int i = 0, length = next.getSize(); i < length; ++i)
		{
			int value = next.data[i];
			if (!now.contains(value))
				add(value);
		}
	}

	public final int take(int i)
	{
		// removeAt shifts later values left; the old last slot keeps a stale copy.
		int v = get(i);
		removeAt(i);
		return v;
	}

	public final void setAt(int v, int index)
	{
		data[index] = v;
	}

	public final void setAt2D(int v, int i, int j)
	{
		data[i * width + j] = v;
	}

	@Override
	public final int get(int index)
	{
		return data[index];
	}

	public final int getAt2D(int i, int j)
	{
		return get(i * width + j);
	}


	public final int firstElement()
	{
		if (size == 0)
			throw new NoSuchElementException("IntArray.firstElement(): Array is empty!");
		return data[0];
	}

	public final void insert(int v, int index)
	{
		// size grows first, so size - index - 1 is the count of old values from index on.
		ensureCapacity(++size);
		System.arraycopy(data, index, data, index + 1, size - index - 1);
		data[index] = v;
	}

	public final void insertSorted(int v)
	{
		int i = 0;
		// Stops at the first value not below v, so v goes before equal values; the order stays
		// ascending only if it already was.
		while (i < size && data[i] < v)
			++i;
		if (i == size)
			add(v);
		else
			insert(v, i);
	}

	public final int indexOf(int v)
	{
		return ArrayUtils.indexOf(data, v, 0, size);
	}

	public final boolean contains(int v)
	{
		return indexOf(v) != -1;
	}

	public final void trimToSize()
	{
		if (data.length != size)
			setData(ArrayUtils.copy(data, new int[size]));
	}

	public final int[] getArray()
	{
		return data;
	}

	public final int[] toArray()
	{
		int[] r = null;
		// Returns null, not an empty array, when size is zero.
		if (size != 0)
		{
			r = new int[size];
			System.arraycopy(data, 0, r, 0, size);
		}
		return r;
	}

	@Override
	public boolean equalsAt(int i, int j)
	{
		int ii = i * width;
		int iEnd = ii + width;
		int jj = j * width;
		while (ii < iEnd)
			if (data[ii] != data[jj])
				return false;
			else
			{
				++ii;
				++jj;
			}
		return true;
	}

	public final int hashRange(int start, int length)
	{
		return ArrayUtils.sum(data, start, length);
	}

	public final int computeHash()
	{
		// The hash covers only the first size values, via ArrayUtils.sum.
		return hashRange(0, size);
	}

	public final void addSequence(int start, int total, int first, int step)
	{
		// Runs total times, with start only offsetting the counter; e.g. total 3, first 10, step 5
		// appends 10, 15, 20.
		for (int i = start, end = i + total; i < end; ++i, first += step)
			add(first);
	}
}
