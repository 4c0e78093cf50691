/*
 * Candidate node in a 3D shape group that asks its group for the scene node stored under its own
 * name.
 */
package com.nornetor.d.shape.group;

import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.shape.ShapeNode;

public class ShapeGroupRef extends ShapeNode {

	public ShapeGroupRef(ShapeMapParam owner, String name, String[] behaviors) {
		super(owner, name, behaviors);
	}

	public final ShapeMapParam getGroup() {
		return (ShapeMapParam) getShape();
	}

	public final SceneNode createShape() {
		return getGroup().findShape(this);
	}

}
