package com.nornetor.d.grid;

/**
 * Callback for grid entries.
 */
public interface Listener {
	/**
	 * @param aSource source of the call
	 * @param aFlags flags
	 * @param aLinearAxisCoord
	 * @param anOptionalObject (optional)
	 */
	void onEntry(Object aSource, int aFlags, int aLinearAxisCoord, Object anOptionalObject);
}
