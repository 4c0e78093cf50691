package com.nornetor.d.l.d.actor;

import com.nornetor.d.game.CountingHolder;

/**
 * Counts, besides the deaths of its body type, how often the type was launched and how many of
 * those launches completed their activity.
 */
public class CountingBody extends CountingHolder {
	private int launches;
	private int ticks;

	public CountingBody(SpeedLimitedBody body) {
		super(body);
	}

	/**
	 * Called when a body of this type is launched.
	 */
	public void claim() {
		launches++;
	}

	/**
	 * Called when a launched body releases its slot, its activity done.
	 */
	public void release() {
		ticks++;
	}

	/**
	 * The number of launches.
	 */
	public final int getDepth() {
		return launches;
	}

	/**
	 * The number of launches that completed their activity.
	 */
	public final int getTicks() {
		return ticks;
	}
}
