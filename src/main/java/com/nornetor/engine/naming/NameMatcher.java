/*
 * Filter that accepts Named objects when StringUtils.matchesMode matches their name against the
 * keyword and mode given to setMatch; other objects are rejected.
 */
package com.nornetor.engine.naming;

import com.nornetor.d.listeners.Filter;
import com.nornetor.d.text.StringUtils;

public class NameMatcher extends Filter
{
	private int expectedId;
	private String expectedName = null;
	
	public void setMatch( final int mode, final String keyword )
	{
		this.expectedId = mode;
		this.expectedName = keyword;
	}
	
	@Override
	public final boolean accept( final Object o )
	{
		if ( o instanceof Named )
			return StringUtils.matchesMode(
				( (Named) o ).getName(),
				expectedName,
				expectedId );
		else
			return false;
	}
	
}
