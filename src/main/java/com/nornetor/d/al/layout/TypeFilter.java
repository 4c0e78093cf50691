/*
 * Filter that accepts exactly the objects implementing Listener.
 */
package com.nornetor.d.al.layout;

import com.nornetor.d.listeners.Filter;

/**
 * Accepts Listener instances
 */
class TypeFilter extends Filter {

	@Override
	public boolean accept(Object inst) {
		return inst instanceof Listener;
	}
}
