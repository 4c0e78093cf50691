/*
 * Subscriber that casts each accepted object to FlagMasks and either sets or clears bits in one of
 * its flag words.
 */
package com.nornetor.d.flags;

import com.nornetor.d.listeners.Subscriber;

public class FlagApplier extends Subscriber {

	private int		mask,
					value;
	
	private boolean add;
	
	public FlagApplier () {}
	
	public int accept (Object object) {
		FlagMasks flagSet = (FlagMasks)object;
		if (add) {
			// mask is passed as the word index and value as the bits, and add chooses between
			// setting and clearing.
			flagSet.addFlagsAt(mask, value);
		} else {
			flagSet.removeFlagsAt(mask, value);
		}
		return 0;
	}



}
