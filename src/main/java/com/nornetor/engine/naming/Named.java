package com.nornetor.engine.naming;

/**
 *	A named entity.
 */
public interface Named
{
	/** the entity name */
	String getName();
}
