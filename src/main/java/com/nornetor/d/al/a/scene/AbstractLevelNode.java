/*
 * Abstract scene node built on a SocialScene that also implements Visitor; it only passes its
 * scene and size up.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.Visitor;

public abstract class AbstractLevelNode extends SceneNode implements Visitor {

	public AbstractLevelNode(SocialScene scene, int width, int height) {
		super(scene, width, height);
	}

}
