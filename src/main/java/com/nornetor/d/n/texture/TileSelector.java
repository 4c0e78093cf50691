/*
 * Animation node that paints one frame of its first track, a Sprite, chosen by a selected index
 * that timeline sampling sets through channel 10. Starting a new timeline clears the selection to
 * -1, each change marks the node dirty, and the bounds it reports come from the selected frame's
 * rectangle.
 */
package com.nornetor.d.n.texture;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.Rect2D;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.Painter;
import com.nornetor.d.n.animation.AnimNodeBase;
import com.nornetor.d.n.animation.KeyTable;

public class TileSelector extends AnimNodeBase implements Painter {
	/**
	 * Scratch rectangle shared by every TileSelector and refilled on each bounds computation.
	 */
	private static Rect2D tmpRect = new Rect2D();
	private int selectedIndex = -1;
	private ResourceBank host;

	protected TileSelector (ImageLoader loader, int outputCount,
			int maxKeyLength, int animFields) {
		super(loader, outputCount, maxKeyLength, animFields);
		// ResourceBank handed to the sprite on every paint.
		host = loader.getRenderState();
		addFlagsAt(2, 256);
	}

	@Override
	public void setTimeline (KeyTable keys, int index) {
		// Cleared before the base class starts the new timeline, so a selection from the old one
		// is not kept.
		setSelectedIndex(-1);
		super.setTimeline(keys, index);
	}

	protected void setSelectedIndex (int index) {
		selectedIndex = index;
		markDirty();
	}

	@Override
	public boolean sample (int index, float[] dest) {
		boolean result = super.sample(index, dest);

		// channel 10 carries the selected tile index
		if (!result) {
			if (index == 10) {
				int newIndex = (int) dest[0];
				// The sampled value is truncated to int. The node is marked dirty only when the
				// value differs, but channel 10 counts as handled either way.
				if (newIndex != selectedIndex) {
					setSelectedIndex(newIndex);
				}
				result = true;
			}
		}

		return result;
	}

	@Override
	public void paint (Gfx gfx, Transform xform, int stateCode) {
		Sprite sprite = (Sprite) getFirstTrack();
		if (sprite != null) {
			// Draws the selected frame at components 0 and 1 of xform.
			sprite.draw(gfx, host, selectedIndex, xform.getComponent(0),
					xform.getComponent(1));
		}
	}

	@Override
	protected BoundingBox combineBounds (BoundingBox input, BoundingBox output) {
		Sprite sprite = (Sprite) getFirstTrack();
		// No sprite gives no bounds: null is returned and output is left unchanged.
		if (sprite == null) {
			return null;
		}
		sprite.addFrameRect(selectedIndex, tmpRect);
		// Converts x, y, width, height into min and max corners. Unless hasFlagWord(4, 4) holds,
		// the box is negated before it is returned.
		output.setRect(tmpRect.x, tmpRect.y, tmpRect.x + tmpRect.width, tmpRect.y + tmpRect.height);
		if (!hasFlagWord(4, 4)) {
			output.negate();
		}
		return output;
	}
}
