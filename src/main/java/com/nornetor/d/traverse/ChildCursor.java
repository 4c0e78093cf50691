package com.nornetor.d.traverse;

/**
 * select() and parent() must pair up, because TreeWalker expects the cursor to end back where it
 * began.
 */
public interface ChildCursor extends Bindable {
	
	// select child
	void select(int index);
	
	// select parent
	void parent();
	
	// children of this cursor
	int childCount();
}
