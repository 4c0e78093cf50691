/*
 * Selector view that sends screen request 34 with argument 535 for its component through BaseScene
 * as soon as it is built.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.BaseScene;

public class CounterNode extends SelectorView {

	public CounterNode(SocialScene scene, int width, int height, Binding b) {
		super(scene, width, height, b);
		BaseScene.sendScreenRequest(peekComponent(), 34, 535, 0);
	}
}
