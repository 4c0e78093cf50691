/*
 * Accepts nodes with no children; any input that is not a SceneNode makes the cast fail.
 */
package com.nornetor.d.scene;

import com.nornetor.d.listeners.Filter;

public class EmptyNodeFilter extends Filter {
	@Override
	public boolean accept(Object o1) {
		SceneNode node = (SceneNode) o1;
		return (node.getChildCount() == 0x0);
	}
}
