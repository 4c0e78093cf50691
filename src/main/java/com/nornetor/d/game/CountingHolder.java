/*
 * Wraps a level object as a flag holder whose grid position is read through from that object on
 * every call, and keeps a count that only increment raises.
 */
package com.nornetor.d.game;

import com.nornetor.d.flags.FlagHolder;
import com.nornetor.d.grid.Locatable;

public class CountingHolder extends FlagHolder implements Locatable {
	private final LevelObject source;
	private int count;

	public CountingHolder(LevelObject labeler) {
		this.source = labeler;
	}

	public final LevelObject getSource() {
		return source;
	}

	@Override
	public final int getX() {
		return source.getX();
	}

	@Override
	public final int getY() {
		return source.getY();
	}

	public void increment() {
		count++;
	}

	public final int getCount() {
		return count;
	}
}
