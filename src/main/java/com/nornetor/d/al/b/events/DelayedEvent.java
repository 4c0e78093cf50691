package com.nornetor.d.al.b.events;

import com.nornetor.input.event.InputEvent2;
import com.nornetor.input.event.InputManager;

/**
 * Input event carrying a code and a start time
 */
public class DelayedEvent extends InputEvent2 {
	/** Code matched against a node's mode */
	public int keyCode;
	public long startTime;

	public DelayedEvent(InputManager engine) {
		super(engine);
	}
	
	/**
	 * Time since startTime, truncated to int, so very large gaps wrap around.
	 */
	public final int elapsed() {
		return (int) (timestamp - startTime);
	}
}
