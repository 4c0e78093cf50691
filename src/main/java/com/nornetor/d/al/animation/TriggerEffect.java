/*
 * An abstract group node whose pointer update hook does nothing by default, leaving subclasses to
 * override it.
 */
package com.nornetor.d.al.animation;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.scene.GroupNode;
import com.nornetor.input.event.Pointer;

public abstract class TriggerEffect extends GroupNode {

	public TriggerEffect(ListScene model, int flags, int childCount) {
		super(model, flags, childCount);
	}
	public void onUpdate(Pointer p, long time, BoundingBox b) {}

}
