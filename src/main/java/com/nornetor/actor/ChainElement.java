/*
 * Turns a list of chain links into a ChainNode with one image child per link. Each image is drawn
 * from the link's sprite style, rotated by the link's offset. ChainNode lays these children out
 * later.
 */
package com.nornetor.actor;

import com.nornetor.d.n.texture.ImageLayer;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.scene.SceneNode;

/**
 * This class builds a chain of linked sprites
 */
public class ChainElement extends MeterElement
{
	private ChainLink[] links;

	public final ChainLink getLink(int which) {
		return links[which];
	}

	@Override
	public SceneNode createNode(GameEntityFactory factory) {
		ChainNode parent = (ChainNode)factory.newObjectOfType(2004);
		int n = links.length;
		parent.setChain(this);
		// Children are added in link order because ChainNode.layoutChain pairs child i with
		// getLink(i).
		for (int i = 0; i < n; i++) {
			ChainLink link = links[i];
			DecorStyle sprite = link.sprite;
			AnimatedSprite style = sprite.getStyle();
			ImageLayer child = factory.createImage(sprite, 
				style.withRotation(link.offset));
			// A zero angle leaves scale component 2 of the image's transform as the factory built
			// it.
			if (link.angle != 0)
				child.getValidTransform().setScaleComponent(2, link.angle);
			child.refreshBounds();
			parent.addChild(child);
		}
		return parent;
	}

	@Override
	public void attachNodes(GameEntityFactory factory, SceneNode node, 
			BoundingBox bounds, float masterScale) {
		// No nodes are needed beneath the ChainNode
		node.setBounds(bounds);
	}

	protected ChainElement() {
		super(null, 0, 0, 0);
	}
}
