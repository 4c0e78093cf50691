/*
 * Contract for a sized, indexed collection of scene nodes.
 */
package com.nornetor.d.scene;

public interface ItemContainer {
	public int size();
	public void add(SceneNode node);
	public void remove(SceneNode node);
	public SceneNode get(int pos);
}
