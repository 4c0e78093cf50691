package com.nornetor.d.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nornetor.arrays.ObjectArray;

import java.util.Hashtable;

import org.junit.Test;

/** Releasing fonts, views and other held resources in bulk. */
public class DisposeUtilTest
{
	private static final class Res implements Disposable, Closeable
	{
		int disposed, closed;

		@Override
		public void dispose()
		{
			disposed++;
		}

		@Override
		public void close()
		{
			closed++;
		}
	}

	@Test
	public void everyHeldResourceIsDisposedOnce()
	{
		Res a = new Res(), b = new Res(), c = new Res();
		ObjectArray list = new ObjectArray(4, 4);
		list.add(a);
		list.add(null);
		list.add("not disposable");
		list.add(b);
		DisposeUtil.disposeAll(list);
		assertEquals(1, a.disposed);
		assertEquals(1, b.disposed);
		assertEquals(0, list.getSize());

		Hashtable<Object, Object> table = new Hashtable<Object, Object>();
		table.put("k", c);
		DisposeUtil.disposeAll(table);
		assertEquals(1, c.disposed);
		assertEquals(0, table.size());
	}

	@Test
	public void markingNullsOnlyTheDisposedSlots()
	{
		Res a = new Res();
		Object[] slots = { a, "x", null };
		DisposeUtil.disposeAll(slots, true);
		assertNull(slots[0]);
		assertEquals("x", slots[1]);
		Res b = new Res(), c = new Res();
		Closeable[] open = { b, c };
		DisposeUtil.closeRange(open, 1, 1, false);
		assertEquals(0, b.closed);
		assertEquals(1, c.closed);
	}
}
