package com.nornetor.d.game;

/**
 * The settings a run of a level is played with: the difficulty, the platform flag (1 on tablets
 * and TVs) and a slot, -1 when none is chosen.
 */
public class LevelHandler {
	private final int difficulty;
	private final int platform;
	private final int slot;

	public LevelHandler(int difficulty, int platform, int slot) {
		this.difficulty = difficulty;
		this.platform = platform;
		this.slot = slot;
	}

	public final int getMode() {
		return platform;
	}
}
