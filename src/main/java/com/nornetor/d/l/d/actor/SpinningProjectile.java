/*
 * A moving unit whose display node is set as a child rather than passed to the base class. When
 * its controller has a target and a zero frame, onKindSet gives it a fixed spin of plus or minus
 * angularSpeed, the sign chosen by direction.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.actor.GameEntityFactory;
import com.nornetor.actor.SpriteState;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.scene.SceneNode;

public class SpinningProjectile extends MovingUnit {
	private int direction = 0;
	private float angularSpeed;

	/**
	 * sm is not passed to super; it is set as the display child instead. Speed is π/8 per frame, and a
	 * zorder of 1 selects direction 1.
	 */
	protected SpinningProjectile(GameEntityFactory factory, int kind, int zorder, SpriteState block, SceneNode sm) {
		super(factory, kind, zorder, block, null);
		setAngularSpeed(0.3926991f);
		setDirection(zorder == 1 ? 1 : 0);
		initChildrenWithFlag(1, false);
		this.setChild(sm);
	}

	public SpinningProjectile(SpinningProjectile other) {
		super(other);
		// Direction and speed are copied so a copy spins the same way.
		this.direction = other.direction;
		this.angularSpeed = other.angularSpeed;
	}

	@Override
	public Object copy() {
		return new SpinningProjectile(this);
	}

	public void setDirection(int dir) {
		direction = dir;
	}

	public void setAngularSpeed(float speed) {
		angularSpeed = speed;
	}

	@Override
	protected void onKindSet(int kind) {
		super.onKindSet(kind);
		Controller2 target = getFilter();
		// Sets the spin only while the frame is still 0. After the first call the frame is
		// nonzero, so it is not reapplied unless something resets it to 0 or the speed is 0.
		if (target.getTarget() != null && (target.getFrame() == 0.0f)) {
			if (direction == 0)
				target.setFrame(angularSpeed);
			else
				target.setFrame(-angularSpeed);
		}
	}
}
