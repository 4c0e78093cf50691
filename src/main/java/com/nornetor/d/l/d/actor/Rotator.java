/*
 * Moving unit that responds to a hit by launching toward the hit point and steering there tick by
 * tick. matches accepts a hit only while canLaunch holds, stores the point, and launch sets a
 * speed, registers the point with the scene's ammo rack and enters state 102. onKindSet then uses
 * Trajectory.timeToImpact to point the controller toward the stored position, and ends the
 * rotation once the direction swings away after having pointed toward the target.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Trajectory;
import com.nornetor.d.q.vecmath.Vector2;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;

public class Rotator extends MovingUnit implements Impactable {
	/**
	 * These scratch vectors are static, so every Rotator shares them and each onKindSet call
	 * overwrites them.
	 */
	private static Vector3 lastPosition = new Vector3();
	private static Vector3 targetPoint = new Vector3();
	private static Vector3 deltaVector = new Vector3();
	private static Vector3 resultVector = new Vector3();
	
	private Vector3 position = new Vector3();
	private float angularSpeed;
	/**
	 * Full turn in radians, used as the turn limit in each turnTowards call.
	 */
	private float twoPi = (float)(2.0 * Math.PI);
	private boolean hasApproached;
	
	public Rotator(Rotator source) {
		super(source);
	}
	
	protected Rotator(SpriteLayerBase model, int configID, int typeOf,
			SpriteState frame, SceneNode node) {
		super(model, configID, typeOf, frame, node);
		addFlags(25165824);
		setImpulse(3.0f);
	}

	@Override
	public Object copy() {
		return new Rotator(this);
	}
	
	@Override
	public boolean isSolid() {
		// The unit counts as solid only while it can still launch. Once launched (state 102) it
		// stops being solid.
		return canLaunch();
	}

	@Override
	public final boolean matches(Vector3 intersection) {
		boolean canMatch = false;

		if (canLaunch()) {
			if (intersection != null) {
				position.set(intersection);
				launch();
				spawnFrame(1);
				canMatch = true;
			}
		}
		return canMatch;
	}

	protected boolean canLaunch() {
		// Launching is blocked by flag 2097152 and by states 1 and 102. Because launch sets 102, a
		// second hit cannot relaunch the unit.
		return hasFlag(2097152) == false && state != 1 && state != 102;
	}
	
	protected void launch() {
		BattleScene battle;
		// Speed scales with the controller length; a length of 2 gives 150.
		angularSpeed = 75.0f * getFilter().getLength();
		hasApproached = false;
		battle = (BattleScene)getBody();
		battle.getAmmoRack().setTarget(this, position);
		battle.findHitAtDefault(this, null, getBounds().getWidth(), 20008, null);
		getAttachedSlot().requestDefault(5);
		// State 102 is set before the slot is released, so canLaunch is already false from this
		// point.
		setState(102);
		battle.releaseSlot((TargetActor) this);
	}

	@Override
	protected void onKindSet(int state) {
		super.onKindSet(state);
		Controller2 controller;
		float size;
		controller = getFilter();
		if (controller.getTarget() != null) {
			controller.setScaleVector(targetPoint);
			// With zero speed, either before any launch or after the rotation has stopped, the
			// unit only turns toward the controller's scale vector.
			if (angularSpeed == 0)
				turnTowards(targetPoint.x, targetPoint.y, twoPi, state);
			else {
				getWorldTransform().getVector(lastPosition);
				Trajectory.timeToImpact(lastPosition, targetPoint, position, Vector3.ZERO, angularSpeed, deltaVector, resultVector);
				// once the direction turns away after having approached, the rotation ends
				if (((targetPoint.x * resultVector.x) + targetPoint.y * resultVector.y) < 0 && hasApproached) {
					angularSpeed = 0;
					stopRotation();
				} else {
					if (((targetPoint.x * resultVector.x) + targetPoint.y * resultVector.y) > 0)
						hasApproached = true;
					float length = Vector2.length(resultVector.x, resultVector.y);
					// The direction is rescaled so its length becomes angularSpeed * state /
					// msPerTick. For a speed of 150, a state argument of 16 and 16 ms per tick,
					// the length becomes 150.
					size = (angularSpeed * state) / getBody().getMsPerTick() / length;
					resultVector.x *= size;
					resultVector.y *= size;
					controller.setDirection(resultVector);
				}
				turnTowards(position.x - lastPosition.x, position.y - lastPosition.y, twoPi, state);
			}
		}
	}

	@Override
	protected void registerChildren() {
		super.registerChildren();
		// The ammo rack is reset whenever children are registered, so a rebuilt unit starts
		// without an active rotation.
		stopRotation();
	}
	
	private void stopRotation() {
		((BattleScene)getBody()).getAmmoRack().reset(true);
	}

	@Override
	public boolean canAct() {
		return true;
	}
}
