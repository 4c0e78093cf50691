package com.nornetor.engine.naming;

/**
 *	Indicates an item's type in an indexed fashion
 */
public interface Identified
{
	/**
	 * Codes are compared with == by FourCc and IdMatcher.
	 */
	int getKind();
}
