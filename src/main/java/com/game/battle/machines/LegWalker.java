/*
 * Builds a walking vehicle with two mirrored legs, each a hip, knee and toe chain in which every
 * part hangs off the one above it. A separate dive actor is linked to the body by an advanced
 * constraint but kept out of the parts list. It therefore needs its own field, its own copy in the
 * copy constructor and its own attach in applyScene, which runs after the superclass has attached
 * the listed parts.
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

public class LegWalker extends Vehicle {
	private TargetActor dive;
	
	public LegWalker(GameRuleset params, int kind, int flags, SpriteState ss,
			DamageMachine machine) {
		super(params, kind, flags, ss, machine);
		Factory factory = this.getWorld();
		Controller2 primaryPivot = this.getFilter();

	
		  // The dive actor is created outside createPart, so it is not in the parts list. applyScene
		  // attaches it on its own.
		  dive = params.createAv(20002, 24);
		  factory.createAdvanced(dive.getFilter(),
		  this.getFilter(), 0f, 0f, 0f, 0f, 0f, 1f)
		  .setRange((float) Math.PI, dive.getFilter().getLength() * 95f);
		 
		final TargetActor leftHip = this.createJoint(19);
		final TargetActor rightHip = this.createJoint(19);

		// Hip and knee limits are mirror images, negative on one side where the other is positive;
		// the toes get no limits at all.
		factory.createSimpleLinear(primaryPivot, leftHip.getFilter(), -1.25f,
				-1.1f).enableLimits(-2.3561945f, -2.120575f);
		factory.createSimpleLinear(primaryPivot, rightHip.getFilter(), 1.25f,
				-1.1f).enableLimits(2.120575f, 2.3561945f);

		final TargetActor leftKnee = this.createJoint(20);
		final TargetActor rightKnee = this
				.createJoint(20);

		factory.createSimpleLinear(leftHip.getFilter(), leftKnee.getFilter(),
				0, -2.25f).enableLimits(1.8849558f, 2.1205752f);
		factory.createSimpleLinear(rightHip.getFilter(),
				rightKnee.getFilter(), 0, -2.25f).enableLimits(
				-2.1205752f, -1.8849558f);

		final TargetActor leftToe = this.createJoint(23);
		final TargetActor rightToe = this.createJoint(23);

		factory.createSimpleLinear(leftKnee.getFilter(),
				leftToe.getFilter(), 0, -3.75f);
		factory.createSimpleLinear(rightKnee.getFilter(),
				rightToe.getFilter(), 0, -3.75f);

		this.addExhaust(0, 0, 0f);
	}

	public LegWalker(LegWalker original) {
		super(original);
		// A copy gets its own dive actor. applyScene relies on dive being non-null.
		dive = (TargetActor) ObjectArrayUtil.copy(original.dive);
	}

	@Override
	public Object copy() {
		return new LegWalker(this);
	}

	@Override
	protected void applyScene(Scene host) {
		super.applyScene(host);

		if (host != null) {
			BaseBody body = this.getBody();
			SceneNode fixture = body.getPhysicsLayer();
			// The vehicle's transform is concatenated onto the dive actor's transform before the
			// attach, so the dive actor is placed relative to the vehicle.
			dive.getValidTransform().concat(this.getTransform());
			body.attach(fixture, dive);
		}
	}
	
}
