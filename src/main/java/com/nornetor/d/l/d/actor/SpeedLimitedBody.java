package com.nornetor.d.l.d.actor;

import com.nornetor.actor.ScaledEntity;

/**
 * Definition of a body that can be launched: the angle its aim is turned by, the physics body
 * type it is built with and the options it plays and acquires.
 */
public class SpeedLimitedBody extends ScaledEntity {
	/**
	 * Limit angle; 1E06F marks a body with no limit angle.
	 */
	public float limit = 1E06F;
	/**
	 * Physics body type; -1 keeps the type of the shape.
	 */
	public int type = -1;

	public SpeedLimitedBody(int col, int row, int kind, int frame, int facing, int frames) {
		super(col, row, kind, frame, facing, frames);
	}

	/**
	 * True when a limit angle is set.
	 */
	public final boolean hasLimit() {
		return limit != 1E06F;
	}

	/**
	 * The launch options the body was defined with (its stats); null when it has none.
	 */
	public final LaunchOptions getSecondary() {
		return (LaunchOptions) getStats();
	}

	/**
	 * Only bodies with launch options are launched, so only their launches are counted.
	 */
	public final boolean isCountable() {
		return getStats() != null;
	}
}
