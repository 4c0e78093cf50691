/*
 * Growable float array with an optional row width. add and addAll append, insertAll shifts the
 * tail, and the backing array grows through ensureCapacity in steps of growth.
 */
package com.nornetor.arrays;

public class FloatArray extends AbstractGrowableArray
{
	private float[] data;

	public FloatArray(int initialSize, int growth, int width)
	{
		super(growth, width);
		setData(new float[initialSize]);
	}

	public FloatArray(int initialSize, int growth)
	{
		this(initialSize, growth, 1);
	}

	public FloatArray(FloatArray source)
	{
		super(source);
		// Size, growth and width come from the super constructor; only the backing array is copied
		// here.
		data = ArrayUtils.copyExact(source.data, data);
	}

	@Override
	public Object copy()
	{
		return new FloatArray(this);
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
			// The new length is the first step of growth past the old length that reaches
			// minimumSize, e.g. length 10, growth 5, minimumSize 11 gives 15.
			float[] newData = new float[stepEnd(length, minimumSize, growth)];
			System.arraycopy(data, 0, newData, 0, data.length);
			setData(newData);
		}
	}

	private void setData(float[] data)
	{
		this.data = data;
	}

	public final void add(float v)
	{
		if (size == data.length)
			ensureCapacity(size + 1);
		data[size++] = v;
	}

	public final void addAll(float[] source, int offset, int length)
	{
		int needed = size + length;
		if (needed > data.length)
			ensureCapacity(needed);
		System.arraycopy(source, offset, data, size, length);
		size += length;
	}

	/**
	 * Overwrites slots in place; size is not changed.
	 */
	public final void replaceRange(float[] source, int offset, int length, int index)
	{
		System.arraycopy(source, offset, data, index, length);
	}

	public final void insertAll(float[] source, int offset, int length, int index)
	{
		// size is raised first, so the tail count size - index - length equals the old size minus
		// index.
		ensureCapacity(size += length);
		System.arraycopy(data, index, data, index + length, size - index - length);
		System.arraycopy(source, offset, data, index, length);
	}

	public final float get(int index)
	{
		return data[index];
	}

	public final float getAt(int i, int j)
	{
		return get(i * width + j);
	}

	public final void trimToSize()
	{
		if (data.length != size)
			setData(ArrayUtils.copy(data, new float[size]));
	}

	/**
	 * Returns the live backing array, whose length can exceed size.
	 */
	public final float[] getArray()
	{
		return data;
	}

	@Override
	public boolean equalsAt(int i, int j)
	{
		int ii = i * width;
		int iEnd = ii + width;
		int jj = j * width;
		// Compares width floats with !=, so a row holding NaN never equals another, and 0.0 equals
		// -0.0.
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
