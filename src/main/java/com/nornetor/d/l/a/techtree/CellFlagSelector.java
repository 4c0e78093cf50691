/*
 * Drop target that accepts a cell only when the level container holds an object there with flag
 * 16; the superclass adds the sprite if the cell is also empty.
 */
package com.nornetor.d.l.a.techtree;

import com.nornetor.d.game.LevelObject;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.d.ab.control.ItemState;

public class CellFlagSelector extends AbstractDropTarget {

	public CellFlagSelector(SocialScene aScene, int pos, int aY, ItemState aT) {
		super(aScene, pos, aY, aT);
	}

	@Override
	protected boolean isAcceptable(int x, int y) {

		LevelObject val = (LevelObject) getApp().getLevelGame().getContainer()
				.find(x, y);

		return val != null && val.hasFlag(16);
	}

}
