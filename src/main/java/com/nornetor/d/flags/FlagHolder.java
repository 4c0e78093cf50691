package com.nornetor.d.flags;

/**
 * Holds a single flags field, and includes
 * a set of methods to interrogate and test flags.
 */
public abstract class FlagHolder implements FlagSet {
	
	/**
	 * A single 32-bit word; no more than 32 distinct flags fit.
	 */
	private int flags;
	
	public FlagHolder () {}
	
	public FlagHolder (FlagHolder f) {
		flags = f.flags;
	}
	
	// region access methods

	public final void addFlags (int mask) {
		flags |= mask;
	}
	
	public final void removeFlags (int mask) {
		flags &= ~mask;
	}
	
	public final int getFlags () {
		return flags;
	}

	/**
	 * With mask 0 this is always true, while hasAnyFlag(0) is always false.
	 */
	public final boolean hasAllFlags (int mask) {
		return ((flags & mask) == mask);
	}
	
	public final boolean hasAnyFlag (int mask) {
		return ((flags & mask) != 0);
	}

	// endregion
	
	// region FlagSet implementation ===================================

	public final boolean testFlags (int mask, int match)
	{
		// match: 0 all, 1 any, 2 none, 3 equal, 4 always
		switch (match) {
			case 0:		return hasAllFlags(mask);
			case 1:		return hasAnyFlag(mask);
			case 2:		return !hasAnyFlag(mask);
			case 3:		return (flags == mask);
			case 4:		return true;
		default:
			break;
		}
		return false;
	}

	// endregion
	
	// region transformer methods/convenience

	public final void setFlag (int flag, boolean value) {
		if (value) {
			addFlags(flag);
		} else {
			removeFlags(flag);
		}
	}
	
	// endregion
	
}
