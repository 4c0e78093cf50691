/*
 * Ties an AdManager to one AdUnit placement with a kind and a size. requestAdvert asks the
 * manager's host session for an AdvertView of that width and height, passing this slot and the
 * screen along in an AdvertViewRequest.
 */
package com.nornetor.ads;

import com.nornetor.d.node.Node;
import com.nornetor.engine.core.AppScreen;

/**
 * Requests advert views from the {@link AdvertSession} of its {@link AdManager}.
 */
public class AdvertSlot extends Node
{
	private final AdManager manager;
	private final AdUnit placement;
	private final int width, height;
	
	public AdvertSlot(AdManager manager, AdUnit placement, int kind, int width, int height)
	{	super(placement.getX());
		this.manager=manager;
		this.placement=placement;
		this.width=width;
		this.height=height;
		setKind(kind);
	}

	public final AdManager getManager()
	{	return manager;
	}
	
	public final AdUnit getPlacement()
	{	return placement;
	}

	public final AdvertView requestAdvert(AppScreen s)
	{	return manager.getHost().newAdvertView(width, height, this, s);
	}
}
