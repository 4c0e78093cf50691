package com.nornetor.resource.xml;

import com.nornetor.d.listeners.Supplier;

/**
 * Creates the empty ResourceData that readChildren fills for each <resource>.
 */
class ResourceFactory implements Supplier {

	/** Get a new instance. */
	@Override
	public Object get() {
		return new ResourceData();
	}
}
