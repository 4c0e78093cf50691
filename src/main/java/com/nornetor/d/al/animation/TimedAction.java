/*
 * Converts the scene's elapsed time into a progress fraction, using duration for state 3 and
 * reverseDuration for state 4 (both 500 by default), and passes it to applyProgress until it
 * reaches 1. At completion, a pending reverse flag set by any change notification causes one final
 * frame at progress 1 instead of the state switch. Otherwise the transform is pushed and state 3
 * moves to 2 while state 4 deactivates.
 */
package com.nornetor.d.al.animation;

import com.nornetor.engine.loading.LoadContext;

public abstract class TimedAction extends ControlAction {
	private int duration = 500;
	private int reverseDuration = duration;
	private boolean reverse = false;
	public TimedAction() {}
	public TimedAction(TimedAction t) {
		super(t);
		duration = t.duration;
		reverseDuration = t.reverseDuration;
	}
	@Override
	protected void applyState(BaseScene target, int state, int index) {
		if (state == 3 ||state == 4) { 
			float progress = getProgress(target, state);
		
			if (progress < 1) {
				applyProgress(target, state, progress);	
			} else {
				if (reverse) {
					applyProgress(target, state, 1);	
					reverse = false;
				} else {
					target.getTransform().push();
					if (state == 3) {
						target.setState(2);			
					} else
					if (state == 4) {
						target.onDeactivate();			
					}					
				}
			}
		}
	}
	protected float getProgress(BaseScene scene, int state) {
		float ms = 0;
		
		if (state == 3) {
			// For example, 250 elapsed over a duration of 500 gives 0.5.
			ms = scene.getElapsed() / (float) duration;
		} else
		if (state == 4) {
			ms = scene.getElapsed() / (float) reverseDuration;		
		}	
		return ms;
	}
	@Override
	public void onChanged(LoadContext context, int code, int index) {
		super.onChanged(context, code, index);
		reverse = true;
	}
	protected abstract void applyProgress(BaseScene scene, int state, float progress);
}
