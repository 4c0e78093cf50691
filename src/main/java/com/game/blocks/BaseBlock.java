/*
 * Abstract block that applies BlockHelper.markHeavy when built from a unit code and takes its body
 * from BlockHelper.createBody; the copy constructor skips markHeavy.
 */
package com.game.blocks;

import com.nornetor.actor.Camera;
import com.nornetor.d.l.d.actor.LaunchWeaponBase;

public abstract class BaseBlock extends LaunchWeaponBase {
	public BaseBlock(int unit) {
		super(unit);
		BlockHelper.markHeavy(this);
	}
	public BaseBlock(BaseBlock other) {
		super(other);
	}
	
	@Override
	public Camera createBody() {
		return BlockHelper.createBody(this);
	}
}
