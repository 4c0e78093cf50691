package com.nornetor.d.scene;

import com.nornetor.d.traverse.BaseChildCursor;

/**
 * Cursor over a SceneNode tree. setValue keeps a typed copy of the current node; parent and select
 * move the cursor by passing the parent or the chosen child to setValue.
 */
public class NodeRenderer extends BaseChildCursor {
	private SceneNode node;

	public NodeRenderer() {
		super();
	}

	@Override
	public final void setValue(Object nValue) {
		super.setValue(nValue);
		node = (SceneNode) nValue;
	}

	@Override
	public final void parent() {
		// Moves to node.parent, whatever that field holds.
		setValue(node.parent);
	}
	@Override
	public final int childCount() {
		return node.getChildCount();
	}
	@Override
	public final void select(int iChild) {
		setValue(node.getChildAt(iChild));
	}
}
