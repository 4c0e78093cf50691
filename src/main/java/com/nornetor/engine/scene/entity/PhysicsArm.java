package com.nornetor.engine.scene.entity;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;

/**
 * Scene node of kind 27, the code BaseScene.createObject maps to PhysicsArm: an area given in
 * fractions of the box it is laid out in, and its children are laid out in that area.
 */
public class PhysicsArm extends SceneNode {
	/**
	 * The fractions, the whole box by default.
	 */
	private final BoundingBox area = BoundingBox.newUnit();

	public PhysicsArm(BaseScene scene, int kind, int depth) {
		super(scene, kind, depth);
		// A layout container: its children list exists from the start, as BaseFrameNode's does.
		initChildren(0, 8, 8);
		// Word-2 flag 4 makes setBounds take this node's box from combineBounds.
		addFlagsAt(2, 4);
	}

	public PhysicsArm(PhysicsArm source) {
		super(source);
		area.set(source.area);
	}

	@Override
	public Object copy() {
		return new PhysicsArm(this);
	}

	/**
	 * Min and max fractions per axis. For example, (0, 0.5, 0, 1, 1, 1) is the upper half in y
	 * when y grows downward.
	 */
	public void setLayout(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
		area.set(minX, minY, minZ, maxX, maxY, maxZ);
		markDirty();
	}

	public void setLayout(BoundingBox fractions) {
		area.set(fractions);
		markDirty();
	}

	@Override
	protected BoundingBox combineBounds(BoundingBox bounds, BoundingBox out) {
		out.setFromFractions(bounds, area);
		return out;
	}

	@Override
	protected void onAction(BoundingBox bounds) {
		BoundsNode.layoutChildren(this, bounds);
	}
}
