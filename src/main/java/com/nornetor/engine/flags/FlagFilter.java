package com.nornetor.engine.flags;

import com.nornetor.d.flags.FlagArray;
import com.nornetor.d.listeners.Filter;

/**
 * Accepts objects whose flags match the configured word, mask and match code, as
 * FlagArray.testFlagsAt reads them (match: 0 all, 1 any, 2 none, 3 equal, 4 always). Objects that
 * are not a FlagArray throw ClassCastException.
 */
public class FlagFilter extends Filter {

	private int word;
	private int mask;
	private int match;

	/**
	 * Before setMasks, word, mask and match are all 0, so accept passes ("all" with an empty mask).
	 */
	public void setMasks(int word, int mask, int match) {
		this.word = word;
		this.mask = mask;
		this.match = match;
	}

	@Override
	public boolean accept(Object source) {
		return ((FlagArray) source).testFlagsAt(word, mask, match);
	}
}
