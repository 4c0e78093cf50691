package com.nornetor.d.grid;

/**
 * For the most common usage of PairSets, holding one.
 */
public interface PairSetHolder {
	/**
	 * Gives access to one held PairSet, which setPairs replaces.
	 */
	PairSet getPairs();
	void setPairs(PairSet aPairSet);
}
