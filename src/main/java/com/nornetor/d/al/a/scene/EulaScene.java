/*
 * Appends one resource paragraph to the inherited description, after a blank line, when an app
 * tracker exists and has counting enabled.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.engine.analytics.AppTracker;

public class EulaScene extends DescriptionScene {
	public EulaScene(SocialScene bank, int numButtons, int numListers, ViewConfig config) {
		super(bank, numButtons, numListers, config);
		
		setDisplayTitle("SceneEULA");
	}

	@Override
	protected String buildDescription() {
		String base = super.buildDescription();
		AppTracker tracker = getGame().getAppTracker();
		if (tracker != null && tracker.isCountingEnabled())
			base += "\n\n" + getResources().getName(1634623852);
		return base;
	}
}
