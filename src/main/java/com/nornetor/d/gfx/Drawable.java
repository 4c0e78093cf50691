package com.nornetor.d.gfx;

import com.nornetor.d.scene.SceneNode;

/**
 * Supplies the frame to draw and its visibility.
 */
public interface Drawable {

	public SceneNode getCurrentFrame();

	public boolean isVisible2();

}
