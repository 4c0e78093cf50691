/*
 * Records each target it links with, switches to state 102 and queues its controller paired with
 * the target's controller in the scene. When getY() is 1, only the first link counts, and the hit
 * also zeroes the controller's axis and frame so the projectile stops.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Link;
import com.nornetor.d.q.scene2.Scene;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;

public abstract class CollectingProjectile extends MovingUnit {
	private ObjectArray pendingTargets;

	/**
	 * The new projectile gets its own empty pending list, so a copy never shares or inherits
	 * recorded targets.
	 */
	public CollectingProjectile(CollectingProjectile other) {
		super(other);
		pendingTargets = new ObjectArray(8, 8);
	}

	public CollectingProjectile(SpriteLayerBase layer, int kind, int zorder, SpriteState block, SceneNode sm) {
		super(layer, kind, zorder, block, sm);
		pendingTargets = new ObjectArray(8, 8);
	}

	@Override
	public boolean isSolid() {
		return state == 2 || state == 102;
	}

	@Override
	public void onLink(Link link, TargetActor target) {
		if (isHitAllowed(target))
			registerHit(target);
	}

	protected boolean isHitAllowed(TargetActor target) {
		// For example, with getY() 1 and one recorded target, the size check fails and later links
		// are ignored.
		return getY() != 1 || pendingTargets.getSize() <= 0;
	}

	protected void registerHit(TargetActor target) {
		pendingTargets.add(target);
		setState(102);
		Scene scene = getFilter().getTarget();
		Controller2 legTarget = getFilter();
		scene.queuePair(legTarget, target.getFilter());
		if (getY() == 1) {
			legTarget.setAxis(Vector3.ZERO);
			legTarget.setFrame(0.0f);
		}
		// Runs after the state change and pairing, so slot request 6 follows an already registered
		// hit.
		getAttachedSlot().requestDefault(6);
	}
}
