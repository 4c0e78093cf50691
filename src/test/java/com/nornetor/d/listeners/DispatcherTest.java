/*
 * Checks how Dispatcher hands events to PooledValue subscribers. notifyInRange delivers an event
 * to the subscribers whose flags match the given bounds. notifyRange passes each element of an
 * array slice to a single PooledValue. When that value is given an ObjectArray and a Filter, it
 * collects the elements the filter accepts.
 */
package com.nornetor.d.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nornetor.arrays.ObjectArray;

import org.junit.Test;

/** Events are handed to the subscribers whose flags match, and collected by PooledValue. */
public class DispatcherTest
{
	@Test
	public void onlySubscribersWithMatchingFlagsReceive()
	{
		PooledValue touch = new PooledValue();
		touch.addFlags(1);
		PooledValue keys = new PooledValue();
		keys.addFlags(2);
		// Both subscribers are reinitialised with no list and no filter before dispatching; set up
		// that way, a value keeps the last event it accepted, as the second test shows.
		touch.reinit(null, null);
		keys.reinit(null, null);
		ObjectArray subscribers = new ObjectArray(2, 2);
		subscribers.add(touch);
		subscribers.add(keys);
		// With bounds 1 and 1, only the subscriber flagged 1 receives "tap"; the one flagged 2
		// stays empty.
		Dispatcher.notifyInRange(subscribers, "tap", 1, 1);
		assertSame("tap", touch.getOutput());
		assertFalse(keys.hasValue());
	}

	@Test
	public void pooledValueCollectsWhatItsFilterAccepts()
	{
		ObjectArray found = new ObjectArray(4, 4);
		PooledValue collect = new PooledValue();
		collect.reinit(found, new Filter()
		{
			@Override
			public boolean accept(Object source)
			{
				return source instanceof String;
			}
		});
		assertFalse(collect.hasValue());
		// Of "a", 1, null and "b", only the two strings pass the filter, so found ends with 2
		// entries.
		Dispatcher.notifyRange(new Object[] { "a", 1, null, "b" }, 0, 4, collect);
		assertEquals(2, found.getSize());
		assertTrue(collect.hasValue());
		// accept returns 0 for an item the filter rejects, here the Integer 5.
		assertEquals(0, collect.accept(5));

		PooledValue last = new PooledValue();
		last.reinit(null, null);
		// Without a filter each accept returns 1 and replaces the output, so getOutput gives the
		// later "y".
		assertEquals(1, last.accept("x"));
		assertEquals(1, last.accept("y"));
		assertSame("y", last.getOutput());
	}
}
