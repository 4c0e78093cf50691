/*
 * Keeps named values in a Hashtable and counts changes made through set and remove in version, so
 * owners can poll getVersion to see updates. Typed access goes through PropertyHelper, which reads
 * via get and writes via put. put routes to set, which skips values equal to the current one. A
 * snapshot table can be reapplied with restore; subclasses fill it in onLoaded when takeSnapshot
 * runs. readState and the setAll methods likewise pass each entry through set.
 */
package com.nornetor.d.properties;

import com.nornetor.d.flags.FlagUtils;
import com.nornetor.core.io.StreamReader;
import com.nornetor.d.listeners.ComparisonUtil;
import com.nornetor.d.listeners.Copyable;
import com.nornetor.d.listeners.HashtableUtil;
import com.nornetor.d.listeners.TypeConverter;
import com.nornetor.d.text.StringUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class PropertySet implements Copyable, PropertyReader, PropertyAccessor
{
	private final Hashtable values;
	/**
	 * Counts changes, so owners can tell whether the values were updated.
	 */
	private int version;
	private final int capacity;
	private Hashtable snapshot;


	public PropertySet(int capacity)
	{
		this.capacity = capacity;
		this.values = new Hashtable(capacity);
		this.version = 0;
	}


	public PropertySet(PropertySet source)
	{
		this.capacity = source.capacity;
		this.values = HashtableUtil.copyTable(source.values);
		this.snapshot = HashtableUtil.copyTable(source.snapshot);
		this.version = source.version;
	}


	@Override
	public Object copy()
	{
		return new PropertySet(this);
	}


	/**
	 * Creates a new snapshot table and lets subclasses fill it
	 */
	protected final void takeSnapshot()
	{
		this.snapshot = new Hashtable(this.capacity);
		onLoaded(this.snapshot);
	}


	/**
	 * Reapplies the snapshot values
	 */
	public final void restore()
	{
		// takeSnapshot must have run first, since loadTable enumerates the snapshot's keys and the
		// snapshot starts out null.
		loadTable(snapshot);
	}


	/**
	 * Stores the value and counts a change if it differs from the current one.
	 */
	public void set(String name, Object value)
	{
		// Example: setting "a" to 1 twice bumps version once. A null value that reaches put throws
		// NullPointerException, because Hashtable allows no null values.
		if (!ComparisonUtil.areEqual(values.get(name), value))
		{
			values.put(name, value);
			markChanged();
		}
	}


	/**
	 * Returns the stored value as is.
	 */
	public final Object getRaw(String key)
	{
		return values.get(key);
	}


	@Override
	public final void put(String key, Object value)
	{
		set(key, value);
	}


	@Override
	public final Object get(String key)
	{
		return getRaw(key);
	}


	public void setInt(String key, int value)
	{
		PropertyHelper.setInt(this, key, value);
	}


	public final int getInt(String key)
	{
		return PropertyHelper.getInt(this, key);
	}


	public final int getIntOr(String key, int dfault)
	{
		return PropertyHelper.getIntOr(this, key, dfault);
	}


	public final void incrementInt(String key)
	{
		// A missing key reads as 0, so the first call stores 1.
		setInt(key, getInt(key) + 1);
	}


	/**
	 * No conversion here. An Integer is returned whatever index is, and an int[] is indexed. A
	 * missing key or any other type throws an exception.
	 */
	public final int getIntAt(String key, int index)
	{
		Object value = values.get(key);
		return value instanceof Integer? ((Integer)value).intValue(): ((int[])value)[index];
	}


	public boolean hasBit(String key, int bit)
	{
		return FlagUtils.hasAnyFlag(getInt(key), bit);
	}


	public void setLong(String key, long value)
	{
		PropertyHelper.setLong(this, key, value);
	}


	public final long getLong(String key)
	{
		return PropertyHelper.getLong(this, key);
	}


	public final long getLongOr(String key, long dfault)
	{
		return PropertyHelper.getLongOr(this, key, dfault);
	}


	public void setFloat(String key, float value)
	{
		PropertyHelper.setFloat(this, key, value);
	}


	/**
	 * Writes into the stored array in place, bypassing set, so version is not incremented.
	 */
	public final void setFloatAt(String key, int index, float value)
	{
		float[] f = (float[])values.get(key);
		f[index] = value;
	}


	public final float getFloat(String key)
	{
		return PropertyHelper.getFloat(this, key);
	}


	public final float getFloatAt(String key, int index)
	{
		return ((float[])values.get(key))[index];
	}


	public void setBoolean(String key, boolean value)
	{
		PropertyHelper.setBoolean(this, key, value);
	}


	public final boolean getBoolean(String key)
	{
		return PropertyHelper.getBoolean(this, key);
	}


	public void setString(String key, String value)
	{
		PropertyHelper.setString(this, key, value);
	}


	public final String getString(String key)
	{
		return PropertyHelper.getString(this, key);
	}


	public final String getStringOr(String key, String dfault)
	{
		return PropertyHelper.getStringOr(this, key, dfault);
	}


	public void setAll(PropertySet neu)
	{
		String g;
		Enumeration e = neu.values.keys();
		while (e.hasMoreElements())
		{
			g = (String)e.nextElement();
			set(g, neu.values.get(g));
		}
	}


	/**
	 * Each incoming value is replaced by its toString text before set.
	 */
	public void setAllAsStrings(PropertySet neu)
	{
		String g;
		Enumeration e = neu.values.keys();
		while (e.hasMoreElements())
		{
			g = (String)e.nextElement();
			set(g, neu.values.get(g).toString());
		}
	}


	/**
	 * Skips keys listed in except, and each incoming value must be a String. When this set already
	 * holds a non-String under that key, the text is passed to TypeConverter.convert with the
	 * current value before set.
	 */
	public void setAllExcept(PropertySet neu, String[] except)
	{
		String g, text;
		Object o, mine;
		Enumeration e = neu.values.keys();
		while (e.hasMoreElements())
		{
			g = (String)e.nextElement();
			if (except != null && StringUtils.indexOf(except, g) != -1)
				continue;

			text = (String)neu.values.get(g);
			o = text;
			mine = values.get(g);

			if (!(mine instanceof String) && mine != null)
				o = TypeConverter.convert(text, mine);

			set(g, o);
		}
	}


	/**
	 * Null or missing values in neu are ignored, so an absent key never removes one here.
	 */
	public void copyKey(PropertySet neu, String key)
	{
		Object o = neu.getRaw(key);
		if (o != null)
			set(key, o);
	}


	/**
	 * Returns the live table; writing to it directly bypasses set and version counting.
	 */
	public final Hashtable getTable()
	{
		return this.values;
	}


	protected void loadTable(Hashtable data)
	{
		String key;
		for (Enumeration e = data.keys(); e.hasMoreElements();)
		{
			key = (String)e.nextElement();
			set(key, data.get(key));
		}
	}


	public void writeState(DataOutput s) throws IOException
	{
		StreamReader.writeTable(s, values);
	}


	/**
	 * Entries read are merged through set, so keys absent from the stream stay and only changed
	 * values bump version.
	 */
	public void readState(DataInput s) throws IOException
	{
		Hashtable input = new Hashtable(values.size());
		StreamReader.readTable(s, input);
		loadTable(input);
	}


	public final void markChanged()
	{
		this.version++;
	}


	public int getVersion()
	{
		return version;
	}


	public final boolean has(String name)
	{
		return values.containsKey(name);
	}


	public void remove(String name)
	{
		// version is bumped even when name was not present.
		values.remove(name);
		markChanged();
	}


	/**
	 * Hook for subclasses to fill the fresh snapshot table during takeSnapshot; by default it
	 * stays empty.
	 */
	protected void onLoaded(Hashtable snapshot)
	{
		
	}
}
