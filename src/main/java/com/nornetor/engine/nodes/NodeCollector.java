package com.nornetor.engine.nodes;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.scene.SceneNode;

/**
 * Gathers scene nodes by name.
 */
public final class NodeCollector {

	private NodeCollector() {
	}

	/**
	 * Adds every node of nodes that has a name to out, in list order. Null entries and unnamed
	 * nodes are skipped; a null list adds nothing.
	 */
	public static void collectAllNamed(ObjectArray nodes, ObjectArray out) {
		if (nodes == null)
			return;
		int count = nodes.getSize();
		for (int i = 0; i < count; i++) {
			SceneNode node = (SceneNode) nodes.elementAt(i);
			if (node != null && node.getName() != null)
				out.add(node);
		}
	}
}
