/*
 * Reference-counted node: onAttach and onDetach move the count, and when the count returns to zero
 * while flag bit 16 is set, the node disposes itself. Constructors that take a model set that bit,
 * and copies start with a count of zero.
 */
package com.nornetor.d.node;

import com.nornetor.d.attach.Lifecycle;

public abstract class PoolableNode extends Node implements Lifecycle {
	
	private short	refCount;

	// region build methods
	
	protected PoolableNode (NodeBase model, int x) {
		this(model, x, 0);
	}
	
	protected PoolableNode (NodeBase model, int x, int y) {
		super(model, x, y);
		addFlags(16);
	}

	protected PoolableNode (PoolableNode n) {
		super(n);
		refCount = 0;
	}

	// endregion

	// region access methods
	
	public final int getRefCount () {
		return refCount;
	}

	public int	onAttach () {
		return ++refCount;
	}

	public int onDetach () {
		--refCount;
		// The count is a short, so it wraps past 32767; detaching more times than attaching drives
		// it negative, and then disposal never happens.
		if (refCount == 0 && hasAnyFlag(16)) {
			dispose( );
		}
		return refCount;
	}

	// endregion

}
