/*
 * Weighted item backed by an ImageFragment, taking its count from that fragment.
 */
package com.nornetor.particle;

import com.nornetor.d.n.texture.ImageFragment;

public class WeightedModel
extends WeightedItem
{
	public final ImageFragment model;

	public WeightedModel( final float radius, final int flags,
		final ImageFragment model )
	{
		super( radius, flags );
		this.model = model;
	}
	
	/**
	 * Wraps each fragment with the same radius and flags, keeping array order so index i matches
	 * models[i].
	 */
	public static WeightedModel[] createAll( final float radius, final int flags,
		final ImageFragment[] models )
	{
		final WeightedModel[] result = new WeightedModel[models.length];
		for ( int i = 0; i < models.length; ++i )
			result[ i ] = new WeightedModel( radius, flags, models[i] );
		return result;
	}
	
	public final ImageFragment getModel()
	{
		return model;
	}

	@Override
	public final int getCount()
	{
		return model.getCount();
	}
	
}
