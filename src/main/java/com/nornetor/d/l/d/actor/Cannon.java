/*
 * Moving unit that gets flag 8388608 and an impulse of 3.0 when built, and turns to face its
 * velocity through a RotateToVelocity behavior.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.actor.RotateToVelocity;
import com.nornetor.actor.SpriteState;
import com.nornetor.d.scene.SceneNode;

public class Cannon extends MovingUnit {

	protected Cannon(SpriteLayerBase model, int configID, int typeOf,
			SpriteState frame, SceneNode node) {
		super(model, configID, typeOf, frame, node);
		addFlags(8388608);
		setImpulse(3.0f);
		addBehavior(new RotateToVelocity());
	}

	public Cannon(Cannon source) {
		super(source);
	}

	@Override
	public Object copy() {
		// Copies go through the copy constructor, which passes everything to MovingUnit and adds
		// no state of its own.
		return new Cannon(this);
	}

}
