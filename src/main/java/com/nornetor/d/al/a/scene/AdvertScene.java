/*
 * Advert panel with no background that shows the fallback overlay. Each time its kind is set, it
 * acts only if adverts are not suppressed, its x position is positive and no scene request is
 * pending. It then attaches its style sprite to the scene manager, or requests going back when
 * there is no sprite.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.Sprite;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.ViewConfig;

/** Handles an advert panel. */
public class AdvertScene extends SceneTitle
{
	public AdvertScene (SocialScene w, int depth, int userKindId, ViewConfig config)
	{
		super (w, depth, userKindId, config);
		clearBackground ();
		setDisplayTitle ("SceneAdvert");
	}
	
	@Override
	protected SceneNode getDefaultChild ()
	{
		return getOverlayFallback ();
	}

	@Override
	protected void onKindSet (int newKind)
	{
		super.onKindSet (newKind);

		boolean canExit = getGame ().getAdvertManager ().shouldSuppressAdverts ();
		if (!canExit && getX () > 0)
		{
			AppScreen sm = getSceneManager ();
			if (!sm.hasPendingRequest ())
			{
				Sprite p = getStyle ();
				if (p != null)
				{
					sm.attach (p);
				}
				else
				{
					sm.requestBack ();
				}
			}
		}
	}
}
