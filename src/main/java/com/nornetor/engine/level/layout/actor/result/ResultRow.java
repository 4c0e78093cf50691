package com.nornetor.engine.level.layout.actor.result;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.gfx.SceneRenderer;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.scene.SceneNode;

/**
 * A background row of three pieces of one tile group (the game's 503/8 and 503/9): a left piece, a
 * centre piece and a right piece, laid over the underlay, the part of the node's bounds that
 * setUnderlay gives as fractions. The left and right pieces keep their aspect at the underlay's
 * height, one at each end. In fill mode 1 (the default) the centre piece is stretched over the
 * space between them; fill mode 0 draws no centre. A null piece is not drawn.
 */
public class ResultRow extends SceneNode {
	private final Bitmap2 texture;
	private final ImageFragment left, center, right;
	private final SpriteLayer leftSprite, centerSprite, rightSprite;
	private final BoundingBox underlay = new BoundingBox(0.0f, 0.0f, 1.0f, 1.0f);
	private int fillMode = 1;

	public ResultRow(SceneRenderer scene, int type, int subType, PairSet keys, ImageFragment left,
			ImageFragment center, ImageFragment right) {
		super(scene, type, subType);
		// The pieces are cells of the tile group registered under these keys and share its texture.
		texture = scene.getTileGroup(keys.firstOf(0), keys.secondOf(0)).getFirstBitmap();
		this.left = left;
		this.center = center;
		this.right = right;
		// Child 0 is the left piece, 1 the centre and 2 the right, each null when its piece is.
		leftSprite = left == null ? null : scene.getSpriteLayer();
		centerSprite = center == null ? null : scene.getSpriteLayer();
		rightSprite = right == null ? null : scene.getSpriteLayer();
		initChildrenWithFlag(3, false);
		setChild(0, leftSprite);
		setChild(1, centerSprite);
		setChild(2, rightSprite);
	}

	/**
	 * The covered part of the bounds as fractions of them: x 0.25..0.75 with y 0..1 is the middle
	 * half at full height.
	 */
	public void setUnderlay(float minX, float minY, float maxX, float maxY) {
		underlay.setRect(minX, minY, maxX, maxY);
	}

	public void setFillMode(int mode) {
		fillMode = mode;
	}

	@Override
	protected void onAction(BoundingBox bb) {
		super.onAction(bb);
		BoundingBox area = BoundingBox.obtain();
		area.setFromFractions(bb, underlay);
		float height = area.getHeight();
		float leftEnd = area.minX;
		float rightStart = area.maxX;
		if (left != null) {
			leftEnd += left.getWidth() * height / left.getHeight();
			place(leftSprite, left, area.minX, area.minY, leftEnd, area.maxY);
		}
		if (right != null) {
			rightStart -= right.getWidth() * height / right.getHeight();
			place(rightSprite, right, rightStart, area.minY, area.maxX, area.maxY);
		}
		if (center != null) {
			centerSprite.setVisible(fillMode != 0);
			if (fillMode != 0) {
				place(centerSprite, center, leftEnd, area.minY, rightStart, area.maxY);
			}
		}
		// Returns the boxes obtained here to their pools.
		BoundingBox2.releaseAll();
		BoundingBox.clearPool();
	}

	private void place(SpriteLayer sprite, ImageFragment piece, float minX, float minY, float maxX, float maxY) {
		BoundingBox2 dst = BoundingBox2.obtain();
		dst.set(minX, minY, maxX, maxY);
		sprite.setFragment(texture, piece, dst);
	}
}
