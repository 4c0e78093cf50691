package com.nornetor.d.l.d.actor;

import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.n.texture.ImageLayer;

/**
 * Block (type 20018) drawn as its shaped sprite with a left and a right end piece and a front
 * decoration. Children: 0 the block sprite, 1 the left end, 2 the right end, 3 the front
 * decoration, drawn in that order.
 */
public class DecoratedBlock extends TargetActor {

	public DecoratedBlock(SpriteLayerBase model, int configID, int typeOf, SpriteState frame,
			ImageLayer sprite, ImageLayer left, ImageLayer right, ImageLayer front) {
		super(model, configID, typeOf, frame, sprite);
		// The end pieces sit on the left and right edges of the block shape, at its vertical
		// centre; the front decoration stays on the block origin.
		BoundingBox2 bounds = frame.getHandle().getBounds();
		left.getValidTransform().setPosition(bounds.minX, bounds.getCenterY(), 0);
		right.getValidTransform().setPosition(bounds.maxX, bounds.getCenterY(), 0);
		setChild(1, left);
		setChild(2, right);
		setChild(3, front);
	}

	protected DecoratedBlock(DecoratedBlock source) {
		super(source);
	}

	@Override
	public Object copy() {
		return new DecoratedBlock(this);
	}

	@Override
	protected int getLabels() {
		// One child slot for the block sprite and three for its decorations.
		return 4;
	}
}
