package com.nornetor.engine.naming;

import com.nornetor.d.listeners.Filter;

//	Used to find items from an identifiable list
public class IdMatcher extends Filter
{
	/**
	 * Fixed match value, with no setter in this class.
	 */
	private int signature = 589505315;

	@Override
	public final boolean accept( final Object o )
	{
		// Casts without a check, so any object that is not Identified throws.
		return ( ( Identified ) o ).getKind() == signature;
	}
	
}
