/*
 * ReelLayoutNode variant for product price buttons. createChild chooses which frame pieces to
 * build from the product's state and its price name, onAction lines extra pieces 3 and 4 up with
 * pieces 0 and 2 after the base stretch, and scaleWidth widens the stretch when those extras
 * exist.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.listeners.Holder;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.Price;
import com.nornetor.d.al.animation.IndexedBinding;
import com.nornetor.arrays.IntArray;

public class ScaledReelNode extends ReelLayoutNode {

	public ScaledReelNode(SocialScene scene, int width, int height) {
		super(scene, width, height);
	}

	@Override
	protected SceneNode createChild(TileGroup sprite, Holder v) {
		IndexedBinding o = (IndexedBinding) v;
		Product h = o.getNode();
		Price p = h.getPriceAt(o.getIndex()); 
		SocialScene scene = (SocialScene) getStage();
		int len = sprite.getOffset(0);
		// hold lists the frame indices handed to buildFrameTree; it is seeded before any extras
		// are appended.
		IntArray hold = new IntArray(len, 0);
		hold.addSequence(0, 3, 0, 1);
		final int s = h.getStateCode();
		// Extras are added only for state code 0: "NATIVE" adds none, "REWARDED_VIDEO" adds 4, any
		// other name adds 3, and a levelset_key_open product also adds 5.
		if (s == 0) {
			String name = p.getName();
			if (!name.equals("NATIVE")) {
				if (name.equals("REWARDED_VIDEO")) {
					hold.add(4);
				}
				else {
					hold.add(3);
				}
				if (h.getProductId().startsWith("levelset_key_open")) {
					hold.add(5);
				}
			}
			// When the sprite offers fewer than 3 entries, the list is cut to that length.
			if ((3 > len)) {
				hold.setSize(len);
			}
		}
		return scene.buildFrameTree(sprite, 1, hold);
	}

	@Override
	protected void onAction(BoundingBox parent) {
		super.onAction(parent);
		SceneNode caps = getChild(0);
		int length = caps.getChildCount();
		// Pieces 3 and 4 copy their x component from pieces 0 and 2. This must run after
		// super.onAction has placed those.
		if (length > 3) {
			SceneNode same = caps.getChild(0);
			SceneNode flag = caps.getChild(3);
			flag.getValidTransform().setComponent(0, same.getTransform().getComponent(0));
			if (length > 4) {
				SceneNode more = caps.getChild(2);
				SceneNode stars = caps.getChild(4);
				stars.getValidTransform().setComponent(0, more.getTransform().getComponent(0));
			}
			caps.markDirty();
			caps.refreshBounds();
		}
	}

	@Override
	protected float scaleWidth(float w1) {
		SceneNode caps = getChild(0);
		int length = caps.getChildCount();
		if (length > 3) {
			TextNode tally = (TextNode) getChild(1);
			// Adds two widths of '0', e.g. text 100 with a '0' width of 8 gives 116.
			return w1 + tally.getFont().measureChar('0') * 2;
		}
		return super.scaleWidth(w1);
	}
}
