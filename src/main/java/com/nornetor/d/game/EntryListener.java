/*
 * A Gated callback that receives labeled int entries and reset notices.
 */
package com.nornetor.d.game;

import com.nornetor.gameservices.Gated;

public interface EntryListener extends Gated {
	
	void onEntry(NamedLabel name, int value);

	void onReset();

}
