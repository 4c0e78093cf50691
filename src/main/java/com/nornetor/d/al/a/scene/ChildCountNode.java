/*
 * Selector view that forwards events to a target node when one is set: reason 1 calls refreshOwner
 * and reason 2 calls deactivateNow on the target's component, and action 3 state changes are
 * copied to the target.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.al.animation.Binding;

public class ChildCountNode extends SelectorView {

	private SceneNode target;

	public ChildCountNode(SocialScene scene, int width, int height, Binding v) {
		super(scene, width, height, v);
		addFlagsAt(2, 640);
		addFlagsAt(2, 0x100);
	}

	@Override
	public int countAccepts(SceneNode viewRef, int reason) {
		// The count comes from the superclass and is returned unchanged; the target calls are side
		// effects only.
		int count = super.countAccepts(viewRef, reason);
		if (target != null) {
			Node comp;
			if (reason == 1) {
				comp = target.peekComponent();
				// A target without a component is skipped.
				if (comp != null) {
					comp.refreshOwner();
				}
			}
			else if (reason == 2) {
				comp = target.peekComponent();
				if (comp != null) {
					comp.deactivateNow();
				}
			}
		}
		return count;
	}

	@Override
	protected void onStateChanged(int button, int action) {
		super.onStateChanged(button, action);
		if (target != null) {
			if (action == 3) {
				target.setState(action);
			}
		}
	}
}
