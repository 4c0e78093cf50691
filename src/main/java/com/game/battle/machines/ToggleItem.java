/*
 * Resource list of one decor style with the locked, tier and flagged values that DamageMachine
 * reads for its overlay, joints and secondary node.
 */
package com.game.battle.machines;

import com.nornetor.actor.DecorStyle;
import com.nornetor.actor.ResourceList;

public class ToggleItem extends ResourceList {

	public boolean locked;
	public int tier;
	public boolean flagged = false;

	public ToggleItem(int id, int slot, DecorStyle m, boolean locked, int tier_) {
		super(id, slot, new DecorStyle[] { m });
		this.locked = locked;
		tier = tier_;
	}
}
