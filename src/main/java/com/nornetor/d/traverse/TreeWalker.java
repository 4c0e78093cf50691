/*
 * Depth-first search over a child cursor. evaluate installs the converter, loads the value, walks
 * the tree, clears the value and returns the converter's output. walk stops at the first node
 * whose compute result is nonzero.
 */
package com.nornetor.d.traverse;

import com.nornetor.engine.collections.Grid2D;
import com.nornetor.d.listeners.Subscriber;

public class TreeWalker {
	private static int depth;
	private static final Grid2D buffer = new Grid2D(32,32);
	
	public static Object evaluate(Subscriber conv, ChildCursor cursor, Object val) {
		cursor.setConverter(conv);
		cursor.update(val);
		walk(cursor);
		cursor.setValue(null);
		return conv.getOutput();
	}
	
	/**
	 * Each select is paired with parent, so the cursor returns to this node before the next child.
	 * A nonzero result stops the loop and is passed up unchanged.
	 */
	protected static int walk(ChildCursor cursor) {
		int result = cursor.compute();
		if (result == 0) {
			int count = cursor.childCount();
			if (count > 0) {
				int seg = 0;
				while (seg < count && result == 0) {
					cursor.select(seg);
					result = walk(cursor);
					cursor.parent();
					seg++;
				}
			}
		}
		
		return result;
	}
	
	public static final boolean hasBitOne(int flags) { return (flags & 1) != 0; }
	public static final boolean hasBitTwo(int flags) { return (flags & 2) != 0; }
}
