/*
 * Property reader that can also store a value under a key.
 */
package com.nornetor.d.properties;

public interface PropertyAccessor extends PropertyReader
{
	void put(String key, Object p);
}
