package com.nornetor.engine.scene.entity;

import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;

/**
 * Scene node of kind 23, the code BaseScene.createObject maps to JointNode.
 */
public class JointNode extends SceneNode {

	public JointNode(BaseScene scene) {
		super(scene, 23, 0x0);
	}

	public JointNode(JointNode source) {
		super(source);
	}

	@Override
	public Object copy() {
		return new JointNode(this);
	}
}
