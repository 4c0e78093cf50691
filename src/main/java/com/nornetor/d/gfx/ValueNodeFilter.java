/*
 * Filter accepting ValueNode instances and subclasses; anything else, including null, is rejected.
 */
package com.nornetor.d.gfx;

import com.nornetor.d.listeners.Filter;

public class ValueNodeFilter extends Filter {

	@Override
	public boolean accept(Object m) {
		return m instanceof ValueNode;
	}
}
