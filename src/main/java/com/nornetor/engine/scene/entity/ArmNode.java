package com.nornetor.engine.scene.entity;

import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;

/**
 * Scene node of kind 26, the code BaseScene.createObject maps to ArmNode.
 */
public class ArmNode extends SceneNode {

	public ArmNode(BaseScene scene, int kind, int depth) {
		super(scene, kind, depth);
	}

	public ArmNode(ArmNode source) {
		super(source);
	}

	@Override
	public Object copy() {
		return new ArmNode(this);
	}
}
