/*
 * Draws one pointer marker. All instances share a square whose side is ten times the average
 * scale, and on each update the marker is coloured and moved to the pointer position relative to
 * the given bounds.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.gfx.ValueNode;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.input.event.Pointer;
import com.nornetor.d.al.animation.TriggerEffect;

/** Indicates a touch-point on the screen. */
public class TouchIndicator extends TriggerEffect
{
	/**
	 * Created by the first instance and reused by all later ones, so its size follows the scale at
	 * the time the first instance was built.
	 */
	private static BoundingBox sharedBounds;

	public TouchIndicator (SocialScene w, int depth, int userKindId, ValueNode node)
	{
		super (w, depth, userKindId);

		addFlagsAt (2, 0x80);
		setFlag (1, false);
		
		if (node != null)
		{
			setChild (node);
		}

		if (sharedBounds == null)
		{
			float size = w.getAverageScale () * 5;
			sharedBounds = new BoundingBox ();
			sharedBounds.setRect (-size, -size, size, size);
		}
	}

	@Override
	public void onUpdate (Pointer p, long currentTime, BoundingBox minBounds)
	{
		super.onUpdate (p, currentTime, minBounds);

		int c = 0;
		if (p == null)
		{
			setVisible (false); // no pointers, do not render this effect
		}
		else
		{
			// Red while any of these pointer flags is set.
			if (0 != (p.getLastIndex () & 0x290))
			{
				c = 0xffff0000;
			}
			else
			{
				// A pointer without those flags is yellow while its last event is under 66 ms old
				// and keeps colour 0 after that; an age of 40 ms gives yellow and 100 ms gives 0.
				int milliSecAge = (int) (currentTime - p.getLastTime ());
				final int interval = 66;
				if (milliSecAge < interval)
				{
					c = 0xffffff00;

					if (milliSecAge > interval)
					{
						milliSecAge -= interval;
						int duration = 0;
						c = PixelUtil.setChannel (c, 0, 255 - (milliSecAge * 0xff) / duration);
					}
				}
			}

			setVisible (true);
			setColor (c);
			((ValueNode) getCurrentFrame ()).setBounds (sharedBounds);
			
			// The position is relative to the minimum corner of minBounds, so a pointer at 300,200
			// with a minimum of 100,50 is placed at 200,150.
			float x = p.getLastX (), y = p.getLastY ();
			x -= minBounds.minX;
			y -= minBounds.minY;
			getTransform ().setPosition (x, y, 0);
		}
	}

	/**
	 * Only a ValueNode frame takes the colour; any other frame is left unchanged.
	 */
	public void setColor (int argb)
	{
		SceneNode textLine = getCurrentFrame ();
		if (textLine instanceof ValueNode)
		{
			((ValueNode) textLine).onResize (0, argb);
		}
	}
}
