/*
 * Lists each supported language as a selectable entry in a list built with the configured
 * direction and gap. Each entry's kind is the hash of its locale tag. canHandle turns the selected
 * node's kind back into the locale code and stores it under LOCALE in the controller's listeners.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.text.font.TextLayout;
import com.nornetor.charset.LocaleTags;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.Anchor;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.BaseFrameNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.grid.PairSet;

public class AppLanguageScene extends SceneTitle
{
	private static final PairSet LOCALE_PAIRS = new PairSet (new int[] {
			508, 86}
	    );
	
	/**
	 * The constructor overwrites the initial direction of 1 with the listDirectionDefault buffer
	 * value.
	 */
	private int listDirection = 1, selectedLocale = -1;

	public AppLanguageScene (SocialScene w, int depth, int userKindId, ViewConfig config)
	{
		super (w, depth, userKindId, config);
		setDisplayTitle ("SceneAppLanguage");
		showMediumBBox ();
		listDirection = w.getBuffer ().getInt ("listDirectionDefault");
		setRegion (0, LOCALE_PAIRS);
	}

	/** Sets the direction of the locale list. */
	public void setListDirection (int listDirection)
	{
		this.listDirection = listDirection;
	}

	/** Sets the style index used for the locale entries; -1 uses the list's own style. */
	public void setSelectedLocale (int loc)
	{
		selectedLocale = loc;
	}

	@Override
	protected SceneNode getDefaultChild ()
	{
		ListScene w = getApp ();
		Dispatcher d = findOverlay (true);

		BaseFrameNode values = w.addListItem (0, new Anchor (
				0,
				listDirection,
				w.getScaledValue ("listElementGapIdeal", listDirection)
		));
		d.setPrimaryChild (values);
		
		String[] availableLocales = getGame ().getLocalization ().getSupportedLanguages ();
		// The style is fixed once, before the loop, so setSelectedLocale has effect only if it is
		// called before this method runs.
		TextLayout textStyle = selectedLocale != -1 ? w.getNode (selectedLocale) : values.getTexture ();
		applyOnLayer (d, w.newRefAt (1818324583));
		
		for (int i = 0; i < availableLocales.length; i++)
		{
			int s = LocaleTags.localeHash (availableLocales [i]);
			SceneNode n = addEntityWith (86, w.newRefAt (s), textStyle);
			n.setKind (s);
			getGameManager ().getTopScene ().sendRequest (n);
			values.add (n);
		}
		addChildNode (d);
		return d;
	}

	@Override
	protected boolean canHandle (SceneNode n)
	{
		// Any node the base class leaves unhandled is treated as a locale entry and reported as
		// handled.
		boolean handled = super.canHandle (n);
		if (!handled)
		{
			Object isoCode = LocaleTags.localeFromHash (n.getKind ());
			getGameManager ()
					.getController ()
					.getListeners ()
					.put ("LOCALE", isoCode);
			handled = true;
		}
		return handled;
	}
}
