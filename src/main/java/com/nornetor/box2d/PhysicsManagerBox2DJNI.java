/*
 * Factory for the Box2D JNI types: controllers become bodies built from a Track, scene nodes
 * become worlds, and drivers become joints. The constructor runs native manager setup once per
 * instance.
 */
package com.nornetor.box2d;

import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Driver;
import com.nornetor.d.q.scene2.Scene;
import com.nornetor.d.q.scene2.Track;
import com.nornetor.d.q.trajectory.effect.SamplingEffect;
import com.nornetor.d.q.vecmath.Vector3;

public class PhysicsManagerBox2DJNI extends SamplingEffect
{
	public PhysicsManagerBox2DJNI() { newManager(); }

	public native void newManager();

	@Override
	public Controller2 createController(Track timing) {
		return new PhysicsBodyBox2DJNI(timing);
	}

	@Override
	public Scene createNode(int count, int frameRate, Vector3 position) {
		// position is forwarded as the world's gravity vector.
		return new PhysicsWorldBox2DJNI(count, frameRate, position);
	}

	// Every joint type is built as a revolute joint.
	@Override
	public Driver createDriver(int jointType) {
		return new PhysicsJointRevoluteBox2DJNI();
	}

 
}
