/*
 * A moving unit with a high impulse of 30 and no damping. It scales its fixture's value up
 * fiftyfold and gets flag 8388608 at construction.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.actor.GameEntityFactory;
import com.nornetor.actor.ScaledEntity;
import com.nornetor.actor.SpriteState;
import com.nornetor.d.q.scene2.Track;
import com.nornetor.d.scene.SceneNode;

public class ScaledProjectile extends MovingUnit {

	public ScaledProjectile(GameEntityFactory factory, int kind, int zorder, SpriteState block, SceneNode sm) {
		super(factory, kind, zorder, block, sm);
		this.addFlags(8388608);
		setImpulse(30.0f);
		setDamping(0.0f);
	}

	public ScaledProjectile(ScaledProjectile other) {
		super(other);
	}

	@Override
	public Object copy() {
		return new ScaledProjectile(this);
	}

	@Override
	protected Track createFixture(SpriteState state, ScaledEntity td) {
		Track track = super.createFixture(state, td);
		// Multiplies the value from the base fixture, so a base value of 0.2 becomes 10.
		track.value *= 50.0f;
		return track;
	}
}
