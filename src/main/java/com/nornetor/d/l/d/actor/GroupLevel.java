/*
 * Adds the groupElements name after the inherited names and builds by passing null to BaseLevel's
 * copy constructor.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.deck.layout.DeckLayout;

public abstract class GroupLevel  extends BaseLevel {
	private static DeckLayout sharedSet;

	public static DeckLayout getSharedSet() {
		return sharedSet;
	}

	@Override
	protected void fillNames(ObjectArray list) {
		super.fillNames(list);
		list.add("groupElements");
	}
	
	protected GroupLevel() {
		super(null);
	}
}
