/*
 * Single-word flag set that reads its word, tests it with a match code, and adds bits.
 */
package com.nornetor.d.flags;

public interface FlagSet {
	
	int getFlags();

	boolean testFlags(int mask, int match);
	
	void addFlags(int mask);
}
