/*
 * Supplies new, empty ResourceValueData instances for ResourceValueData.parse to fill.
 */
package com.nornetor.resource.xml;

import com.nornetor.d.listeners.Supplier;

class ResourceValueFactory implements Supplier {

	/** Get a new instance. */
	@Override
	public Object get() {
		return new ResourceValueData();
	}
}
