/*
 * Selector view that passes event lists on to its current frame, but only when that frame is a
 * ResultNode; otherwise dispatch does nothing.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.arrays.ObjectArray;

public class EventNode extends SelectorView {


	public EventNode(SocialScene scene, int width, int height, Binding attr) {
		super(scene, width, height, attr);
	}

	public final void dispatch(ObjectArray e) {
		SceneNode c = getCurrentFrame();
		if (c instanceof ResultNode) {
			((ResultNode) c).onEvent(e);
		}
	}
}
