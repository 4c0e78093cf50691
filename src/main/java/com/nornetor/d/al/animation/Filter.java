/*
 * Declares a per-index acceptance test and a per-node, per-category acceptance count.
 */
package com.nornetor.d.al.animation;

import com.nornetor.d.scene.SceneNode;

public interface Filter {

	boolean acceptsIndex(int index);
	
	int countAccepts(SceneNode node, int category);
}
