/*
 * Supplies new, empty ResourceSetData instances for ResourceSetData.parse to fill.
 */
package com.nornetor.resource.xml;

import com.nornetor.d.listeners.Supplier;

class ResourceSetFactory implements Supplier {

	/** Get a new instance. */
	@Override
	public Object get() {
		return new ResourceSetData();
	}
}
