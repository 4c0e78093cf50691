package com.nornetor.d.al.a.scene;

import com.nornetor.d.al.animation.ViewConfig;

/**
 * Builds the config of the kind-548 text page ({@link DescriptionScene}): a title and a text,
 * given either as strings or as string ids that the page looks up.
 */
public class LabelFactory
{
	/** A page showing these strings. */
	public static ViewConfig create(String title, String text)
	{
		return ViewConfig.wrap(new String[] {title, text});
	}

	/** A page showing the strings of these ids. */
	public static ViewConfig createFromIds(int titleId, int textId)
	{
		return ViewConfig.wrap(new int[] {titleId, textId});
	}
}
