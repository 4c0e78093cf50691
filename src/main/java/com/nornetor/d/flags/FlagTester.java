/*
 * Filter that casts each object to FlagSet and accepts it when testFlags(mask, value) holds, with
 * value used as the match code.
 */
package com.nornetor.d.flags;

import com.nornetor.d.listeners.Filter;

public class FlagTester extends Filter {
	
	private int mask;
	private int value;
	
	public FlagTester () {}
	
	public void configure (	int mask, int value)
	{
		this.mask = mask;
		this.value = value;
	}

	/**
	 * Before configure is called, mask and value are both 0, so the test is code 0 (all) against
	 * an empty mask.
	 */
	public final boolean accept (Object object) {
		FlagSet flagSet = (FlagSet)object;
		return flagSet.testFlags(mask, value);
	}

}
