/*
 * Builds advert views inside a scene that shares the list scene's viewport and draws through a
 * DrawVisitor subscriber. The AdManager stored by setLayout is what every AdvertView in this
 * session reaches through its getManager. Views are requested through newObjectWithSubtype, and
 * createObject builds an AdvertView only for requests whose aux value is 1650.
 */
package com.nornetor.ads;

import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.q.scene.DrawVisitor;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.GameEngine;

/**
 * Scene graph and cache for advert display.
 */
public class AdvertSession extends BaseScene
{	
	private AdManager manager;

	public AdvertSession(GameEngine context)
	{	super(context, context.getListScene().getViewport());
		addSubscriber(new DrawVisitor());
	}
	
	public final ListScene releaseChildren()
	{	return getContext().getListScene();
	}
	
	final void setLayout(AdManager manager)
	{	this.manager=manager;
	}

	protected final AdManager getManager()
	{	return manager;
	}
		
	protected AdvertView newAdvertViewFor(AdvertViewRequest request)
	{	return (AdvertView)newObjectWithSubtype(1650, 0, request);
	}
	
	protected AdvertView newAdvertView(int width, int height, AdvertSlot slot, AppScreen entry)
	{	return (AdvertView)newObjectWithSubtype(width, height, new AdvertViewRequest(slot, entry));
	}
	
	/**
	 * The cast of extra is reached only when aux is 1650, so such requests must carry an
	 * AdvertViewRequest. The new view gets aux as its id and kind as its kind.
	 */
	@Override
	protected Object createObject(int aux, int kind, Object extra)
	{	return aux!=1650 ? super.createObject(aux, kind, extra) :
			new AdvertView(this, aux, kind, ((AdvertViewRequest)extra).getSlot());
	}
}
