package com.nornetor.ads;

/**
 * An advert slot that holds one or more {@link AdvertSlot} objects.
 */
public class AdvertSlotSet extends AdvertSlot
{
	private final AdvertSlot[] slots;

	public AdvertSlotSet(AdManager m, AdUnit unit, int kind, int width, int height, AdvertSlot[] slots)
	{	super(m, unit, kind, width, height);
		// The array is kept as passed, and getSlot throws for an index outside it.
		this.slots=slots;
	}
	public final int getSlotCount()
	{	return slots.length;
	}
	public final AdvertSlot getSlot(int i)
	{	return slots[i];
	}
}
