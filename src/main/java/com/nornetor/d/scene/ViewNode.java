package com.nornetor.d.scene;

import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.gfx.NodeProvider;
import com.nornetor.bounds.BoundingBox;

/**
 * Scene node that may hold a LayoutNode. It exposes that LayoutNode through NodeProvider and
 * resizes it from the bounds passed to onAction. The short constructor uses kind 21 and depth 0,
 * as BaseScene.createObject does for type 21.
 */
public class ViewNode extends SceneNode implements NodeProvider {
	
	LayoutNode renderer;

	public ViewNode(BaseScene scene, int kind, int depth) {
		super(scene, kind, depth);
	}
	public ViewNode(BaseScene scene) {
		this(scene, 21, 0x0);
	}
	public final void setRenderer(LayoutNode node) {
		renderer = node;
	}
	@Override
	public final LayoutNode getNode() {
		return renderer;
	}
	@Override
	protected void onAction(BoundingBox values) {
		if (renderer != null) {
			// Bounds are cast to int, which drops the fraction: minX 10.7 becomes 10. Nothing
			// happens while no renderer is set.
			renderer.setBounds((int)values.minX, (int)values.minY, (int) values.getWidth(), (int) values.getHeight());
		}
	}
}
