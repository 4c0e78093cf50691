package com.nornetor.d.al.a.scene;

import com.nornetor.d.al.animation.ViewConfig;

/**
 * Builds the config of a kind-548 text page ({@link DescriptionScene}) that also offers a link.
 */
public class LinkCommands
{
	/**
	 * A page titled by labelId, showing the text of textId, with a row that opens the URL of
	 * urlId. An id with no string (such as the reserved 589505315) gives a page without the link.
	 */
	public static ViewConfig create(int labelId, int textId, int urlId)
	{
		return ViewConfig.wrap(new int[] {labelId, textId, urlId});
	}
}
