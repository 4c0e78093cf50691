/*
 * Looks up a stored value by key for PropertyHelper's typed getters.
 */
package com.nornetor.d.properties;

public interface PropertyReader
{
	Object get(String member);
}
