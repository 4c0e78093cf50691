/*
 * Speed-limited body built from the caller's id, slot, flags, column and row, plus one fixed value
 * passed to the base.
 */
package com.game.battle.machines;

import com.nornetor.d.l.d.actor.SpeedLimitedBody;

public class FixedSprite extends SpeedLimitedBody {

	public FixedSprite(int id, int slot, int flags, int col, int row) {
		super(id, slot, 589505315, flags, col, row);
	}
}
