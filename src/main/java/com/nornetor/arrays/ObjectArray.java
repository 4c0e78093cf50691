/*
 * Growable Object array that also tracks nonNullCount, the number of non-null references among the
 * first size slots. add, set, insert, take, clear, setSize and addRange each adjust that count,
 * and indexOfFrom uses it to skip scans that cannot match. Backing arrays come from an
 * ArrayFactory, so their runtime type can be chosen. take, clear and a shrinking setSize null the
 * slots they vacate.
 */
package com.nornetor.arrays;

import com.nornetor.d.flags.FlagUtils;
import com.nornetor.d.listeners.Copyable;
import com.nornetor.d.listeners.ObjectArrayUtil;
import java.util.NoSuchElementException;

public class ObjectArray extends AbstractGrowableArray
{
	/**
	 * Creates each new backing array and each toArray result.
	 */
	private final ArrayFactory factory;
	private Object[] data;
	/**
	 * Count of non-null references in slots 0 to size-1; indexOfFrom trusts it to skip scans.
	 */
	private int nonNullCount;

	public ObjectArray(int initialSize, int growth, int width, ArrayFactory factory)
	{
		super(growth, width);
		this.factory = factory;
		setData(newArray(initialSize));
	}

	public ObjectArray(int initialSize, int growth, ArrayFactory factory)
	{
		this(initialSize, growth, 1, factory);
	}

	public ObjectArray(int initialSize, int growth)
	{
		this(initialSize, growth, DefaultArrayFactory.getInstance());
	}

	public ObjectArray(int initialSize)
	{
		this(initialSize, initialSize);
	}

	public ObjectArray()
	{
		this(8, 8);
	}

	public ObjectArray(Object[] source)
	{
		this(source.length);
		addAll(source);
	}

	public ObjectArray(ObjectArray source)
	{
		super(source);
		nonNullCount = source.nonNullCount;
		factory = source.factory;
		Object[] myData = source.data;
		// Copies source's backing array into a factory-made array of the same length; nonNullCount
		// is taken over as is.
		setData(ArrayUtils.copy(myData, newArray(myData.length)));
	}

	@Override
	public Object copy()
	{
		return new ObjectArray(this);
	}

	public AbstractGrowableArray cloneEmpty()
	{
		ObjectArray as = new ObjectArray(this);
		as.clear();
		return as;
	}

	public static ObjectArray copy(ObjectArray source)
	{
		ObjectArray r = null;
		if (source != null)
		{
			r = (ObjectArray) ObjectArrayUtil.copy(source);
			// Chooses the Copyable[] overload when the backing array's runtime type allows it;
			// only the first size slots are passed.
			if (source.data instanceof Copyable[])
				ObjectArrayUtil.copyTo((Copyable[]) source.data, 0, (Copyable[]) r.data, 0, source.getSize());
			else
				ObjectArrayUtil.copyTo(source.data, 0, r.data, 0, source.getSize());
		}
		return r;
	}

	@Override
	protected final void move(int start, int offset, int length)
	{
		System.arraycopy(data, start, data, offset, length);
	}

	public final int getCapacity()
	{
		return data.length;
	}

	public final void ensureCapacity(int minimumSize)
	{
		Object[] data = this.data;
		int length = data.length;
		if (minimumSize > length)
			setData(ArrayUtils.copy(data, newArray(stepEnd(length, minimumSize, growth))));
	}

	public final void ensureLength(int minimumSize)
	{
		ensureCapacity(minimumSize);
		// Raising size leaves nonNullCount as is, so the exposed slots count as nulls.
		if (size < minimumSize)
			setSize(minimumSize);
	}


	public final void add(Object v)
	{
		if (size == data.length)
			ensureCapacity(size + 1);
		data[size++] = v;
		if (v != null)
			++nonNullCount;
	}

	public final int addReuseNull(Object v)
	{
		// nonNullCount == size means no null slot exists, so v is appended; otherwise the first
		// null slot is reused through set, which updates the count.
		if (nonNullCount == size)
		{
			add(v);
			return size - 1;
		}
		int i = indexOfFrom(null, 0);
		set(v, i);
		return i;
	}

	public final void addNonNull(Object v)
	{
		if (v != null)
			add(v);
	}

	public final void addRange(Object[] source, int offset, int length, int f)
	{
		int needed = size + length;
		if (needed > data.length)
			ensureCapacity(needed);
		// NON_NULL is tested first, so with f = NON_NULL | UNIQUE (5) only nulls are dropped and
		// duplicates stay.
		if (FlagUtils.hasAnyFlag(f, NON_NULL))
		{
			int count = ArrayUtils.copyNonNull(data, size, source, offset, length);
			size += count;
			nonNullCount += count;
		}
		else if (FlagUtils.hasAnyFlag(f, UNIQUE))
		{
			// Goes through add and checks contains against the growing array, so duplicates inside
			// source are dropped too and at most one null is added, none if one is present.
			for (int i = 0; i < length; ++i)
			{
				Object o = source[offset + i];
				if (!contains(o))
					add(o);
			}
		}
		else
		{
			System.arraycopy(source, offset, data, size, length);
			size = needed;
			// ALL_NON_NULL skips the counting step, relying on the caller's word that every copied
			// reference is non-null.
			if (FlagUtils.hasAnyFlag(f, ALL_NON_NULL))
				nonNullCount += length;
			else
				nonNullCount += ArrayUtils.countNonNull(source, offset, length);
		}
	}


	public final void addAll(Object[] source)
	{
		addRange(source, 0, source.length, 0);
	}

	/**
	 * Bit flags for the f argument of addRange; combine them with |.
	 */
	public static final int UNIQUE = 1 << 2;
	public static final int NON_NULL = 1 << 0;
	public static final int ALL_NON_NULL = 1 << 1;

	public final void addFrom(ObjectArray source, int f)
	{
		int length = source.size;
		if (length > 0)
			addRange(source.data, 0, length, f);
	}

	public final void addNulls(int count)
	{
		for (int i = 0; i < count; ++i)
			add((Object) null);
	}

	public final void addAllUnique(ObjectArray source)
	{
		addFrom(source, UNIQUE);
	}

	public final boolean contains(Object v)
	{
		return indexOfFrom(v, 0) != -1;
	}

	public final boolean containsFromEnd(Object v)
	{
		return lastIndexOfFrom(v, 0) != -1;
	}

	/**
	 * Copies the first size references into the passed array, which must hold at least size slots.
	 */
	public final void copyInto(Object[] source)
	{
		System.arraycopy(data, 0, source, 0, size);
	}

	public final Object elementAt(int index)
	{
		return data[index];
	}

	public final Object firstElement()
	{
		if (size == 0)
			throw new NoSuchElementException("ObjectArray.firstElement(): Array is empty!");
		return data[0];
	}

	public final int indexOf(Object v)
	{
		return indexOfFrom(v, 0);
	}

	public final int indexOfFrom(Object v, int startIndex)
	{
		// Returns -1 without scanning when every slot is null and v is not, or when no slot is
		// null and v is; e.g. size 3, nonNullCount 0 and a non-null v gives -1.
		if ((nonNullCount == 0) ? v != null : nonNullCount == size && v == null)
			return -1;
		return ArrayUtils.indexOf(data, v, startIndex, size - startIndex);
	}

	public final int lastIndexOfFrom(Object v, int startIndex)
	{
		if ((nonNullCount == 0) ? v != null : nonNullCount == size && v == null)
			return -1;
		return ArrayUtils.indexOfEquals(data, v, startIndex, size - startIndex);
	}

	public final void insert(Object v, int index)
	{
		ensureCapacity(++size);
		System.arraycopy(data, index, data, index + 1, size - index - 1);
		data[index] = v;
		if (v != null)
			++nonNullCount;
	}

	public final Object lastElement()
	{
		if (size == 0)
			throw new NoSuchElementException("ObjectArray.lastElement(): Array is empty!");
		return data[size - 1];
	}

	@Override
	public void clear()
	{
		// The fill runs before super.clear because it needs the old size; it drops the references
		// the array held.
		ArrayUtils.fill(data, null, 0, size);
		super.clear();
		nonNullCount = 0;
	}

	public final void nullifyAll()
	{
		// Scans from slot 0, nulling each non-null reference, and stops once nonNullCount of them
		// are found; size stays the same.
		for (int i = 0, j = 0; i < nonNullCount; ++j)
			if (data[j] != null)
			{
				data[j] = null;
				++i;							
			}
		nonNullCount = 0;
	}

	public final boolean remove(Object element)
	{
		// Searches directly, without the nonNullCount shortcut, and removes only the first match.
		int i = ArrayUtils.indexOf(data, element, 0, size);
		if (i == -1)
			return false;
		take(i);
		return true;
	}

	public final Object take(int i)
	{
		Object r = data[i];
		if (r != null)
			--nonNullCount;
		removeAt(i);
		// removeAt leaves a copy of the last reference at the old end; nulling it keeps the slots
		// past size null.
		data[size] = null;
		return r;
	}

	public final Object set(Object v, int i)
	{
		Object[] a = data;
		Object r = a[i];
		a[i] = v;
		if (r == null)
		{
			if (v != null)
				++nonNullCount;
		}
		else if (v == null)
			--nonNullCount;
		return r;
	}

	private void setData(Object[] data)
	{
		this.data = data;
	}

	@Override
	public void setSize(int size)
	{
		if (size < this.size)
		{
			int start = size;
			int count = this.size - size;
			// nulls holds the number of non-null references in the dropped tail; if every slot is
			// non-null it is simply count. Example: size 5, nonNullCount 5, setSize(2) drops 3,
			// leaving 2.
			int nulls = nonNullCount == this.size ? count : ArrayUtils.countNonNull(data, start, count);
			if (nulls > 0)
			{
				nonNullCount -= nulls;
				ArrayUtils.fill(this.data, null, start, count);
			}
		}
		super.setSize(size);
	}

	public final int getNonNullCount()
	{
		return nonNullCount;
	}

	public final void trimToSize()
	{
		if (data.length != size)
			setData(ArrayUtils.copy(data, newArray(size)));
	}

	public final Object[] getArray()
	{
		return data;
	}

	public final Object[] toArray()
	{
		Object[] r = null;
		if (size != 0)
		{
			r = newArray(size);
			System.arraycopy(data, 0, r, 0, size);
		}
		return r;
	}

	private Object[] newArray(int length)
	{
		return factory.newArray(length);
	}

	public final void swap(int a, int b)
	{
		Object[] a2 = data;
		Object t = a2[a];
		a2[a] = a2[b];
		a2[b] = t;
	}

	public final void rotateRange(int index, int range)
	{
		// Delegates to ArrayUtils.move; size and nonNullCount are left as they are.
		ArrayUtils.move(data, index, range);
	}

	@Override
	public boolean equalsAt(int i, int j)
	{
		int ii = i * width;
		int iEnd = ii + width;
		int jj = j * width;
		// Compares references with != rather than equals, so equal but distinct objects differ.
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

	public final void reverse()
	{
		// Swaps pairs from both ends inward; nonNullCount needs no update since swapping only
		// reorders.
		for (int i = 0, count = size - 1; i < count; ++i, --count)
			swap(i, count);
	}

}
