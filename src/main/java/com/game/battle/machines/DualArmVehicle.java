/*
 * Gives a vehicle two kind-16 hands placed 2.5 body units either side of the pivot, each on a
 * limited constraint with a started motor. Both drivers are kept so that onKindSet can clamp their
 * velocities after every kind change.
 */
package com.game.battle.machines;

import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Factory;
import com.nornetor.d.q.scene2.MotionDriver;

public class DualArmVehicle extends Vehicle {
	private MotionDriver leftX;
	private MotionDriver rightX;


	public DualArmVehicle(GameRuleset params, int kind, int flags, SpriteState ss,
			DamageMachine machine) {
		super(params, kind, flags, ss, machine);
		Factory factory = this.getWorld();
		Controller2 primaryPivot = this.getFilter();

		
		final TargetActor leftHand = this.createJoint(16);
		final TargetActor rightHand = this.createJoint(16);
		
		MotionDriver leftJoint = factory.createSimpleLinear(primaryPivot, leftHand.getFilter(),
				-this.getBody().getUnitSize() * 2.5f, 0f);
		// The two hands get different limit ranges, and the last argument of startMotionDirected
		// differs, 1 on the left and 0 on the right, so the hands are not driven identically.
		leftJoint.enableLimits(-1.2566371f, 0f);
		leftJoint.startMotionDirected(1.5707964f, 100f, 1);	
        this.leftX = leftJoint;
        
        MotionDriver rightJoint = factory.createSimpleLinear(primaryPivot,  rightHand.getFilter(), this.getBody().getUnitSize() * 2.5f, 0 );
        rightJoint.enableLimits(-3.1415927f, -1.8849556f);
        rightJoint.startMotionDirected(1.5707964f, 100f, 0);	
        this.rightX = rightJoint;
        
		this.addExhaust(0, -1, -0.2617994f);
	}

	/**
	 * A copy leaves leftX and rightX null, so its onKindSet clamps neither.
	 */
	public DualArmVehicle(DualArmVehicle original) {
		super(original);
	}

	@Override
	public Object copy() {
		return new DualArmVehicle(this);
	}

	@Override
	protected void onKindSet(int newState) {
		super.onKindSet(newState);

		if (this.leftX != null) {
			this.leftX.clampVelocity();
		}
		if (this.rightX != null) {
			this.rightX.clampVelocity();
		}
	}

	
}
