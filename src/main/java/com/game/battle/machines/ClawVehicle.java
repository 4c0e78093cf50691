/*
 * Assembles a claw vehicle from limbs and joints chained by simple linear constraints. Two side
 * limbs each carry a kind-27 joint, and a kind-12 recycler limb, started by a motor within limits,
 * carries a piston that in turn carries a ram. The recycler's driver is kept in element so that
 * onKindSet can clamp its velocity.
 */
package com.game.battle.machines;

import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Factory;
import com.nornetor.d.q.scene2.MotionDriver;

public class ClawVehicle extends Vehicle{
	private MotionDriver element;

	public ClawVehicle(GameRuleset params, int kind, int flags, SpriteState ss,
			DamageMachine machine) {
		super(params, kind, flags, ss, machine);
		Factory factory = this.getWorld();
		Controller2 primaryPivot = this.getFilter();
		
		TargetActor left = this.createLimb(10);
		TargetActor right = this.createLimb(10);
			
		// Passing the same value as both limits leaves these side limbs no range between them; the
		// piston and ram below are set up the same way.
		factory.createSimpleLinear(primaryPivot, left.getFilter(), -.75f, -1.5f)
		.enableLimits(0.7853982f, 0.7853982f);
			
		factory.createSimpleLinear(primaryPivot, right.getFilter(), .75f, -1.5f)
		.enableLimits(2.3561945f, 2.3561945f);

		TargetActor leftJoint = this.createJoint(27);
		TargetActor rightJoint = this.createJoint(27);
		TargetActor recycler = this.createLimb(12);

		// The joints hang off the side limbs, not the main pivot, so each follows its own limb.
		factory.createSimpleLinear(left.getFilter(), leftJoint.getFilter(),-2.25f, 0);
		factory.createSimpleLinear(right.getFilter(), rightJoint.getFilter(), -2.25f, 0);

		MotionDriver arm = factory.createSimpleLinear(primaryPivot, recycler.getFilter(),
				-.75f, -0f);
		arm.enableLimits(-0.7853982f, -0.09817477f);
	
	    arm.startMotionDirected(1.5707964f, 175f, 1);	
	   
	    this.element = arm;
	    
		TargetActor piston = this.createLimb(11);
		TargetActor ram = this.createLimb(18);

		
        factory.createSimpleLinear(recycler.getFilter(), piston.getFilter(),
				-3.0f, -0f).enableLimits(1.1780972f, 1.1780972f);
		factory.createSimpleLinear(piston.getFilter(), ram.getFilter(),
				-2.5f, -0f).enableLimits(-1.1780972f, -1.1780972f);
		
		this.addExhaust(0.2f, -0.9f, -0.15707964f);
		
	}

	/**
	 * Copies leave element null, so onKindSet on a copy skips the clamp.
	 */
	public ClawVehicle(ClawVehicle original) {
		super(original);
	}

	@Override
	public Object copy() {
		return new ClawVehicle(this);
	}
	
	@Override
	protected void onKindSet(int newState) {
		super.onKindSet(newState);

		if (this.element != null) {
			this.element.clampVelocity();
		}

	}


	
}
