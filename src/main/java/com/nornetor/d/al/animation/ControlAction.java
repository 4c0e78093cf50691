/*
 * A listener bound to a scene that reacts while that scene's state is 3 or 4. transformFromIndex
 * forwards to applyState, which by default ends state 3 by setting state 2 and ends state 4 by
 * deactivating the scene. When the bound scene reports a change with index 3 and an index has been
 * set, the sound at that index is played through the game manager's renderer.
 */
package com.nornetor.d.al.animation;

import com.nornetor.audio.SoundEmitter;
import com.nornetor.d.listeners.Copyable;
import com.nornetor.d.listeners.IntListener;
import com.nornetor.engine.loading.LoadContext;
import com.nornetor.engine.loading.LoadListener;

public class ControlAction implements LoadListener, Copyable, IntListener {
	private BaseScene target;
	/**
	 * -1 means no sound has been set, so onChanged plays nothing.
	 */
	private int index = -1;
	
	public ControlAction() {}
	public ControlAction(ControlAction t) {	}
	@Override
	public Object copy() {
		return new ControlAction(this);
	}

	protected void bind(BaseScene s) {
		target = s;
		target.onAction(this);
	}
	@Override
	public void transformFromIndex(int index) {
		int state = target.getState();
		if (state == 3 || state == 4) {
			applyState(target, state, index);
		}
	}
	// state 3 finishes by switching to state 2, state 4 by deactivating
	protected void applyState(BaseScene target, int state, int index) {
		if (state == 3) {
			target.setState(2);
		} else
		if (state == 4) {
			target.onDeactivate();			
		}
	}
	@Override
	public void onChanged(LoadContext context, int code, int index) {
		if (context == target) {
			if (index == 3) {
				int i = this.index;
				if (i != -1) {
					applyIndex(i);
				}
			}
		}
	}
	public void setIndex(int index) {
		this.index = index;
	}
	protected void applyIndex(int index) {
		SoundEmitter s = target.getGameManager().getRenderer();
		if (s != null) {
			s.playSoundDefault(index);
		}
	}
	@Override
	public boolean canChange(LoadContext requester, int index, int caller) {
		return true;
	}
}
