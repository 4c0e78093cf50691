package com.nornetor.d.l.d.actor;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.particle.ParticleEmitter;

public abstract class LaunchedProjectile extends ConsumableSprite implements Impactable {
	/**
	 * Stage is -1 until activate sets it to 0.
	 */
	private int stage = -1;

	public LaunchedProjectile(LaunchedProjectile other) {
		super(other);
	}

	public LaunchedProjectile(SpriteLayerBase layer, int kind, int zorder, SpriteState block, SceneNode sm) {
		super(layer, kind, zorder, block, sm);
		setImpulse(3.0f);
	}

	@Override
	protected boolean canConsume() {
		boolean yes = super.canConsume();
		// At stage 0, consumption is allowed even when super refuses, unless state is already 1.
		return !yes && state != 1 && stage == 0 ? true : yes;
	}

	@Override
	protected void onConsume() {
		// Children are launched along the controller's scale vector. The slot is released here
		// only if activate never ran; at stage 0 an unusable projectile sets state 1 and releases
		// instead.
		if (isUsable()) {
			Controller2 target = getFilter();
			Vector3 out = Vector3.obtain();
			target.setScaleVector(out);
			launchTargets(out, getCounter());
			Vector3.release();
			if (stage == -1)
				((BattleScene) getBody()).releaseSlot((TargetActor) this);
		} else if (stage == 0) {
			setState(1);
			((BattleScene) getBody()).releaseSlot((TargetActor) this);
		}
	}

	protected abstract void launchTargets(Vector3 dir, ObjectArray targets);

	protected void launchTarget(TargetActor t, Vector3 dir, float angle) {
		BattleScene scene = (BattleScene) getBody();
		scene.addSlot((SceneNode) t);
		t.refreshBounds();
		scene.attach(scene.getPhysicsLayer(), t);
		// Every Vector3.obtain here is paired with the release at the end.
		Vector3 offset = Vector3.obtain();
		offset.rotateXY(dir, angle);
		Controller2 ct = t.getFilter();
		ct.setAxis(offset);
		BoundingBox bounds = getBounds();
		BoundingBox childBounds = t.getBounds();
		// Gap between this body and the child, taken above or below by the sign of angle. For
		// example, bounds.maxY 5 and childBounds.minY -1 give gap = 6, and offset.y = 6.6;
		// the 10% margin clears the parent.
		float gap = (angle > 0.0f) ? (bounds.maxY - childBounds.minY) : (bounds.minY - childBounds.maxY);
		offset.x = 0.0f;
		offset.y = gap * 1.1f;
		float rotAmount = MathUtil.atan2Degrees(dir.x, dir.y);
		offset.rotateXY(offset, rotAmount);
		Transform transform = getTransform();
		Transform childTransform = t.getValidTransform();
		// The child's transform is concatenated with this one before the position is set. The
		// offset, already rotated to dir's heading, is then applied in that frame.
		childTransform.concat(transform);
		childTransform.setPositionAt(0, offset);

		t.setAllHidden(true);
		Vector3.release();
	}

	public void activate() {
		addFlags(8388608);
		stage = 0;
	}

	@Override
	public void addEmitter(ParticleEmitter emitter) {
		super.addEmitter(emitter);
		ObjectArray targets = getCounter();
		if (targets != null)
			addEmitters(targets, emitter);
	}
}
