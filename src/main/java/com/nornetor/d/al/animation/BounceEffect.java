/*
 * A timed action that scales a scene around its bounds' origin: state 3 runs the eased curve
 * forward, and state 4 runs the same curve backwards.
 */
package com.nornetor.d.al.animation;

import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.stack.Transform;

public class BounceEffect extends TimedAction {

	public BounceEffect() {
	}
	public BounceEffect(BounceEffect t) {
		super(t);
	}
	@Override
	public Object copy() {
		return new BounceEffect(this);
	}
	@Override
	public void applyProgress(BaseScene scene, int state, float progress) {
		if (state == 3) {
			applyPulse(scene, state, progress);
		} else
		if (state == 4) {		
			applyPulse(scene, state, 1 - progress);
		}
	}
	protected void applyPulse(BaseScene scene, int state, float progress) {
		Transform t = scene.getValidTransform();
		Transform child = t.obtain(1);
		// Clamped at 0.001 so the scale factor stays positive, whatever the eased curve returns at
		// low progress.
		float scale = Math.max(MathUtil.lerpEased(0, 1, 1.1f, 0.35f, progress), 0.001f);
		BoundingBox b = scene.getBounds();
		
		// scale around the bounds' origin point
		child.push();
		child.translateVector(1, -b.getX(), -b.getY(), 0);
		child.scaleVector(1, scale, scale, 1);
		child.translateVector(1, +b.getX(), +b.getY(), 0);

		t.concat(child);
		
		t.release(1);			
		
	}
}
