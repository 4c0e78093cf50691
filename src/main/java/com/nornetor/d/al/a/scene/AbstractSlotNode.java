/*
 * Abstract scene node that accepts any BaseScene and a size and also implements Visitor; it only
 * forwards its constructor arguments.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.Visitor;

public abstract class AbstractSlotNode extends SceneNode implements Visitor {

	public AbstractSlotNode(BaseScene scene, int width, int height) {
		super(scene, width, height);
	}

}
