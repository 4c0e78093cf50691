package com.nornetor.d.gfx;

import com.nornetor.d.scene.SceneNode;

/**
 * Supplies the frame to draw and can put that frame in this node's place.
 */
public interface Drawable {

	public SceneNode getCurrentFrame();

	public boolean replaceWithFrame();

}
