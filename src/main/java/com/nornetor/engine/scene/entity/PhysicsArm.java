package com.nornetor.engine.scene.entity;

import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;

/**
 * Scene node of kind 27, the code BaseScene.createObject maps to PhysicsArm.
 */
public class PhysicsArm extends SceneNode {

	public PhysicsArm(BaseScene scene, int kind, int depth) {
		super(scene, kind, depth);
	}

	public PhysicsArm(PhysicsArm source) {
		super(source);
	}

	@Override
	public Object copy() {
		return new PhysicsArm(this);
	}
}
