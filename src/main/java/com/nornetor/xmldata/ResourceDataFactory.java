/*
 * Supplier that returns a new, empty ResourceData from each get() call.
 */
package com.nornetor.xmldata;

import com.nornetor.d.listeners.Supplier;

class ResourceDataFactory implements Supplier {

	ResourceDataFactory() {
		super();
	}

	@Override
	public Object get() {
		return new ResourceData();
	}

}
