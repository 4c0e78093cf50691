/*
 * A projectile that turns toward its controller's direction while it can still fire. On impact it
 * fires once: it sets its axis to a fixed speed along that direction, runs a hit search, moves to
 * state 102 and releases its scene slot. State 102 also blocks any further firing.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;

public class SeekingProjectile extends MovingUnit implements Impactable {
	/**
	 * angleLimit is not copied; every instance keeps the initial value of 6.2831855 radians.
	 */
	private float angleLimit = 6.2831855f, speedFactor;
	private static Vector3 scratch = new Vector3();

	public SeekingProjectile(SeekingProjectile other) {
		super(other);
		this.speedFactor = other.speedFactor;
	}

	protected SeekingProjectile(SpriteLayerBase layer, int kind, int zorder, SpriteState block, SceneNode sm) {
		super(layer, kind, zorder, block, sm);

		this.addFlags(8388608);

		setImpulse(4.5f);
		setSpeedFactor(1.6f);
	}

	@Override
	public Object copy() {
		return new SeekingProjectile(this);
	}

	protected void setSpeedFactor(float factor) {
		speedFactor = factor;
	}

	@Override
	public boolean isSolid() {
		return canFire();
	}

	@Override
	public final boolean matches(Vector3 dir) {
		if (canFire()) {
			fire();
			spawnFrame(1);
			return true;
		}
		return false;
	}

	protected boolean canFire() {
		// Returns false once fire has run, because fire sets state 102.
		return !hasFlag(2097152) && (state != 1) && (state != 102);
	}

	protected void fire() {
		Controller2 target = getFilter();
		target.setScaleVector(scratch);
		float length = scratch.lengthSquared();
		// A near-zero vector is replaced by (0.01, 0) with length 0.01, so scaling gives (speed,
		// 0) and the projectile fires along +x.
		if (length < 0.0001f) {
			length = 0.01f;
			scratch.x = 0.01f;
			scratch.y = 0.0f;
		} else
			length = (float) Math.sqrt(length);
		// Example: unit size 1 and speed factor 1.6 give a speed of 83.2. A vector of (3, 4) with
		// length 5 is scaled by 16.64 to (49.92, 66.56).
		scratch.scale(computeSpeed() / length);
		target.setAxis(scratch);
		getBody().findHitAtDefault(this, null, getBounds().getWidth(), 20008, null);
		getAttachedSlot().requestDefault(7);
		setState(102);
		((BattleScene) getBody()).releaseSlot((TargetActor) this);
	}

	private float computeSpeed() {
		return getBody().getUnitSize() * 52.0f * speedFactor;
	}

	@Override
	protected void onKindSet(int kind) {
		super.onKindSet(kind);
		Controller2 target = getFilter();
		// Turning is skipped when the controller has no target or flag 2097152 is set, the same
		// flag that blocks firing.
		if (target.getTarget() != null && !hasFlag(2097152)) {
			Vector3 dir = Vector3.obtain();
			target.setScaleVector(dir);
			turnTowards(dir.x, dir.y, angleLimit, kind);
			Vector3.release();
		}
	}
}
