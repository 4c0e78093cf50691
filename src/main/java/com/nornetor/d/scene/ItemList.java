/*
 * ObjectArray limited to scene nodes that meets ItemContainer by delegating to the array's own
 * methods, with NodeArrayFactory passed to the array.
 */
package com.nornetor.d.scene;

import com.nornetor.arrays.ObjectArray;

public class ItemList extends ObjectArray implements ItemContainer {

	public ItemList(int size, int padSize) {
		super(size, padSize, NodeArrayFactory.getInstance());
	}

	@Override
	public final void add(SceneNode node) {
		super.add(node);
	}
	@Override
	public final SceneNode get(int index) {
		// The cast means only SceneNodes should be stored here.
		return (SceneNode) super.elementAt(index);
	}
	@Override
	public final void remove(SceneNode node) {
		super.remove(node);
	}
	@Override
	public final int size() {
		return getSize();
	}
}
