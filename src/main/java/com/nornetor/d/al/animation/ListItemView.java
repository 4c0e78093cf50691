/*
 * List item scene node: the constructor adds fixed flags, then clears a mode flag and sets a layer
 * on its default layout component. setNode only forwards the node to the recycle callback, if one
 * is set. Combined bounds copy the source box and take minZ from src.pointAtZ(0.75f).
 */
package com.nornetor.d.al.animation;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.pool.PoolCallback;
import com.nornetor.d.pool.Poolable;
import com.nornetor.d.scene.SceneNode;

public class ListItemView extends SceneNode {

	private PoolCallback listener;
	
	
	public ListItemView(final ListScene scene, final int gesture, final int type) {
		super(scene, gesture, type);
		addFlagsAt(2, 260);
		final Node node = getDefaultComponent();
		node.setModeFlag(-2147483647, false);
		node.setLayer(15359);
	}
	
	@Override
	public void setNode(final Poolable node) {
		if (listener != null) {
			listener.onRecycle(node);
		}
	}
	
	@Override
	protected BoundingBox combineBounds(final BoundingBox src, final BoundingBox dst) {
		dst.set(src);
		dst.minZ = src.pointAtZ(0.75f);
		return dst;
	}
}
