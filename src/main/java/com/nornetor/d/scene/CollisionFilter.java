/*
 * Accepts any SceneNode other than target that lacks flag 524288 and that target.isAcceptable
 * approves.
 */
package com.nornetor.d.scene;

import com.nornetor.d.listeners.Filter;

public class CollisionFilter extends Filter {
	
	private SceneNode target;
	
	@Override
	public boolean accept(Object o1) {
		if (o1 instanceof SceneNode && o1 != target) {
			SceneNode node = (SceneNode) o1;
			if (!node.hasFlag(524288)
			&& target.isAcceptable(node)) return true;
		}
		return false;
	}

}
