package com.nornetor.input.event;

import com.nornetor.d.pool.Poolable;

/**
 * InputManager calls setNode only for events for which accepts returned true.
 */
public interface EventSink {
	/** 
	 * Returns true if the given event should be delivered to this sink.
	 * @param event  event to check
	 */
	boolean accepts(Poolable event);
	
	/**
	 * Delivers the given event to this sink.
	 * @param event  event to deliver
	 */
	void setNode(Poolable event);
}
