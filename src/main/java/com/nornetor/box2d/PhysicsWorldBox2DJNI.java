/*
 * Owns a native Box2D world handle and adapts it to StepEffect: advanceStep hands stepping to
 * native code, processBuffer collects active bodies, and processPair welds two bodies together.
 * Each of the four contact methods refreshes one reusable listener object from a native contact
 * handle and passes it to the visitor. They do nothing when no visitor is set. Each call
 * overwrites that listener's state, so a visitor reads it before the next callback of the same
 * kind.
 */
package com.nornetor.box2d;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.trajectory.effect.StepEffect;
import com.nornetor.d.q.vecmath.Vector3;

public class PhysicsWorldBox2DJNI extends StepEffect {
	final long nativeWorld;

	public PhysicsWorldBox2DJNI(int  timeSteps, int frameRate, Vector3 gravity) {
		super(timeSteps, frameRate, gravity);
		// Only the gravity x and y reach the native world; z is dropped.
		nativeWorld = newWorld(gravity.x, gravity.y);
	}


	@Override
	public void dispose() {
		// Base cleanup runs before the native world is destroyed; nativeWorld keeps its value
		// after this call.
		super.dispose();
		destroyWorld(nativeWorld);
	}


	@Override
	protected final void advanceStep(int timeRatio, int timeSteps, int nextStep) {
		processWorldNative(nativeWorld, timeRatio, timeSteps, nextStep);
	}

	@Override
	protected final void processBuffer(ObjectArray outputBuffer) {
		// Native code fills at most bodyBuffer.length (256) slots and returns the count. For
		// example, with 3 active bodies it returns 3 and slots 0 to 2 are added. A count of zero
		// adds nothing.
		int bodyCount = addActiveBodies(nativeWorld, bodyBuffer, bodyBuffer.length);
		if(bodyCount > 0)
			outputBuffer.addRange(bodyBuffer, 0, bodyCount, ObjectArray.ALL_NON_NULL);
	}


	public native long newWorld(float gx, float gy);
	public native void weldBodies(long nativeWorld, long nativeBody1, long nativeBody2);

	@Override
	public final void processPair(Controller2 first, Controller2 second) {
		// Both controllers must be PhysicsBodyBox2DJNI instances or the cast throws.
		weldBodies(nativeWorld, ((PhysicsBodyBox2DJNI)first).nativeBody,
				((PhysicsBodyBox2DJNI)second).nativeBody);
	}

	public void beginContact(long contact) {
		if(visitor != null) {
			// A begin contact goes to onServiceEvent and an end contact to add, both using the
			// same listener object.
			contactListener.updateContact(contact);
			visitor.onServiceEvent(contactListener);
		}
	}
	public void endContact(long contact) {
		if(visitor != null) {
			contactListener.updateContact(contact);
			visitor.add(contactListener);
		}
	}

	public void preSolve(long contact, long oldManifold) {
		if(visitor != null) {
			preSolveListener.updatePreSolve(contact, oldManifold);
			visitor.visitTarget(preSolveListener);
		}
	}

	public void postSolve(long contact, long impulse) {
		if(visitor != null) {
			postSolveListener.updatePostSolve(contact, impulse);
			visitor.visitSource(postSolveListener);
		}
	}

	public native long destroyWorld(long worldId);
	protected native void processWorldNative(long nativeWorld, int timeRatio, int timeSteps, int nextStep);
	protected native int addActiveBodies(long nativeWorld, Object[] aBodyBuffer, int iCapacity);

	/**
	 * One reusable listener per callback kind, created together with the world.
	 */
	private final PhysicsContactBox2DJNI contactListener = new PhysicsContactBox2DJNI();
	private final PhysicsContactPreSolveBox2DJNI preSolveListener = new PhysicsContactPreSolveBox2DJNI();
	private final PhysicsContactPostSolveBox2DJNI postSolveListener = new PhysicsContactPostSolveBox2DJNI();

	private Object[] bodyBuffer = new Object[256];
}
