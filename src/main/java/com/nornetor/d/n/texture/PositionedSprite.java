/*
 * ValueNode that also keeps an anchor point, and any change to it marks the node dirty. The anchor
 * is set directly or from an index that LayoutUtil turns into horizontal and vertical anchor
 * values. The copy constructor carries the anchor over.
 */
package com.nornetor.d.n.texture;

import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.gfx.SceneLayer;
import com.nornetor.d.gfx.ValueNode;

public class PositionedSprite extends ValueNode {
	protected float anchorX, anchorY;

	public PositionedSprite (SceneLayer layer, int horizontalAlign, int verticalAlign, int frame) {
		super(layer, horizontalAlign, verticalAlign, frame);
	}

	public PositionedSprite (PositionedSprite toCopy) {
		super(toCopy);
		anchorX = toCopy.anchorX;
		anchorY = toCopy.anchorY;
	}

	public void setAnchor (float x, float y) {
		this.anchorX = x;
		this.anchorY = y;
		markDirty();
	}

	public final void setAnchorFromIndex (int index) {
		setAnchor(LayoutUtil.horizontalAnchor(index), LayoutUtil.verticalAnchor(index));
	}
}
