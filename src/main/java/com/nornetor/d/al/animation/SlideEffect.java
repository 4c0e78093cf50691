/*
 * A timed action that shifts a scene by an offset that shrinks to zero as progress rises, using
 * ease-out sine for state 3 and ease-in sine for state 4.
 */
package com.nornetor.d.al.animation;

import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.stack.Transform;

public class SlideEffect extends TimedAction {
	private int mode = 1;

	public SlideEffect setMode(int mode) {
		this.mode = mode;
		return this;
	}
	@Override
	protected void applyProgress(BaseScene scene, int state, float progress) {
		if (state == 3) {
			applySlide(scene, state, MathUtil.easeOutSine(0, 1, progress));
		} else
		if (state == 4) {		
			applySlide(scene, state, MathUtil.easeInSine(0, 1, progress));
		}
	}
	protected void applySlide(BaseScene scene, int state, float progress) {
		BoundingBox b = scene.getBounds();
		Transform t = scene.getValidTransform();
		Transform child = t.obtain(1);
		float xo = 0;
		float yo = 0;
		
		// start offset for each slide direction
		switch(mode) {
			case 1:
				yo = +b.maxY;
				break;
			case 0:
				xo = -b.maxX;
				break;
			case 2:
				xo = +b.maxX;
				break;
			case 3:
				yo = -b.maxY;
				break;
		}
		
		child.push();
		// Inverts the eased progress so the offset is full at 0 and gone at 1; for example, with
		// mode 1, maxY 100 and eased progress 0.25, the shift is 75.
		progress = 1 - progress;
		child.translateVector(1, xo * progress, yo * progress, 0);

		t.concat(child);
		
		t.release(1);					
	}
}
