/*
 * Draws one advert in its AdvertSession, reaching that session's manager and list scene through
 * the stage. Its bounds come from the slot's AdUnit rather than from child nodes. Each render call
 * passes the view back to that unit's onBankChanged. An attribute set stored by setPendingUpdate
 * is copied out by every applyPendingUpdate call until it is replaced.
 */
package com.nornetor.ads;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.q.stack.MatrixStack;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.core.AppScreen;

/**
 * Visual advert, child of {@link AdvertSession}.
 */
public class AdvertView extends SceneNode
{
	private PairSet pendingUpdate;
	// TODO Pool AdvertView objects.

	private final AdvertSlot slot;
	
	public AdvertView(AdvertSession s, int id, int kind, AdvertSlot slot)
	{	super(s, id, kind);
		this.slot=slot;
		if (slot.getPlacement().hasAnyFlag(8))
		{	addFlagsAt(2,4);	
		}
	}
	public final AdvertSlot getSlot()
	{	return slot;
	}
	
	public final AdvertSession getTitle()
	{	return (AdvertSession)getStage();
	}

	/**
	 * @return Manager of the advert session.
	 */
	public final AdManager getManager()
	{	return getTitle().getManager();
	}
		
	public final ListScene getRenderer()
	{	return getTitle().releaseChildren();
	}
	
	@Override
	protected BoundingBox combineBounds(BoundingBox from, BoundingBox result)
	{	final AdUnit unit=getSlot().getPlacement();
		// The result box is set from fixed zeros and the unit's getBidFloor and getCostFactor
		// values, so the incoming box has no effect.
		result.setRect(0, 0, unit.getBidFloor(), unit.getCostFactor());
		return result;
	}
	
	@Override
	public void render(MatrixStack m, boolean recurse)
	{	super.render(m, recurse);
		// The base rendering runs first, and only then is the unit told about this view.
		getSlot().getPlacement().onBankChanged(this);
	}

	protected void setPendingUpdate(PairSet attribs)
	{	pendingUpdate=attribs;
	}
	
	/**
	 * Copies the pending attribute update, if any, into out_attribs.
	 * @param s Current screen.
	 * @param out_attribs
	 */
	public void applyPendingUpdate(AppScreen s, PairSet out_attribs)
	{	if (pendingUpdate!=null)
		{	out_attribs.addAll(pendingUpdate);
		}
	}
	
	public void setBehavior(AppScreen s)
	{}
}
