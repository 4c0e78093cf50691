/*
 * Gated interface with a single no-argument tick method.
 */
package com.nornetor.d.game;

import com.nornetor.gameservices.Gated;

public interface Tickable extends Gated {

	void tick();

}
