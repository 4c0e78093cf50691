/*
 * Flag set made of several indexed words that can be tested, set and cleared.
 */
package com.nornetor.d.flags;

public interface FlagMasks {
	
	boolean testFlagsAt(int index, int mask, int match);
	
	void addFlagsAt(int index, int mask);

	void removeFlagsAt(int index, int mask);
}
