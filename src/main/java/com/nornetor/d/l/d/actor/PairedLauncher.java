/*
 * A launched projectile that, when consumed, fires two mode 20024 children in a narrow spread
 * about its direction. It then runs a hit search over its own width and plays sound 4. When getY()
 * is 1, no children are created.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.actor.BaseBody;
import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;

public class PairedLauncher extends LaunchedProjectile {
	protected PairedLauncher(SpriteLayerBase layer, int kind, int zorder, SpriteState block, SceneNode sm) {
		super(layer, kind, zorder, block, sm);
	}

	public PairedLauncher(PairedLauncher other) {
		super(other);
	}

	@Override
	public Object copy() {
		return new PairedLauncher(this);
	}

	@Override
	protected ObjectArray createCounter() {
		if (getY() == 1)
			return null;
		int count = 2;
		ObjectArray out = new ObjectArray(count);
		for (int i = 0; i < count; i++)
			out.add(getStage().newObjectNoData(20024, 1));
		return out;
	}

	@Override
	protected void launchTargets(Vector3 dir, ObjectArray targets) {
		spawnFrame(1);
		int count = 2;
		for (int i = 0; i < count; i++) {
			// The children are taken in reverse: index 1 on the first pass and index 0 on the
			// second.
			TargetActor slot = (TargetActor) targets.take(count - i - 1);
			// Trace: i = 0 gives (0 + 1) × 0.15707964, negated because i is even; i = 1 gives the
			// same value, positive. The two children leave at equal and opposite angles.
			float rot = ((i / 2) + 1) * 0.15707964f;
			if ((i & 1) == 0)
				rot = -rot;
			launchTarget(slot, dir, rot);
			slot.spawnFrame(1);
		}
		BaseBody body = getBody();
		body.findHitAtDefault(this, null, getBounds().getWidth(), 20008, null);
		body.getSoundManager().playSoundDefault(4);
	}
}
