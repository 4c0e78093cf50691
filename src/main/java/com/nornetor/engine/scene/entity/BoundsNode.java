package com.nornetor.engine.scene.entity;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;

/**
 * Scene node of kind 24, the code BaseScene.createObject maps to BoundsNode: a box with padding
 * on both sides of an axis, whose children are laid out inside the padding.
 */
public class BoundsNode extends SceneNode {
	/**
	 * Padding per axis: index 0 is x, 1 is y.
	 */
	private final float[] padding = new float[2];

	public BoundsNode(BaseScene scene) {
		super(scene, 24, 0x0);
		// A layout container: its children list exists from the start, as BaseFrameNode's does.
		initChildren(0, 8, 8);
		// Word-2 flag 4 makes setBounds take this node's box from combineBounds.
		addFlagsAt(2, 4);
	}

	public BoundsNode(BoundsNode source) {
		super(source);
		padding[0] = source.padding[0];
		padding[1] = source.padding[1];
	}

	@Override
	public Object copy() {
		return new BoundsNode(this);
	}

	/**
	 * Sets the padding of two axes, for example (0, 10, 1, 10) pads x and y by 10 on each side.
	 */
	public void setPadding(int axis, float value, int axis2, float value2) {
		padding[axis] = value;
		padding[axis2] = value2;
		markDirty();
	}

	@Override
	protected BoundingBox combineBounds(BoundingBox bounds, BoundingBox out) {
		out.set(bounds.minX + padding[0], bounds.minY + padding[1], bounds.minZ,
				bounds.maxX - padding[0], bounds.maxY - padding[1], bounds.maxZ);
		return out;
	}

	@Override
	protected void onAction(BoundingBox bounds) {
		layoutChildren(this, bounds);
	}

	/**
	 * Hands the box to the children that setBounds gave the outer box. Children with word-2 flag
	 * 16 got this box already, and those with 32 lay themselves out.
	 */
	static void layoutChildren(SceneNode node, BoundingBox bounds) {
		ObjectArray list = node.getChildList();
		int count = list == null ? 0 : list.getNonNullCount();
		if (count == 0) return;
		SceneNode[] array = (SceneNode[]) list.getArray();
		for (int i = 0, j = 0; i < count; j++) {
			SceneNode child = array[j];
			if (child == null) continue;
			if (!child.anyFlagWord(2, 48)) child.setBounds(bounds);
			i++;
		}
	}
}
