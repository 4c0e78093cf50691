/*
 * Drives a native revolute joint as a MotionDriver. The handle is allocated at construction, but
 * the joint enters a world only in init. init sends both body handles, the start and end anchors,
 * and the limit and motor settings to native code, then adds the joint to the target world. The
 * motor speed and maximum torque setters update both the base state and the native joint, and
 * onDetach destroys the joint in the world. first, second and getTarget must be physics bodies and
 * a physics world, or the casts throw.
 */
package com.nornetor.box2d;

import com.nornetor.d.q.scene2.MotionDriver;
import com.nornetor.d.q.vecmath.Vector3;

public class PhysicsJointRevoluteBox2DJNI extends MotionDriver
{
	final long nativeJoint = newJoint();
	public PhysicsJointRevoluteBox2DJNI() { }
	/**
	 * A copy allocates a new native joint of its own, which reaches a world only when its own init
	 * runs.
	 */
	public PhysicsJointRevoluteBox2DJNI(PhysicsJointRevoluteBox2DJNI source) { super(source); }
	
	@Override
	public Object copy() { return new PhysicsJointRevoluteBox2DJNI(this); }


	@Override
	protected void init()
	{
		Vector3 v1 = getStartVector();
		Vector3 v2 = getEndVector();
		// Only the x and y of each anchor vector are sent. The definition is filled before
		// updateJointNative is called with the world handle.
		updateJointDefNative(nativeJoint,
			((PhysicsBodyBox2DJNI)first).nativeBody, ((PhysicsBodyBox2DJNI)second).nativeBody,
			v1.x, v1.y, v2.x, v2.y, isLimited(), getMinLimit(), getMaxLimit(),
			getCurrent(), isLimited(), isRunning(), getVelocity(), getAcceleration());

		PhysicsWorldBox2DJNI world = (PhysicsWorldBox2DJNI)getTarget();
		updateJointNative(nativeJoint, world.nativeWorld);
	}

	@Override
	protected final boolean isValid() {
		return isJointNativeCreated(nativeJoint);
	}

	@Override
	protected final void onDetach() {
		destroyJointNative(nativeJoint, ((PhysicsWorldBox2DJNI) this.getTarget()).nativeWorld);
	}

	@Override
	public void setVelocity(float velocity) {
		// Keeps the base-class value and the native motor speed in step; setAcceleration does the
		// same for the maximum motor torque.
		super.setVelocity(velocity);
		setMotorSpeed(nativeJoint, velocity);
	}

	@Override
	public void setAcceleration(float acceleration) {
		super.setAcceleration(acceleration);
		setMotorTorqueMax(nativeJoint, acceleration);
	}

	@Override
	public void update(float current, float velocity) {
		// Forwards the angle and speed to native code without storing them in the base class.
		onSetAngle(nativeJoint, current, velocity);
	}

	@Override
	public final float getPosition() { return getAngleCurrent(nativeJoint); }

	private native void updateJointDefNative(final long nativeJoint, final long nativeBody1, final long nativeBody2,
		float v1x, float v1y, float v2x, float v2y, boolean limits,
		float minLimit, float maxLimit, float angle, boolean controlLimits, boolean controlMotor, float motorSpeed, float motorTorqueMax);

	protected native long newJoint();

	protected native boolean isJointNativeCreated(final long nativeJoint);
	protected native void updateJointNative(final long nativeJoint, final long nativeWorld);

	protected native void destroyJointNative(final long nativeJoint, final long nativeWorld);

	public native float getAngleCurrent(long nativeJoint);

	public native void onSetAngle(final long nativeJoint, float angle, float speed);
	public native void setMotorSpeed(final long nativeJoint, float speed);
	protected native void setMotorTorqueMax(final long nativeJoint, float maxTorque);
}
