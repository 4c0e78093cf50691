/*
 * Scene node whose handleEvent hands the event model's layout node and the event's MultiTouchNode
 * to its own component as renderer.
 */
package com.nornetor.d.al.animation;

import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.pool.Poolable;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.layout.MultiTouchNode;
import com.nornetor.d.al.layout.Node;

public class Container extends SceneNode
{
	public Container(ListScene owner, int id, int flags)
	{
		super(owner, id, flags);
		addFlagsAt(2, 260);
		Node component = getDefaultComponent();
		component.setModeFlag(-2147483647, false);
		component.setLayer(15359);
	}

	protected void applyUpdate(LayoutNode source, EntityScene event)
	{
		MultiTouchNode touchNode = (MultiTouchNode) event.peekComponent();
		Node component = peekComponent();
		component.setRenderer(source, touchNode);
	}

	public final void handleEvent(EntityScene event)
	{
		BaseScene model = (BaseScene) event.getModel();
		LayoutNode source = model.getNode();
		applyUpdate(source, event);
	}
	
	/**
	 * Fills and returns the caller's result rather than a new box: base is copied, and minZ is
	 * then replaced by base.getZ().
	 */
	protected BoundingBox combineBounds(BoundingBox base, BoundingBox result)
	{
		result.set(base);
		result.minZ = base.getZ();
		return result;
	}
	
	/**
	 * Does nothing, and being final, subclasses cannot add recycle work.
	 */
	public final void onRecycle(Poolable state)
	{
	}
}
