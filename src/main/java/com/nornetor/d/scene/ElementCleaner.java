/*
 * Subscriber that calls getStars on each SceneNode it receives and always returns 0.
 */
package com.nornetor.d.scene;

import com.nornetor.d.listeners.Subscriber;

class ElementCleaner extends Subscriber {
	public ElementCleaner() {}
	@Override
	public int accept(Object o1) {
		if (o1 instanceof SceneNode) {
			((SceneNode)o1).getStars();
		}
		return 0x0;
	}
}
