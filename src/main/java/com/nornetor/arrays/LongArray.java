/*
 * Growable long array with a row width. add appends, growing the backing array in steps of growth,
 * and take removes by shifting later values left.
 */
package com.nornetor.arrays;

public class LongArray extends AbstractGrowableArray
{
	private long[] data;

	public LongArray(int initialSize, int growth, int width)
	{
		super(growth, width);
		setData(new long[initialSize]);
	}

	public LongArray(int initialSize, int growth)
	{
		this(initialSize, growth, 1);
	}

	public LongArray(LongArray source)
	{
		super(source);
		data = ArrayUtils.copy(source.data, data);
	}

	@Override
	public Object copy()
	{
		return new LongArray(this);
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
			// Grows to the first step of growth past the old length that reaches minimumSize.
			long[] newData = new long[stepEnd(length, minimumSize, growth)];
			System.arraycopy(data, 0, newData, 0, data.length);
			setData(newData);
		}
	}

	private void setData(long[] data)
	{
		this.data = data;
	}

	public final void add(long v)
	{
		if (size == data.length)
			ensureCapacity(size + 1);
		data[size++] = v;
	}

	public final long take(int i)
	{
		// Reads before removeAt, which shifts the next value into slot i.
		long v = data[i];
		removeAt(i);
		return v;
	}

	public final long get(int index)
	{
		return data[index];
	}

	@Override
	public boolean equalsAt(int i, int j)
	{
		int ii = i * width;
		int iEnd = ii + width;
		int jj = j * width;
		// Row i spans slots i*width to i*width+width-1, compared value by value.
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
}
