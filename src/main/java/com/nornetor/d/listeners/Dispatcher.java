/*
 * Static helpers that call accept on Subscriber objects. One walks an ObjectArray and notifies
 * only those whose flags pass FlagUtils.matchFlags. The other hands each non-null element of an
 * array range to one callback.
 */
package com.nornetor.d.listeners;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.flags.FlagUtils;

public class Dispatcher
{
	/**
	 * Iterates through list, notifying subscriptions whose flags satisfy the required mask and requiredSelection.
	 */
	public static void notifyInRange(ObjectArray list, Object p, int mask, int requiredSelection)
	{
		Subscriber s;
		for (int i = 0, n = list.getSize(); i < n; i++)
		{
			s = (Subscriber)list.elementAt(i);
			if (FlagUtils.matchFlags(s.getFlags(), mask, requiredSelection))
				s.accept(p);
		}
	}


	public static void notifyRange(Object[] items, int start, int count, Subscriber callback)
	{
		for (int i = start, n = start + count; i < n; i++)
		{
			if (items[i] != null)
				callback.accept(items[i]);
		}
	}
}
