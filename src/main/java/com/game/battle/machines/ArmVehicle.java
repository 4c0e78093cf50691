/*
 * Builds an armed vehicle from three kind-28 joints and a kind-16 arm, all linked to the main
 * pivot by simple linear constraints. Only the arm's constraint gets limits and a started motor.
 * The constructor keeps that driver in hinge so onKindSet can clamp its velocity after each kind
 * change. Two exhausts are added last, so slot 0 of the damage machine ends up holding a group.
 */
package com.game.battle.machines;

import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Factory;
import com.nornetor.d.q.scene2.MotionDriver;

public class ArmVehicle extends Vehicle {
    private MotionDriver hinge;

	public ArmVehicle(GameRuleset params, int kind, int flags, SpriteState ss,
			DamageMachine machine) {
		super(params, kind, flags, ss, machine);
		Factory factory = this.getWorld();
		Controller2 primaryPivot = this.getFilter();
		
		TargetActor joint = this.createJoint(28);
		TargetActor coreJoint = this.createJoint(28);
		TargetActor recyclerJoint = this.createJoint(28);
		TargetActor arm = this.createJoint(16);
		
		factory.createSimpleLinear(primaryPivot, joint.getFilter(), -1.35f, -2.05f);
		factory.createSimpleLinear(primaryPivot, coreJoint.getFilter(), 0, -2.05f);
		factory.createSimpleLinear(primaryPivot, recyclerJoint.getFilter(), 1.35f, -2.05f);
	
		
		// The arm sits three body units left of the pivot, so its offset scales with the body,
		// while the three joints use fixed offsets.
		MotionDriver motion = factory.createSimpleLinear(primaryPivot, arm.getFilter(),
				-this.getBody().getUnitSize() * 3f, -.75f);
		motion.enableLimits(-1.5707964f, 0);
	    motion.startMotionDirected(1.5707964f, 100f, 1);	
	   
	    this.hinge = motion;
	    this.addExhaust(0.5f, -0.5f, -0.15707964f);
	    this.addExhaust(0.8f, -1f, -0.15707964f);
	}



	/**
	 * Copies leave hinge null, so onKindSet on a copy only runs the superclass logic.
	 */
	public ArmVehicle(ArmVehicle original) {
		super(original);
	}

	@Override
	public Object copy() {
		return new ArmVehicle(this);
	}
	
	@Override
	protected void onKindSet(int newState) {
		super.onKindSet(newState);

		if (this.hinge != null) {
			this.hinge.clampVelocity();
		}

	}
	
}
