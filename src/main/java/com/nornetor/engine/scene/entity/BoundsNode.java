package com.nornetor.engine.scene.entity;

import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;

/**
 * Scene node of kind 24, the code BaseScene.createObject maps to BoundsNode.
 */
public class BoundsNode extends SceneNode {

	public BoundsNode(BaseScene scene) {
		super(scene, 24, 0x0);
	}

	public BoundsNode(BoundsNode source) {
		super(source);
	}

	@Override
	public Object copy() {
		return new BoundsNode(this);
	}
}
