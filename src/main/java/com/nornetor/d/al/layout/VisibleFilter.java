/*
 * Filter that accepts Node instances whose selection list exists, even if it is empty.
 */
package com.nornetor.d.al.layout;

import com.nornetor.d.listeners.Filter;

/**
 * Filter nodes with children
 */
class VisibleFilter extends Filter {

	@Override
	public boolean accept(Object inst) {
		return inst instanceof Node && ((Node) inst).hasChildren();
	}
}
