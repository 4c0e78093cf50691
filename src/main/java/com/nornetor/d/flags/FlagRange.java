/*
 * Holds two fixed ints and tests a kind value against them.
 */
package com.nornetor.d.flags;

public class FlagRange {
	
	private final int	min, max;
	
	public FlagRange (int		min, int		max) {
		this.min = min;
		this.max = max;
	}
	
	public boolean	matches (int kind) {
		// kind is the value, max the flags and min the match code passed to FlagUtils.matchFlags.
		return FlagUtils.matchFlags(kind, max, min);
	}
}
