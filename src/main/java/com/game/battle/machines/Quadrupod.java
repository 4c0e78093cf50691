/*
 * Adds three kind-28 joints in a row at y offset -1.75 and a kind-12 limb at +1.75, all on simple
 * linear constraints from the main pivot, with only the limb given limits, plus one exhaust. It
 * keeps no driver, so it has no onKindSet clamp, and a copy needs only the superclass copy.
 */
package com.game.battle.machines;

import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Factory;

public class Quadrupod extends Vehicle {
	public Quadrupod(GameRuleset params, int kind, int flags, SpriteState ss,
			DamageMachine machine) {
		super(params, kind, flags, ss, machine);
		Factory factory = this.getWorld();
		Controller2 primaryPivot = this.getFilter();
		
		TargetActor wing = this.createJoint(28);
		TargetActor tip = this.createJoint(28);
		TargetActor fan = this.createJoint(28);
		TargetActor limb = this.createLimb(12);

		factory.createSimpleLinear(primaryPivot, wing.getFilter(), -1.35f, -1.75f);
		factory.createSimpleLinear(primaryPivot, tip.getFilter(), 0, -1.75f);
		factory.createSimpleLinear(primaryPivot, fan.getFilter(), 1.35f, -1.75f);
		factory.createSimpleLinear(primaryPivot, limb.getFilter(), -0f, 1.75f)
		.enableLimits(-1.1780972f, -0.3926991f);

		this.addExhaust(0, 0, -0.2617994f);
	
	}

	public Quadrupod(Quadrupod original) {
		super(original);
	}

	@Override
	public Object copy() {
		return new Quadrupod(this);
	}
}
