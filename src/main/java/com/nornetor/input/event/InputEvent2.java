package com.nornetor.input.event;

import com.nornetor.d.pool.Poolable;

public class InputEvent2 extends Poolable {
	public int			deviceId;
	
	private final InputManager	manager;
	
	
	public InputEvent2(InputManager owner) {
		// The owner is fixed when the event is built and stays the same across reuse.
		manager = owner;
	}
	
	/**
	 * Returns the manager that owns this event.
	 */
	public final InputManager getManager() {
		return manager;
	}
}
