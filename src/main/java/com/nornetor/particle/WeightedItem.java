/*
 * Base for particle sources: stores a fixed radius, adds the given flags at construction, and
 * leaves getCount to subclasses.
 */
package com.nornetor.particle;

import com.nornetor.d.flags.FlagHolder;

public abstract class WeightedItem
extends FlagHolder
{
	protected final float radius;
	
	public WeightedItem( final float radius, final int flags )
	{
		this.radius = radius;
		addFlags( flags );
	}
	
	public final float getRadius()
	{
		return radius;
	}
	
	public abstract int getCount();
	
}
