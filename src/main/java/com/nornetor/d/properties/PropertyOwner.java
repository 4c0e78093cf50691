/*
 * Exposes an object's PropertySet; collectMatching skips owners returning null.
 */
package com.nornetor.d.properties;

public interface PropertyOwner
{
	PropertySet getProperties();
}
