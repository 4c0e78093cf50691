/*
 * A module that exposes up to two ViewHolders by index, which ActivityViewHost reads as primary
 * (0) and background (1). The constructor wraps each view and registers this layer as the draw
 * surface of any DrawableView. refresh draws a frame on the primary view when it is drawable.
 */
package com.nornetor.android.view.canvas;

import android.view.View;

import com.nornetor.android.view.DrawableView;
import com.nornetor.android.view.ViewHolder;
import com.nornetor.d.gfx.Module;
import com.nornetor.d.gfx.Renderable;
import com.nornetor.d.gfx.SceneComponent;
import com.nornetor.d.listeners.DisposeUtil;

/**
 * Base class for modules displayed using a surface.
 * Can be bound to android views.
 */
public class ViewLayer extends Module
{
	/**
	 * Two slots, so a constructor array longer than two throws ArrayIndexOutOfBoundsException.
	 */
	private ViewHolder[] viewHolders = new ViewHolder[2];

	public ViewLayer(SceneComponent owner, View[] views)
	{
		super(owner);
		addFlags(16);
		for (int i = 0; i < views.length; i++)
			{
			View view = views[i];
			if (view instanceof DrawableView)
				{
				DrawableView bobw = (DrawableView) view;
				bobw.setDrawSurface(this);
				}

			viewHolders[i] = new ViewHolder(view);
			}
	}

	public ViewLayer(SceneComponent owner, View view)
	{
		this(owner, new View[] { view } );
	}

	@Override
	public void dispose()
	{
		DisposeUtil.disposeAll(viewHolders, true);
	}

	@Override
	public void dispatch(int index, Object value)
	{
		// Replaces the holder in a slot without a bounds check.
		viewHolders[index] = (ViewHolder) value;
	}

	@Override
	public Object query(int index)
	{
		Object value = null;
		ViewHolder[] holders = viewHolders;
		// Indexes of 2 or more return null instead of throwing.
		if (index < holders.length)
			{
			value = holders[index];
			}
		return value;
	}

	@Override
	public void refresh()
	{
		// Assumes slot 0 is filled; an empty slot throws NullPointerException.
		ViewHolder holder = viewHolders[0];
		View view = holder.getPrimaryView();
		if ((view instanceof DrawableView))
			{
			DrawableView drawable = (DrawableView) view;
			drawable.drawFrame();
			}
	}

	public Renderable getViewListener()
	{
		ViewHolder holder = viewHolders[0];
		View view = holder.getPrimaryView();
		if ((view instanceof DrawableView))
			{
			DrawableView drawable = (DrawableView) view;
			return drawable.getListener();
			}
		return null;
	}

	/**
	 * Empty hooks called by GameSurfaceView on surface resize and destruction.
	 */
	public void onResize(int width, int height)
	{

	}

	public void onSurfaceDestroyed()
	{
	}
}
