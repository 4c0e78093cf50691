package com.nornetor.d.al.a.scene;

import com.nornetor.d.al.animation.BaseFrameNode;
import com.nornetor.d.al.animation.ListScene;

/**
 * The list element of kind 506 that SocialScene builds: a BaseFrameNode laid out along one
 * direction, with the gap between its entries.
 */
public class ListWidget extends BaseFrameNode {

	public ListWidget(ListScene scene, int textureType, int size, int level, float scale) {
		super(scene, textureType, size, level, scale);
	}
}
