/*
 * Draws overlays showing pointer positions and, when the lines exist, two frame timing lines. The
 * pointer array is sized in the constructor from NUM_POINTERS_MAX and filled in getDefaultChild,
 * so that method must run before onKindSet uses the array. Each kind change applies the camera to
 * a rectangle, turns it into bounds and redraws both the lines and the pointers, while onAction
 * redraws only the lines.
 */
package com.nornetor.d.al.a.scene;

import java.util.Enumeration;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.n.texture.StrokedPolyline;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.Rect2D;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.input.event.Pointer;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.TriggerEffect;
import com.nornetor.d.al.animation.ViewConfig;

/** Shows one indicator per active pointer. */
public class MultiTouchScene extends SceneTitle
{
	private StrokedPolyline leftLine, rightLine;
	private final Rect2D pointerPath = new Rect2D ();
	private final BoundingBox viewBounds = new BoundingBox ();

	public MultiTouchScene (SocialScene w, int depth, int userKindId, ViewConfig config)
	{
		super (w, depth, userKindId, config);
		resetOpenerType ();
		resetDivider ();
		clearBackground ();
		
		addFlagsAt (3, 524480);
		addFlagsAt (3, 114692);
		addFlagsAt (2, 256);
		
		// Holds one indicator per possible pointer, as many as the input settings'
		// NUM_POINTERS_MAX.
		pointers = new TriggerEffect [w.getContext ().getInputManager ().getSettings ().getInt ("NUM_POINTERS_MAX")];
	}

	@Override
	protected SceneNode getDefaultChild ()
	{
		ListScene w = getApp ();

		int pointerItem = pointers.length + 2;
		SceneNode scale = w.createSquare (pointerItem, true);
		scale.addFlagsAt (2, 64);
		
		for (int i = 0; i < pointers.length; i++)
		{
			// Each type-511 object is kept in pointers and also added as a child of the square, so
			// drawPointers reaches the same nodes that are rendered.
			TriggerEffect p = (TriggerEffect) w.newObjectOfType(511);
			pointers [i] = p;
			scale.addChild (p);
		}

		return scale;
	}

	@Override
	protected void onKindSet (int newKind)
	{
		super.onKindSet (newKind);

		getGameManager ().applyCamera (pointerPath);
		viewBounds.setFromRectSize (pointerPath);
		drawScaleLines (viewBounds);
		drawPointers (viewBounds);
	}
	
	@Override
	protected void onAction (BoundingBox bounds)
	{
		super.onAction (bounds);
		drawScaleLines (bounds);
	}
	
	private void drawScaleLines (BoundingBox bounds)
	{
		if (leftLine != null)
		{
			GameEngine j2meApp = getGame ();
			float screenRate = j2meApp.getFrameTimeMs ();
			// Each line's length is half the width scaled by a duration over the frame time. With
			// a width of 800, a 33 ms frame time and an 11 ms update, the left line is 400 * 11 /
			// 33 = 133.3 long.
			float halfWidth = bounds.getWidth () / 2;
			float elapsedU = j2meApp.getUpdateDuration ();
			float elapsedDeltaScale = halfWidth * elapsedU / screenRate;
			float elapsedRateScale = halfWidth * j2meApp.getIdleDuration () / screenRate;
			
			float screenHorizPixels = bounds.minX;
			// Both lines start at the left edge, 1% of the height in from maxY, and the right line
			// begins where the left one ends.
			float screenVertPixels = bounds.maxY - bounds.getHeight () * 0.01f;
			
			leftLine.onResize (0, 0xffff0000);
			leftLine.setPoints (
				screenHorizPixels, screenVertPixels,
				screenHorizPixels + elapsedDeltaScale, screenVertPixels
			);

			// The right line is green at 30 frames per second and yellow otherwise; the left line
			// is always red.
			if (j2meApp.getFrameRate () == 30)
			{
				rightLine.onResize (0, 0xff00ff00);
			}
			else
			{
				rightLine.onResize (0, 0xffffff00);
			}
			
			rightLine.setPoints (
				screenHorizPixels + elapsedDeltaScale, screenVertPixels,
				screenHorizPixels + elapsedDeltaScale + elapsedRateScale, screenVertPixels
			);
		}
	}

	private TriggerEffect[] pointers;
	
	private void drawPointers (BoundingBox minBounds)
	{
		// Display pointers.
		GameEngine j2meApp = getGame ();
		
		int i = 0;
		BaseScene strong = j2meApp.getBaseScene ().getTopScene ().getCurrentView ();
		// Pointers are drawn only when the current view has flag 2097152 in word 3 or a state
		// other than 1; when there is no current view, none are drawn.
		boolean overlayTextureBarriers = strong != null ? strong.hasFlagWord (3,
				2097152) || strong.getState () != 1 : false;
		if (overlayTextureBarriers)
		{
			Enumeration e = j2meApp.getInputManager ().getEvents ();
			long currentTime = System.currentTimeMillis ();

			for (; e.hasMoreElements();)
			{
				Pointer p = (Pointer) e.nextElement ();
				if (p.isActive ())
				{
					// Active pointers fill the indicators in the order they are enumerated, so
					// indicator i shows the i-th active pointer rather than a fixed pointer id.
					pointers [i].onUpdate (p, currentTime, minBounds);
					i++;
				}
			}
		}

		// Hide the indicators that have no active pointer.
		for (; i < pointers.length; i++)
		{
			TriggerEffect p = pointers [i];
			p.setVisible (false);
		}
	}
	
	
	/**
	 * Returns null, so this scene supplies no default component.
	 */
	@Override
	public com.nornetor.d.al.layout.Node getDefaultComponent ()
	{
		return null;
	}
}
