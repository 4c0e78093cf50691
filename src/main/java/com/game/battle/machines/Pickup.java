/*
 * Resource list of one decor style plus kind, count and speed, which Antenna reads to build its
 * joints.
 */
package com.game.battle.machines;

import com.nornetor.actor.DecorStyle;
import com.nornetor.actor.ResourceList;

public class Pickup extends ResourceList {

	public final int kind;
	public int count;
	public float speed;

	public Pickup(int id, int slot, DecorStyle m, int kind_, int count_, float speed_) {
		super(id, slot, new DecorStyle[] { m });
		kind = kind_;
		count = count_;
		speed = speed_;
	}

	public Pickup(int id, int slot, int type, float t, GameRuleset r) {
		// Finds the decor by the cached name for id and slot, and fixes kind at 1.
		this(id, slot, r.getBlockView().findSprite(r.getNodeCache().getName(id, slot)), 1, type, t);
	}
}
