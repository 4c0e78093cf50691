package com.game.standard.app;

import com.nornetor.d.grid.PairSet;

/**
 * Defaults shared by the game's activities.
 */
public final class GameBase {
	/**
	 * The in-house advert kinds (1610 to 1613) that the main menu screen builds units for; only the
	 * keys are read (AdSpec.fromList).
	 */
	public static final PairSet DEFAULT_SCENE = new PairSet(new int[] {1610, 0, 1611, 0, 1612, 0, 1613, 0});

	private GameBase() {
	}
}
