/*
 * Static helpers that store typed values through a PropertyAccessor and read them back through a
 * PropertyReader, accepting several stored forms and falling back to a default. The class also
 * joins keys and filters PropertyOwner objects by one property. PropertySet delegates its typed
 * getters and setters here, so the conversion rules below are the ones PropertySet follows.
 */
package com.nornetor.d.properties;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.listeners.ComparisonUtil;

public abstract class PropertyHelper
{
	/**
	 * Adds to out each element of in that is a PropertyOwner whose PropertySet is non-null and
	 * whose raw value for key equals value under ComparisonUtil.areEqual; every other element is
	 * skipped.
	 */
	public static void collectMatching(ObjectArray in, String key, Object value, ObjectArray out)
	{
		Object q, p = null;
		Object[] a = in.getArray();
		for (int i = 0, n = in.getSize(); i < n; i++)
		{
			p = a[i];
			if (p instanceof PropertyOwner)
			{
				q = ((PropertyOwner)p).getProperties();
				if (q == null)
					continue;

				q = ((PropertySet)q).getRaw(key);
				if (ComparisonUtil.areEqual(q, value))
					out.add(p);
			}
		}
	}


	/**
	 * Example: key "x" and parent "a" give "a.x".
	 */
	public static String qualify(String key, String parent)
	{
		return parent + "." + key;
	}


	/**
	 * Joins the two parts with an underscore.
	 */
	public static String joinUnderscore(String key, String parent)
	{
		// Unlike qualify, the key comes first: key "x" and parent "a" give "x_a".
		return key + "_" + parent;
	}


	public static void setInt(PropertyAccessor props, String key, int value)
	{
		props.put(key, new Integer(value));
	}


	/**
	 * Accepts an Integer, the first element of an int[], or a decimal String. A String that fails
	 * to parse, a missing key or any other type yields dfault, so "42" gives 42 and "4x" gives
	 * dfault. An empty int[] throws ArrayIndexOutOfBoundsException.
	 */
	public static int getIntOr(PropertyReader props, String key, int dfault)
	{
		int result;
		Object value = props.get(key);
		if (value instanceof Integer)
			result = ((Integer)value).intValue();
		else if (value instanceof int[])
			result = ((int[])value)[0];
		else if (value instanceof String)
		{
			try
			{
				result = Integer.parseInt((String)value);
			}
			catch (NumberFormatException e)
			{
				result = dfault;
			}
		}
		else
			result = dfault;

		return result;
	}


	public static int getInt(PropertyReader props, String key)
	{
		return getIntOr(props, key, 0);
	}


	public static void setLong(PropertyAccessor props, String key, long value)
	{
		props.put(key, new Long(value));
	}


	/**
	 * Same rules as getIntOr but with Long, long[] and Long.parseLong; a stored Integer is not
	 * accepted and gives dfault.
	 */
	public static long getLongOr(PropertyReader props, String key, long dfault)
	{
		long result;
		Object value = props.get(key);
		if (value instanceof Long)
			result = ((Long)value).longValue();
		else if (value instanceof long[])
			result = ((long[])value)[0];
		else if (value instanceof String)
		{
			try
			{
				result = Long.parseLong((String)value);
			}
			catch (NumberFormatException e)
			{
				result = dfault;
			}
		}
		else
			result = dfault;

		return result;
	}


	public static long getLong(PropertyReader props, String key)
	{
		return getLongOr(props, key, 0);
	}


	public static void setFloat(PropertyAccessor props, String key, float value)
	{
		props.put(key, new Float(value));
	}


	/**
	 * Same rules with Float, float[] and Float.parseFloat; a stored Double or Integer gives
	 * dfault.
	 */
	public static float getFloatOr(PropertyReader props, String key, float dfault)
	{
		float result;
		Object value = props.get(key);
		if (value instanceof Float)
			result = ((Float)value).floatValue();
		else if (value instanceof float[])
			result = ((float[])value)[0];
		else if (value instanceof String)
		{
			try
			{
				result = Float.parseFloat((String)value);
			}
			catch (NumberFormatException e)
			{
				result = dfault;
			}
		}
		else
			result = dfault;

		return result;
	}


	public static float getFloat(PropertyReader props, String key)
	{
		return getFloatOr(props, key, 0);
	}


	public static void setBoolean(PropertyAccessor props, String key, boolean value)
	{
		props.put(key, value? Boolean.TRUE: Boolean.FALSE);
	}


	/**
	 * Only a Boolean counts; the string "true" gives dfault.
	 */
	public static boolean getBooleanOr(PropertyReader props, String key, boolean dfault)
	{
		boolean result;
		Object value = props.get(key);
		if (value instanceof Boolean)
			result = ((Boolean)value).booleanValue();
		else
			result = dfault;

		return result;
	}


	public static boolean getBoolean(PropertyReader props, String key)
	{
		return getBooleanOr(props, key, false);
	}


	public static void setString(PropertyAccessor props, String key, String value)
	{
		props.put(key, value);
	}


	/**
	 * Any non-String value, including a number, gives dfault rather than its text.
	 */
	public static String getStringOr(PropertyReader props, String key, String dfault)
	{
		String result;
		Object value = props.get(key);
		if (value instanceof String)
			result = (String)value;
		else
			result = dfault;

		return result;
	}


	public static String getString(PropertyReader props, String key)
	{
		return getStringOr(props, key, null);
	}
}
