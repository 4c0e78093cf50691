package com.nornetor.engine.node.layout;

import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.scene.SceneNode;

/**
 * Static helpers that place and size scene nodes through their local transforms.
 */
public final class NodeLayout {

	private NodeLayout() {
	}

	/**
	 * Scales the node uniformly in x and y so that its bounds are the given width; a node 200 wide
	 * fitted to 170 gets the scale 0.85. Returns the node's transform for further placement.
	 */
	public static Transform fitWidth(SceneNode node, float width) {
		Transform t = node.getValidTransform();
		t.setUniformScale2D(width / node.getBounds().getWidth());
		return t;
	}
}
