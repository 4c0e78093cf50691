/*
 * Builds a stack of Matrix4 items; a size of zero or less skips init and leaves the stack with no
 * items.
 */
package com.nornetor.d.q.stack;

public class PooledStack extends ObjectStack {

	public PooledStack(int size) {
		if (size > 0) {
			init(size);
		}
	}

	@Override
	protected Transform createItem() {
		return new Matrix4();
	}
}
