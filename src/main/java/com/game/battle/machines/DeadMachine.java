/*
 * A block whose highlight check adds one extra passing case to the base rule, and whose per-index
 * value and step limit are fixed: index 0 gives 0 and 1, and any other index gives 40000 and 401.
 */
package com.game.battle.machines;

import com.nornetor.d.game.LevelObject;
import com.nornetor.d.properties.PropertySet;
import com.game.blocks.BaseBlock;

public class DeadMachine extends BaseBlock {
	public DeadMachine(DeadMachine original) {
		super(original);
	}

	@Override
	public Object copy() {
		return new DeadMachine(this);
	}

	public DeadMachine(int kind) {
		super(kind);
	}

	@Override
	public boolean acceptsHighlight(LevelObject guest, PropertySet props,
			boolean infinite) {
		// The extra case is tried only when this returns false, and an absent dead-machine count
		// reads as 0, which also lets it pass.
		boolean result = super.acceptsHighlight(guest, props, infinite);

		// a machine may also pass while no machine has been counted dead yet
		if (!result && guest.getX() == 20045 && guest.hasFlagWord(1, 33554432)
				&& props.getIntOr(DeadCounter.lookupPrefixed("NUM_DEAD", "MACHINE"), 0) == 0) {
			result = true;
		}

		return result;
	}

	@Override
	public int getBaseValue(int index) {
		return index == 0 ? 0 : 40 * 1000;
	}

	
	@Override
	public int getStepLimit(int index) {
		return index == 0 ? 1 : 401;
	}
	
	

}
