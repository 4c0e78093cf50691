/*
 * Hosts a BaseScene inside an AppScreen. When the dispatcher buffer's singleSceneScreensNested
 * flag is set, the holder's own view is built with 518 and 0 and the requested scene is created
 * separately through createView; otherwise the hosted scene is the holder's view. The constructor
 * decorates the outer view only when the two differ, attachView shows the hosted scene, and
 * onChanged and handleAction move on to the hosted scene's style sprite once it signals close.
 */
package com.nornetor.d.c.scenes;

import com.nornetor.engine.loading.LoadContext;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.ScreenManager;
import com.nornetor.engine.core.ScreenParams;
import com.nornetor.engine.core.Sprite;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ViewConfig;

public class SceneHolder extends AppScreen {

	/**
	 * The screen being hosted. 
	 */
	private final BaseScene screen;
	private boolean closeRequested;
	
	/**
	 * Decorates overlay with background and other props. 
	 */
	public SceneHolder(ScreenManager sm, int diff2, int diff3, ScreenParams params, int diff5, int viewId, ViewConfig config) {
		// The same buffer flag decides the view arguments here and how screen is chosen below, so
		// both stay in step.
		super(sm, diff2, diff3, params,
				sm.getDispatcher().getBuffer().getBoolean("singleSceneScreensNested") ? 518 : diff5, 
				sm.getDispatcher().getBuffer().getBoolean("singleSceneScreensNested") ? 0 : viewId, 
				config);
		setLabel("ScnScene");
		ListScene s=sm.getDispatcher();
		screen=s.getBuffer().getBoolean("singleSceneScreensNested") ? createView(diff5,viewId,config) : getView();
		
		BaseScene view=getView();
		BaseScene o=screen;
		// Decoration runs only for the nested case, where the outer view and the hosted scene are
		// distinct objects.
		if (view!=o) {
			boolean full=o.isFullScreen();
			if (full) {
				o.setSavedBounds(s.getBox("sceneOverlayControllerBBoxCoverage"));
			}
			view.addFlagsAt(3, 2);
			// View 556 always gets flag 256 and cover 5; otherwise a full-screen hosted scene with
			// a primary background and full cover has the outer background cleared and its own
			// divider reset.
			if (diff5==556) {
				view.addFlagsAt(3, 256);
				view.setBackgroundCover(5);
			}
			else if (full && o.getBgPrimary()!=-1) {
				if (o.isBgFullCover()) {
					view.clearBackground();
					o.resetDivider();					
				}
			}
			// Flag 8388608 is added to the overlay only when the hosted scene lacks it.
			if (!o.hasFlagWord(3, 8388608)) {
				BaseScene overlay=getOverlay();
				if (overlay!=null) {
					overlay.addFlagsAt(3, 8388608);
				}
			}
		}				
	}
	
	/**
	 * Decorates overlay with background and other props, using the transition of the params. 
	 */
	public SceneHolder(ScreenManager sm, int diff2, int diff3, ScreenParams params, int diff5, int viewId) {
		this(sm,diff2,diff3,params,diff5,viewId,params.getTransition());
	}
	@Override
	public BaseScene getCurrentView() {
		return screen;
	}
	
	@Override
	protected void attachView() {
		super.attachView();
		BaseScene view=getView();
		BaseScene o=screen;
		if (view!=o) {
			showView(o);
		}
	}
	
	@Override
	public void onChanged(LoadContext context, int evtId, int code) {
		super.onChanged(context, evtId, code);
		// Code 100 from the hosted scene marks a pending close and a later code 0 acts on it; a 0
		// with no earlier 100 does nothing.
		if (context==screen) {
			if (code==100) {
				closeRequested=true;
			}
			else if (code==0 && closeRequested) {
				handleAction(1);
			}
		}
	}
	
	@Override
	public boolean handleAction(int action) {
		// With a style sprite and no active menu the sprite is attached and the action consumed;
		// otherwise the base handling applies.
		Sprite link=getCurrentView().getStyle();
		if (link!=null && getActiveMenu()==null) {
			attach(link);
			return true;
		}
		return super.handleAction(action);
	}
	
}
