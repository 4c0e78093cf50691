/*
 * Accepts a source, cast to EventSink, when that sink accepts the event last given to setEvent.
 */
package com.nornetor.input.event;

import com.nornetor.d.listeners.Filter;
import com.nornetor.d.pool.Poolable;

public class EventMatcher extends Filter {
	private Poolable event;
	
	public void setEvent(Poolable event) {
		this.event = event;
	}
	
	@Override
	public final boolean accept(Object src) {
		return ((EventSink)src).accepts(event);
	}
}
