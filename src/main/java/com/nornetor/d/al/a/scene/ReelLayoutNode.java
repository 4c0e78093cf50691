/*
 * ReelNode variant whose onAction stretches a three-piece frame around its text. Child 1 is the
 * text and child 0 holds the pieces: the middle one is scaled horizontally to the wanted width and
 * the outer ones are offset from its ends. The scaleWidth hook returns the text width unchanged
 * here, so subclasses can widen the frame. combineBounds reports no bounds.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.listeners.Holder;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.d.n.texture.TextNode;

public class ReelLayoutNode extends ReelNode {

	public ReelLayoutNode(ListScene renderer, int width, int height) {
		super(renderer, width, height);
	}

	/**
	 * Builds the frame pieces the same way as ReelNode.createChild.
	 */
	protected SceneNode createChild(TileGroup sprite, Holder v) {
		return ((SocialScene) getStage()).buildFrames(sprite, 1, sprite.getOffset(0));
	}

	@Override
	public void attachChildren(SceneNode collection, TextNode tally, BoundingBox slots) {
		super.attachChildren(collection, tally, slots);
	}
	
	@Override
	protected void onAction(BoundingBox parent) {
		TextNode tally = (TextNode) getChild(1);
		tally.refreshBounds();
		SceneNode caps = getChild(0);
		SceneNode same = caps.getChild(0);
		SceneNode more = caps.getChild(1);
		SceneNode label = caps.getChild(2);
		// The middle piece's width is read before caps.refreshBounds, and the scale is desired
		// over current, e.g. text 120 over middle 40 gives 3.
		float desired = scaleWidth(tally.getBounds().getWidth());
		float current = more.getBounds().getWidth();
		caps.refreshBounds();
		// The left piece gets -desired/2 minus its max X and the right piece desired/2 minus its
		// min X, e.g. desired 120 and max X 10 give -70.
		same.getValidTransform().rotate(-desired / 2 - same.getBounds().getMaxX());
		more.getValidTransform().scaleComponent(0, desired / current);
		label.getValidTransform().rotate(desired / 2 - label.getBounds().getMinX());
		caps.markDirty();
		caps.refreshBounds();
	}
	
	protected float scaleWidth(float w1) {
		return w1;
	}

	@Override
	protected BoundingBox combineBounds(BoundingBox b1, BoundingBox b2) {
		return null;
	}
}
