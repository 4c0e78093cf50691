package com.nornetor.ads;

import com.nornetor.d.listeners.Holder;
import com.nornetor.engine.core.AppScreen;

/**
 * Request for an advert view: the slot, with the 'value' member of {@link Holder}
 * holding the {@link AppScreen}.
 */
public class AdvertViewRequest extends Holder
{
	private final AdvertSlot slot;

	public AdvertViewRequest(AdvertSlot slot, AppScreen e)
	{	this.slot=slot;
		// The screen lives in the inherited value field, and getEntry casts it back.
		this.value=e;
	}
	
	public final AdvertSlot getSlot()
	{	return slot;
	}
	public final AppScreen getEntry()
	{	return (AppScreen)value;
	}
}
