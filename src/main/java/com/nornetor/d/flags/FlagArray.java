package com.nornetor.d.flags;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.d.listeners.Copyable;

/**
 * Flags held in several words; the FlagSet methods act only on word 0.
 */
public class FlagArray implements FlagSet, FlagMasks, Copyable {
	
	private int[]	flagWords;
	
	/**
	 * Creates flags with the default number of words.
	 */
	public FlagArray () {
		// Calls the overridable defaultWordCount during construction, so a subclass override runs
		// before that subclass's fields are initialised.
		ensureWords(defaultWordCount( ));
	}
	
	protected int defaultWordCount () {
		return 1;
	}

	public Object copy () {
		return new FlagArray(this);
	}
	
	public FlagArray(FlagArray f) {
		flagWords = ArrayUtils.copyExact(f.flagWords, flagWords);
	}
	

	// region access methods

	// region transformer methods

	public final void addFlagsAt (int i, int flags) {
		// An index past the current word count throws ArrayIndexOutOfBoundsException; call
		// ensureWords first.
		flagWords[i] |= flags;
	}
	
	public final void addFlags (int flags) {
		flagWords[0] |= flags;
	}
	
	public final void removeFlagsAt (int i, int flags) {
		flagWords[i] &= ~flags;
	}
	
	public final void removeFlags (int flags) {
		flagWords[0] &= ~flags;
	}
	
	public final int getFlagWord (int i) {
		return flagWords[i];
	}

	// endregion
	
	// region FlagSet implementation ===================================
	
	public final int getFlags () {
		// Reads only word 0; flags in higher words are not visible through FlagSet.
		return flagWords[0];
	}
	
	// endregion
	
	// region transformer methods/convenience
	
	/**
	 * Convenience method. Returns true if all of flags matches the flags at the
	 * given index in the array.
	 */
	public final boolean hasFlagWord (int i, int flags) {
		return ((flagWords[i] & flags) == flags);
	}
	
	/**
	 * Convenience method. Returns true if all of flags matches flags at index 0
	 * in the array.
	 */
	public final boolean hasFlag (int flags) {
		return ((flagWords[0] & flags) == flags);
	}
	
	/**
	 * Convenience method. Returns true if any of the flags match the flags at 
	 * the given index in the array.
	 */
	public final boolean anyFlagWord (int i, int flags) {
		return ((flagWords[i] & flags) != 0);
	}
	
	/**
	 * Convenience method. Returns true if any of the flags match the flags at
	 * index 0 in the array.
	 */
	public final boolean hasAnyFlag (int flags) {
		// Same test as anyFlagWord(0, flags); the operand order makes no difference.
		return ((flags & flagWords[0]) != 0);
	}
	
	// endregion

	public final boolean testFlags (int mask, int match) {
		return testFlagsAt(0, mask, match);
	}
		
	/**
	 * Unknown match codes return false. With mask 0, code 0 is always true and code 1 is always
	 * false.
	 */
	public final boolean testFlagsAt (int i, int mask, int match) {
		// match: 0 all, 1 any, 2 none, 3 equal, 4 always
		switch (match) {
			case 0:		return ((flagWords[i] & mask) == mask);
			case 1:		return ((flagWords[i] & mask) != 0);
			case 2:		return ((flagWords[i] & mask) == 0);
			case 3:		return (flagWords[i] == mask);
			case 4:		return true;
		default:
			break;
		}
		return false;
	}
	
	// endregion

	// region internal methods
	
	public void ensureWords (int count) {
		// Resizes in both directions and keeps the lowest words. Going from 3 words to 2 keeps
		// words 0 and 1; going from 1 to 3 adds two zero words.
		if (flagWords == null || flagWords.length != count) {
			final int[] old = flagWords;
			flagWords = new int[count];
			if (old != null) {
				System.arraycopy(old, 0, flagWords, 0, (count >= old.length ? old.length : count));
			}
		}
	}
	
	/**
	 * Sets flag bits when value is true and clears them otherwise; other bits are left unchanged.
	 */
	public final void setFlagAt (int i, int flag, boolean value) {
		if (value) {
			addFlagsAt(i, flag);
		} else {
			removeFlagsAt(i, flag);
		}
	}

	public final void setFlag (int flag, boolean value) {
		setFlagAt(0, flag, value);
	}
	
	// endregion
	
}
