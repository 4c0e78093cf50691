/*
 * Paints one flat background color, read once in the constructor from the renderer buffer's
 * colorBackgroundDefault entry, and asks the title to exit as soon as its kind is set.
 */
package com.nornetor.d.c.scenes;

import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.ScreenManager;
import com.nornetor.engine.core.ScreenParams;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.al.animation.BaseScene;

/**
 * Fills the screen with a single background color. 
 */
public class AppCloseScene extends AppScreen {

	private final int backgroundColor;
	
	public AppCloseScene(ScreenManager spawn, int diff2, int diff3, ScreenParams params) {
		super(spawn, diff2, diff3, params);
		backgroundColor=getRenderer().getBuffer().getInt("colorBackgroundDefault");
		setLabel("ScnAppClose");
	}

	@Override
	protected void configureView(BaseScene view) {
		super.configureView(view);
		view.clearBackground();
	}
	
	@Override
	protected void onKindSet(int kind) {
		super.onKindSet(kind);
		// The exit request comes after super.onKindSet, so the base screen finishes its own kind
		// handling before the title is asked to leave.
		getTitle().requestExit();
	}

	@Override
	public void paint(Gfx gc, Transform transform, int moduleBitMask) {
		gc.applyColor(backgroundColor);
	}	
	
}
