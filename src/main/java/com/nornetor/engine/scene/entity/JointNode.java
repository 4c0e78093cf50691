package com.nornetor.engine.scene.entity;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;

/**
 * Scene node of kind 23, the code BaseScene.createObject maps to JointNode: its children are
 * stacked one after another along one axis, with a gap between them, and aligned across it.
 */
public class JointNode extends SceneNode {
	private int axis;
	private float gap;
	/**
	 * Anchor flags as LayoutUtil reads them: 2 = right, 4 = horizontal center, 0x10 = bottom,
	 * 0x20 = vertical center. 36 centers the stack both ways.
	 */
	private int align;
	private float length;
	private float barHeight;

	public JointNode(BaseScene scene) {
		super(scene, 23, 0x0);
		// A layout container: its children list exists from the start, as BaseFrameNode's does.
		initChildren(0, 8, 8);
		// Until setGap, a column (the lists' default direction 1), centered.
		axis = 1;
		align = 36;
		// Word-2 flag 4: setBounds takes this node's box from combineBounds.
		addFlagsAt(2, 4);
	}

	public JointNode(JointNode source) {
		super(source);
		axis = source.axis;
		gap = source.gap;
		align = source.align;
		length = source.length;
		barHeight = source.barHeight;
	}

	@Override
	public Object copy() {
		return new JointNode(this);
	}

	/**
	 * The gap is the ideal one: where the children and their gaps do not fit the bounds along the
	 * axis, the gap shrinks (down to 0), so a very large gap spreads the children over the bounds.
	 */
	public void setGap(int axis, float gap, int align) {
		this.axis = axis;
		this.gap = gap;
		this.align = align;
		markDirty();
	}

	/**
	 * Fixed extent along the axis, used instead of the bounds' extent; 0 uses the bounds.
	 */
	public void setLength(float length) {
		this.length = length;
		markDirty();
	}

	/**
	 * Fixed extent across the axis, used instead of the bounds' extent; 0 uses the bounds.
	 */
	public void setBarHeight(float barHeight) {
		this.barHeight = barHeight;
		markDirty();
	}

	/**
	 * Along its axis the stack takes the box it is given, or its fixed length from the box's start;
	 * across it, it is as deep as its bar height, or as its deepest child, so a row in a list is
	 * only as high as what it holds (an empty one takes no room).
	 */
	@Override
	protected BoundingBox combineBounds(BoundingBox bounds, BoundingBox out) {
		int cross = axis == 0 ? 1 : 0;
		float depth = barHeight;
		int count = children == null ? 0 : children.getNonNullCount();
		SceneNode[] array = count == 0 ? null : (SceneNode[]) children.getArray();
		for (int i = 0, j = 0; barHeight == 0 && i < count; j++) {
			if (array[j] == null) continue;
			BoundingBox b = array[j].getBounds();
			if (b != null) depth = Math.max(depth, b.getSize(cross));
			i++;
		}
		out.set(bounds);
		if (length > 0) out.setMax(axis, bounds.getMin(axis) + length);
		out.setMax(cross, bounds.getMin(cross) + depth);
		return out;
	}

	/**
	 * Places the children. Without bounds (flag 128 takes the union of the children afterwards)
	 * the stack starts at 0 and keeps its gap.
	 */
	@Override
	protected void onAction(BoundingBox bounds) {
		int count = children == null ? 0 : children.getNonNullCount();
		if (count == 0) return;
		SceneNode[] array = (SceneNode[]) children.getArray();
		int cross = axis == 0 ? 1 : 0;
		float content = 0;
		float depth = 0;
		for (int i = 0, j = 0; i < count; j++) {
			SceneNode child = array[j];
			if (child == null) continue;
			BoundingBox b = child.getBounds();
			if (b != null) {
				content += b.getSize(axis);
				depth = Math.max(depth, b.getSize(cross));
			}
			i++;
		}
		float start = bounds == null ? 0 : bounds.getMin(axis);
		float crossStart = bounds == null ? 0 : bounds.getMin(cross);
		float crossSpace = barHeight > 0 ? barHeight : bounds == null ? depth : bounds.getSize(cross);
		float step = gap;
		float space;
		if (length > 0 || bounds != null) {
			space = length > 0 ? length : bounds.getSize(axis);
			// The ideal gap shrinks to what is left over, never below 0.
			if (count > 1 && step * (count - 1) > space - content) step = Math.max((space - content) / (count - 1), 0);
		} else {
			space = content + step * (count - 1);
		}
		float alongAnchor = anchorOf(axis);
		float crossAnchor = anchorOf(cross);
		float pos = start + (space - content - step * (count - 1)) * alongAnchor;
		for (int i = 0, j = 0; i < count; j++) {
			SceneNode child = array[j];
			if (child == null) continue;
			BoundingBox b = child.getBounds();
			if (b != null) {
				// The child's min edge goes to pos, and across the axis it is anchored in the bar.
				child.getValidTransform().setComponent(axis, pos - b.getMin(axis));
				child.getValidTransform().setComponent(cross,
						crossStart + (crossSpace - b.getSize(cross)) * crossAnchor - b.getMin(cross));
				pos += b.getSize(axis) + step;
			}
			i++;
		}
	}

	private float anchorOf(int axis) {
		return axis == 0 ? LayoutUtil.horizontalAnchor(align) : LayoutUtil.verticalAnchor(align);
	}
}
