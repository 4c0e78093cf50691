package com.nornetor.d.al.a.scene;

import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.scene.SceneNode;

/**
 * A line of text over an image (kind 594). The frame from createText goes into slot 0, where the
 * holder finds its text node.
 */
public class TextLineNode extends SlotHolderNode {

	public TextLineNode(ListScene scene, int kind, int subType) {
		super(scene, kind, subType);
	}

	/**
	 * Builds the frame: the tile image in slot 0 and an empty text node over it in slot 1.
	 */
	public SceneNode createText(Bitmap2 bitmap, ImageFragment tile) {
		ListScene scene = (ListScene) getStage();
		SceneNode frame = scene.createDefault(2);
		frame.setChild(0, scene.createSprite(bitmap, tile, scene.getAverageScale()));
		frame.setChild(1, scene.createTextNode());
		return frame;
	}
}
