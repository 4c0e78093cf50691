package com.nornetor.d.al.layout;

import com.nornetor.d.pool.Poolable;
import com.nornetor.d.scene.BaseScene;

/**
 * A node that hands recycled events to its parent node when it has one.
 */
public class DelegatingNode extends Node {

	public DelegatingNode(BaseScene stage, int kind) {
		super(stage, kind);
	}

	public DelegatingNode(DelegatingNode other) {
		super(other);
	}

	@Override
	public Object copy() {
		return new DelegatingNode(this);
	}

	@Override
	public void processEvent(Poolable event) {
		Node parent1 = (Node)getParent();

		// A node without a parent recycles the event itself; otherwise the parent gets it and may
		// pass it further up. The parent must be a Node.
		if (parent1 == null)
			super.processEvent(event);
		else
			parent1.processEvent(event);
	}
}
