/*
 * Filter that accepts only Named objects whose getName returns a non-null value.
 */
package com.nornetor.engine.naming;

import com.nornetor.d.listeners.Filter;

public class NamedFilter
extends Filter
{
	@Override
	public boolean accept( final Object o )
	{
		return ( o instanceof Named ) &&
			( ( ( Named ) o ).getName() != null );
	}
	
}
