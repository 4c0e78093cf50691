package com.nornetor.d.scene;

import com.nornetor.d.gfx.Drawable;
import com.nornetor.d.gfx.ValueNode;

public class GroupNode extends SceneNode implements Drawable {

	public GroupNode(BaseScene scene, int kind, int type) {
		super(scene, kind, type);
	}

	protected GroupNode(final GroupNode proto) {		
		super(proto);
	}
	
	public void setChild(SceneNode value) {
		setChild(0, value);
	}
	
	@Override
	public final SceneNode getCurrentFrame() {
		return getChild(0);
	}
	
	/**
	 * When a frame is present, it takes this node's place in the parent, gets this node's
	 * transform added to its own, and this node is closed. Returns true only when that swap
	 * happened. The parent must then be non-null.
	 */
	@Override
	public boolean replaceWithFrame() {
		SceneNode parent = getParent();
		SceneNode frame = getCurrentFrame();
		if (frame != null) {
			// the current frame takes this node's place in the parent
			boolean static2 = frame.anyFlagWord(2, 1);
			int pos = parent.indexOfChild(this);
			// Cleared through the indexed form, which the actors' display override (TargetActor)
			// does not take, as that one works on the frame it is given.
			setChild(0, null);
			parent.setChild(pos, frame);
			frame.getValidTransform().applyDelta(0, getTransform());
			if (!static2) frame.removeFlagsAt(2, 1);
			close();
			return true;
		}
		return false;
	}
	@Override
	public void setVisible(boolean flag) {
		super.setVisible(flag);
		SceneNode current = getCurrentFrame();
		// Only a value-node frame follows this node's visibility.
		if (current instanceof ValueNode) {
			current.setVisible(flag);
		}
	}
}
