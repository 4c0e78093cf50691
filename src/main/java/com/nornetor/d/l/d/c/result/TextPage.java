/*
 * Passes a page-string array straight to the overlay scene base and adds nothing of its own.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.d.al.a.scene.OverlayScene;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.d.al.animation.ViewConfig;

public class TextPage extends OverlayScene {


	public TextPage(SocialScene host, int x, int y, ViewConfig view, String[] pages) {
		super(host, x, y, view, pages);
	}
}
