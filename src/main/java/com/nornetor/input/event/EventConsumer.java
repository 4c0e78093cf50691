package com.nornetor.input.event;

import com.nornetor.d.pool.Poolable;
import com.nornetor.d.al.layout.Node;

public interface EventConsumer {
	/**
	 * Consumes the given event for the given node.
	 * 
	 * @param event     event to consume
	 * @param node      node handling the event
	 */
	void consume(Poolable event, Node node);
}
