/*
 * Callbacks for adding, removing, releasing and re-layering scene nodes at an intersection point;
 * the add and remove checks also receive the pointer and return a boolean.
 */
package com.nornetor.d.al.layout;

import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.input.event.Pointer;

public interface RenderListener {
	boolean canAdd(SceneNode newNode, Vector3 intersect, Pointer pointer);
	
	boolean canRemove(SceneNode newNode, Vector3 intersect, Pointer pointer);

	void release(SceneNode removed, Vector3 intersect);
	
	void layerChanged(SceneNode oldNode, Vector3 intersect, Vector3 moved, boolean rippleY);
}
