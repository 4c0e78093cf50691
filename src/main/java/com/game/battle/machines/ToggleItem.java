package com.game.battle.machines;

import com.nornetor.actor.DecorStyle;
import com.nornetor.d.l.d.actor.LayeredSprite;

public class ToggleItem extends LayeredSprite {

	/**
	 * locked adds a damage part, tier sets the joint count and flagged shows the secondary part in
	 * DamageMachine.
	 */
	public boolean locked;
	public int tier;
	public boolean flagged = false;

	public ToggleItem(int id, int slot, DecorStyle m, boolean locked, int tier_) {
		super(id, slot, m);
		this.locked = locked;
		tier = tier_;
	}
}
