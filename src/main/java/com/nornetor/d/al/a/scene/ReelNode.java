/*
 * Visitor node that turns a TileGroup and a Binding into a frame child and a text child and fits
 * the text into a region of the frame. apply builds the text, and the frame only when a sprite is
 * given, taking a fractional slot box from a TransformedTileGroup. attachChildren stores the frame
 * as child 0 and the text as child 1 and derives snapshot from the frame bounds. onAction later
 * hides, resizes, scales and positions the text against snapshot.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.listeners.Holder;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.n.texture.TransformedTileGroup;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.Visitor;

public class ReelNode extends SceneNode implements Visitor {

	/**
	 * Text region derived from the frame bounds; null until attachChildren gets both a frame and a
	 * slot box, and it is not cleared by a later call without one.
	 */
	private BoundingBox snapshot;
	
	public ReelNode(ListScene renderer, int width, int height) {
		super(renderer, width, height);
		addFlagsAt(2, 0x80);
		initChildrenWithFlag(2, false);
	}

	@Override
	public void apply(TileGroup sprite, Holder item) {
		// The text is built even when sprite is null, and the item must be a Binding.
		TextNode progress = ((SocialScene) getStage()).buildProgressBar(sprite, (Binding) item);
		BoundingBox transform = null;
		SceneNode coll = null;
		if (sprite != null) {
			if (sprite instanceof TransformedTileGroup) {
				TransformedTileGroup instanced = (TransformedTileGroup) sprite;
				transform = instanced.getTransform();
			}
			coll = createChild(sprite, item);
		}
		attachChildren(coll, progress, transform);
	}
	
	protected SceneNode createChild(TileGroup sprite, Holder item) {
		return ((SocialScene) getStage()).buildFrames(sprite, 1, sprite.getOffset(0));
	}
	
	public void attachChildren(SceneNode collection, TextNode tally, BoundingBox slots) {
		if (collection != null) {
			// Bounds are refreshed first because the snapshot is derived from them.
			collection.refreshBounds();
			setChild(0, collection);
			if (slots != null) {
				snapshot = new BoundingBox();
				snapshot.setFromFractions(collection.getBounds(), slots.minX, slots.minY, slots.minZ, slots.maxX, slots.maxY, slots.maxZ);
			}
		}
		if (tally != null) {
			if (slots != null) {
				// Flag 0x20 is set on the text only when a slot box exists.
				tally.addFlagsAt(2, 0x20);
			}
			setChild(1, tally);
		}
	}

	@Override
	protected void onAction(BoundingBox parent) {
		TextNode tally = (TextNode) getChild(1);
		if (tally != null) {
			BoundingBox area = snapshot;
			if (area != null) {
				float width = area.getWidth();
				// Text is hidden when the region is shorter than the font's lineSpan(2); otherwise
				// it takes the region as its bounds.
				if (snapshot.getHeight() < tally.getFont().lineSpan(2)) {
					tally.setVisible(false);
					tally.refreshBounds();
				}
				else {
					tally.setBounds(snapshot);
				}
				BoundingBox bounds = tally.getBounds();
				if (bounds != null) {
					Transform w = tally.getValidTransform();
					float mw = bounds.getWidth();
					if (width > 0) {
						if (mw > width) {
							// Too-wide text shrinks uniformly, e.g. width 100 against text 150
							// gives scale 0.667; narrower text or a zero width leaves the scale
							// alone.
							w.setUniformScale2D(width / mw);
						}
					}
					// The position is set even when the text was hidden.
					w.setPosition(snapshot.getX(), snapshot.getY(), snapshot.getZ());
				}
			}
		}
	}
}
