/*
 * Scene node with two image children: a joint image in slot 0 and a part in slot 1 that is
 * animated by elapsed time.
 */
package com.game.battle.machines;

import com.nornetor.d.n.texture.ImageLayer;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;

public class Joint extends SceneNode {

	public Joint(BaseScene bs, int tbx, int tby, ImageLayer joint, ImageLayer part) {
		super(bs, tbx, tby);
		initChildrenWithFlag(2, false);
		addFlagsAt(2, 0x80);
		setChild(0, joint);
		setChild(1, part);
	}

	public Joint(Joint j) {
		super(j);
	}

	@Override
	public Object copy() {
		return new Joint(this);
	}

	@Override
	protected void onKindSet(int flg) {
		super.onKindSet(flg);
		// cycles through the part's frames as time passes
		ImageLayer part = (ImageLayer) getChild(1);
		if (part != null)
			part.setIndex(getElapsed() / 250 % part.getCount());
	}

	/**
	 * Returns the slot 0 image, which WalkingMachine uses as its hand layer.
	 */
	public final ImageLayer getPart() {
		return (ImageLayer) getChild(0);
	}
}
