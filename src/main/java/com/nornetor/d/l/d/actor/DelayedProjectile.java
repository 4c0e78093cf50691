/*
 * A collecting projectile that sets a starting frame on launch, ignores Launcher2 targets, and
 * falls back from hit state 102 to state 1 once its delay has passed. Through Impactable it also
 * drops out of the scene's slots on impact.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;

public class DelayedProjectile extends CollectingProjectile implements Impactable {
	private int delay;
	private boolean armed;
	private float angle;

	public DelayedProjectile(DelayedProjectile other) {
		super(other);
		this.delay = other.delay;
		this.armed = other.armed;
		this.angle = other.angle;
	}

	protected DelayedProjectile(SpriteLayerBase layer, int kind, int zorder, SpriteState block, SceneNode sm) {
		super(layer, kind, zorder, block, sm);
		angle = -12.566371f;
		// Integer.MIN_VALUE is the no-delay value: onKindSet never reverts state 102 until
		// setDelay gives a real delay.
		setDelay(Integer.MIN_VALUE);
		setImpulse(0.0f);
	}

	@Override
	public Object copy() {
		return new DelayedProjectile(this);
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	@Override
	protected void onKindSet(int kind) {
		super.onKindSet(kind);
		// With delay 30, a projectile in state 102 returns to state 1 at the first onKindSet where
		// getElapsed() is 30 or more.
		if (state == 102 && (delay != Integer.MIN_VALUE) && (getElapsed() >= delay))
			setState(1);
	}

	@Override
	public void onLaunched(Launcher launcher, TargetActor slot, Vector3 dir, float force) {
		super.onLaunched(launcher, slot, dir, force);
		getFilter().setFrame(angle);
	}

	@Override
	protected boolean isHitAllowed(TargetActor target) {
		return super.isHitAllowed(target) && (!(target instanceof Launcher2));
	}

	@Override
	public boolean matches(Vector3 dir) {
		// Acts when unarmed or already hit: it releases its slot, moves to state 1 and reports the
		// impact as handled.
		if (!armed || state == 102) {
			((BattleScene) getBody()).releaseSlot((TargetActor) this);
			setState(1);
			return true;
		}
		return false;
	}
}
