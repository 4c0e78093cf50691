/*
 * Keeps per-index reference counts and reports only the 0-to-1 and 1-to-0 transitions to the
 * onChange hook. It also posts float-array events to the input manager from a ring of eight reused
 * FloatEvent slots. enable and disable replay onChange for each index that is still referenced.
 */
package com.nornetor.d.al.b.buffers;

import com.nornetor.arrays.IntArray;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.IntListener;
import com.nornetor.input.event.InputManager;

public abstract class EventBuffer implements Disposable, IntListener {
	private int writeIndex;
	/** Ring of reusable events */
	private FloatEvent[] slots = new FloatEvent[8];

	/** Reference counts per index */
	protected final int[] counts = new int[2];
	protected final InputManager engine;

	public EventBuffer(InputManager engine) {
		this.engine = engine;
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new FloatEvent();
		}
	}
	
	@Override
	public void transformFromIndex(int index) {
	}
	
	public void enable() {
		setAllFlags(true);
	}

	public void disable() {
		setAllFlags(false);
	}

	public void setAll(IntArray keys, boolean set) {
		int size = keys.getSize();
		for (int i = 0; i < size; i++) {
			adjustRef(keys.get(i), set);
		}
	}

	/**
	 * Two sets followed by one unset leave the count at 1, so onChange(index, true) fires only
	 * once.
	 */
	public final void adjustRef(int index, boolean set) {
		if (set) {
			if (counts[index]++ == 0) {
				onChange(index, true);
			}
		} else {
			if (--counts[index] == 0) {
				onChange(index, false);
			}
		}
	}

	private void setAllFlags(boolean set) {
		for (int i = 0; i < counts.length; i++) {
			if (counts[i] > 0) {
				onChange(i, set);
			}
		}
	}

	@Override
	public void dispose() {
	}

	/**
	 * A slot is refilled only when its pooled flag is set, and the ring advances only when the
	 * manager accepts the event. A grown values array is kept, so it may hold entries past
	 * contacts.length left from an earlier, longer copy.
	 */
	protected final void enqueue(int count, long time, float[] contacts) {
		FloatEvent e = slots[writeIndex];
		if (e.pooled) {
			e.index = 16384;
			e.timestamp = time;
			e.count = count;
			// copy values
			int len = contacts.length;
			if (e.values == null || e.values.length < len) {
				e.values = new float[len];
			}
			System.arraycopy(contacts, 0, e.values, 0, len);

			if (engine.enqueue(e)) {
				if (++writeIndex == slots.length) {
					writeIndex = 0;
				}
			}
		}
	}

	protected void onChange(int index, boolean visible) {
	}
}
