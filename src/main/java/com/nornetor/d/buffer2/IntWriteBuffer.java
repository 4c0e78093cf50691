/*
 * Queues int values under a lock and, on flush, writes them in one batch to an IntStore at a fixed
 * address, then resets the queue size; readSlot fetches a single value from that address. transfer
 * either copies a freshly read value into an IntValue, or queues the IntValue's current value and
 * then overwrites it with length.
 */
package com.nornetor.d.buffer2;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.ObjectArray;

/**
 * Queues int values and writes them to the store in one batch
 */
public class IntWriteBuffer
{
	private final Object lock = new Object();
	private int[] values = new int[32];
	private int size;
	private final IntStore store;
	private final int address;
	private final int length;


	public IntWriteBuffer(IntStore store, int address, int length)
	{
		this.store = store;
		this.address = address;
		this.length = length;
	}


	public final int readSlot()
	{
		int[] slot = new int[1];
		store.read(address, slot, 0, 1);
		return slot[0];
	}


	public boolean transfer(IntValue slot, boolean incoming)
	{
		boolean ok = true;
		if (incoming)
		{
			int key = readSlot();
			slot.setValue(key);
			// The result is false when the value read equals length, the same value an outgoing
			// transfer leaves in the slot.
			ok = key != length;
		}
		else
		{
			add(slot.getValue());
			slot.setValue(length);
		}
		return ok;
	}


	public void transferAll(ObjectArray slots, boolean incoming)
	{
		for (int i = 0, n = slots.getSize(); i < n; i++)
			transfer((IntValue)slots.elementAt(i), incoming);
	}


	/**
	 * Queues a value, doubling the queue when full
	 */
	public void add(int key)
	{
		synchronized (lock)
		{
			if (size == values.length)
				values = ArrayUtils.copy(values, new int[values.length * 2]);

			values[size++] =  key;
		}
	}


	/**
	 * Commit all write requests
	 */
	public void flush()
	{
		synchronized (lock)
		{
			store.write(address, values, 0, size);
			size = 0;
		}
	}


	public void flushIfNeeded()
	{
		if (size > 0)
			flush();
	}
}
