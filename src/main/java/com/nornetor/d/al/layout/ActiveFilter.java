package com.nornetor.d.al.layout;

import com.nornetor.d.listeners.Filter;

/**
 * Filter nodes with children that are active or multi-touch roots
 */
class ActiveFilter extends Filter {

	@Override
	public boolean accept(Object inst) {
		if (inst instanceof Node) {
			Node n = (Node) inst;
			// A MultiTouchNode passes while inactive, but it still needs a child list.
			return n.hasChildren() && (n.isActive() || n instanceof MultiTouchNode);
		}
		return false;
	}
}
