/*
 * Startup screen that draws nothing and, once its kind is set, attaches the first real screen: the
 * Sprite stored under SCREEN_FIRST in the screen stack options, or a new Sprite(1,
 * ScreenParams(565)) otherwise.
 */
package com.nornetor.d.c.scenes;

import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.ScreenManager;
import com.nornetor.engine.core.ScreenParams;
import com.nornetor.engine.core.Sprite;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.al.animation.BaseScene;

public class AppInitScene extends AppScreen {

	public AppInitScene(ScreenManager w, int diff2, int diff3, ScreenParams sparams) {
		super(w, diff2, diff3, sparams);
		addFlagsAt(3,1);
		setLabel("ScnAppInit");
	}
	@Override
	protected void configureView(BaseScene view) {
		super.configureView(view);
		view.clearBackground();
	}
	@Override
	protected void onKindSet(int viewMode) {
		super.onKindSet(viewMode);
		// the configured first screen, or the default one
		Object o=getScreenStack().getOptions().get("SCREEN_FIRST");
		// The instanceof test also covers a missing option, since null is never an instance, so a
		// null or wrongly typed entry falls back to the default Sprite.
		Sprite spr=(o instanceof Sprite) ? (Sprite)o : new Sprite(1,new ScreenParams(565));
		attach(spr);
	}
	
	@Override
	public void paint(Gfx c, Transform t, int moduleBitMask) {
	}
		
}
