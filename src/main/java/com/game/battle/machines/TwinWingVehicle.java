/*
 * A vehicle with two kind-28 joints beside the pivot and an optional planet actor supplied by the
 * caller. It passes false to the Vehicle constructor, so no overlay is built and update never
 * shows one. The planet is kept outside the parts list, copied in the copy constructor and
 * attached in applyScene only when present.
 */
package com.game.battle.machines;

import com.nornetor.actor.BaseBody;
import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Factory;
import com.nornetor.d.q.scene2.Scene;
import com.nornetor.d.scene.SceneNode;

public class TwinWingVehicle extends Vehicle {
	private TargetActor planet;

	public TwinWingVehicle(GameRuleset params, int kind, int flags, SpriteState ss,
			DamageMachine machine, TargetActor planet) {
		super(params, kind, flags, ss, machine, false);
		Factory factory = this.getWorld();
		Controller2 primaryPivot = this.getFilter();
		TargetActor limb = this.createJoint(28);
		TargetActor wing = this.createJoint(28);

		factory.createSimpleLinear(primaryPivot, limb.getFilter(), -1f, -0.5f);
		factory.createSimpleLinear(primaryPivot, wing.getFilter(), 1f, -0.5f);

		if (planet != null) {
			// The planet is not created through createPart, so it is not in the parts list.
			// applyScene attaches it separately.
			this.planet = planet;
			// Lower and upper limits of 0 leave the planet no range, holding it at offset (0, .75)
			// from the pivot.
			factory.createSimpleLinear(primaryPivot,
					this.planet.getFilter(), 0, .75f)
					.enableLimits(0, 0);
		}
		
	}

	public TwinWingVehicle(TwinWingVehicle original) {
		super(original);
		planet = (TargetActor) ObjectArrayUtil.copy(original.planet);
	}

	@Override
	public Object copy() {
		return new TwinWingVehicle(this);
	}

	@Override
	protected void applyScene(Scene host) {
		super.applyScene(host);

		if (host != null) {
			BaseBody body = this.getBody();
			SceneNode fixture = body.getPhysicsLayer();
			TargetActor my = this.planet;
			if (my != null) {
				body.attach(fixture, my);
			}
		}
	}
	
}
