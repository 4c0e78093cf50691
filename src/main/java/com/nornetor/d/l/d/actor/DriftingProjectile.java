/*
 * A projectile that on impact pushes itself along the Y axis with a speed scaled by the scene's
 * unit size and height. It releases its scene slot on the second push. A rotate-to-velocity
 * behaviour and a taller fixture are set up at construction.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.actor.RotateToVelocity;
import com.nornetor.actor.ScaledEntity;
import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Track;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;

public class DriftingProjectile extends MovingUnit implements Impactable {
	private float dragFactor;
	/**
	 * Shared by all instances as scratch space; onDrag fills it and hands it to setDirection
	 * straight away.
	 */
	private static Vector3 scratch = new Vector3();
	private int hitCount;

	protected DriftingProjectile(SpriteLayerBase layer, int kind, int zorder, SpriteState block, SceneNode sm) {
		super(layer, kind, zorder, block, sm);
		addFlags(25165824);
		setImpulse(3.0f);
		setDragFactor(1.0f);

		addBehavior(new RotateToVelocity());
	}

	public DriftingProjectile(DriftingProjectile other) {
		super(other);
		// hitCount is not copied, so a copy starts with no pushes counted.
		this.dragFactor = other.dragFactor;
	}

	@Override
	public Object copy() {
		return new DriftingProjectile(this);
	}

	@Override
	protected Track createFixture(SpriteState state, ScaledEntity td) {
		Track track = super.createFixture(state, td);
		track.scaleY = 4.0f;
		return track;
	}

	protected void setDragFactor(float factor) {
		dragFactor = factor;
	}

	@Override
	public boolean isSolid() {
		return state != 1;
	}

	@Override
	public final boolean matches(Vector3 dir) {
		if (canDrag()) {
			onDrag();
			spawnFrame(1);
			return true;
		}
		return false;
	}

	protected boolean canDrag() {
		return !hasFlag(2097152);
	}

	protected void onDrag() {
		Controller2 target = getFilter();
		computeDrag(scratch);
		target.setDirection(scratch);
		hitCount++;
		// The equality test releases the slot once, on the second push only; later pushes still
		// count and request slot default 8.
		if (hitCount == 2)
			((BattleScene) getBody()).releaseSlot((TargetActor) this);
		getAttachedSlot().requestDefault(8);
	}

	private void computeDrag(Vector3 out) {
		float speed = getFilter().getLength();
		// Example: unit size 1, controller length 2, drag factor 1 and scene height 33 give 1 × 2
		// × 1 × 52 × 4 × 5 × 1 = 2080.
		out.set(0.0f, getBody().getUnitSize() * speed * dragFactor * 52.0f * 4.0f * 5.0f * (33.0f / getBody().getHeight()), 0.0f);
	}
}
