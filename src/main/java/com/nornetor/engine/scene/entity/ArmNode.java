package com.nornetor.engine.scene.entity;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;

/**
 * Scene node of kind 26, the code BaseScene.createObject maps to ArmNode: an edge gap. Its box
 * is the given one moved in by a gap at each edge, and its children are laid out in that box.
 */
public class ArmNode extends SceneNode {
	private float minX;
	private float minY;
	private float maxX;
	private float maxY;
	private float fillWidth;
	private float fillHeight;

	public ArmNode(BaseScene scene, int kind, int depth) {
		super(scene, kind, depth);
		// A layout container: its children list exists from the start, as BaseFrameNode's does.
		initChildren(0, 8, 8);
		// Word-2 flag 4 makes setBounds take this node's box from combineBounds.
		addFlagsAt(2, 4);
	}

	public ArmNode(ArmNode source) {
		super(source);
		minX = source.minX;
		minY = source.minY;
		maxX = source.maxX;
		maxY = source.maxY;
		fillWidth = source.fillWidth;
		fillHeight = source.fillHeight;
	}

	@Override
	public Object copy() {
		return new ArmNode(this);
	}

	/**
	 * The gaps at the min and max edges of each axis. For example, gaps (0, 5, 0, 5) on a box of
	 * y 0..100 give y 5..95.
	 */
	public void setBounds(float minX, float minY, float maxX, float maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		markDirty();
	}

	/**
	 * A fixed width and height for the box, centred in the gapped one; 0 keeps that axis as it is.
	 */
	public void setFill(float width, float height) {
		fillWidth = width;
		fillHeight = height;
		markDirty();
	}

	@Override
	protected BoundingBox combineBounds(BoundingBox bounds, BoundingBox out) {
		out.set(bounds.minX + minX, bounds.minY + minY, bounds.minZ,
				bounds.maxX - maxX, bounds.maxY - maxY, bounds.maxZ);
		if (fillWidth != 0) {
			float x = out.getX();
			out.set(x - fillWidth / 2, out.minY, out.minZ, x + fillWidth / 2, out.maxY, out.maxZ);
		}
		if (fillHeight != 0) {
			float y = out.getY();
			out.set(out.minX, y - fillHeight / 2, out.minZ, out.maxX, y + fillHeight / 2, out.maxZ);
		}
		return out;
	}

	@Override
	protected void onAction(BoundingBox bounds) {
		BoundsNode.layoutChildren(this, bounds);
	}
}
