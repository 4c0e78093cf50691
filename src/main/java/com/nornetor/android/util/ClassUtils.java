package com.nornetor.android.util;

import com.nornetor.d.base.Component;

/**
 * Utilities for java classes.
 */
public class ClassUtils extends Component
{
	/**
	 * Checks for availability of a class.
	 *
	 * @param classname name of class
	 *
	 * @return true if the class exists
	 */
	public static boolean isClassAvailable(String classname)
	{
		// A ClassNotFoundException leaves this null; any other error from the lookup reaches the
		// caller.
		Class c = null;
		try
			{
			c = Class.forName(classname);
			}
		catch (ClassNotFoundException e)
			{
			}
		return c != null;
	}
}
