package com.nornetor.d.listeners;

import com.nornetor.arrays.ObjectArray;

public class IntNotifier
{
	/**
	 * Passes the value to every listener in the list.
	 */
	public static void notifyAllInt(ObjectArray slots, int value)
	{
		// Every slot must hold an IntListener, otherwise the cast throws.
		for (int i = 0, n = slots.getSize(); i < n; i++)
			((IntListener)slots.elementAt(i)).transformFromIndex(value);
	}
}
