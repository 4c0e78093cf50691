/*
 * Sets up level sounds for enemy battles: an enemy death sound, derived variants of the miss and
 * bouncer sounds, and three extra hero sound groups keyed by integer pair sets. It also reads the
 * level and theme name prefixes from the level's data.
 */
package com.game.battle.machines;

import com.nornetor.audio.AudioMixer;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.game.Level;
import com.nornetor.d.l.d.actor.BattleScene;
import com.nornetor.d.l.d.actor.DualIntState;
import com.nornetor.d.l.d.actor.LevelSounds;

public class EnemyVisual extends LevelSounds {

	public EnemyVisual(AudioMixer mx, BattleScene llv) {
		super(mx, llv);
		enemyDeadSound = createSimpleSource("Enemy_Ouch_1");
		enemyMissSound = deriveVariant(enemyMissSound, 4);
		bouncerSound = deriveVariant(bouncerSound, 2);
	}

	@Override
	protected void clearSounds() {
		super.clearSounds();
		int count = 3;
		addSound(2, 26, new PairSet(new int[] { 20022, 0, 20025, 2, 20026, 1, 20026, 0, 20026, 2,
				20024, -2, 1953378354, 20028, 0, 1953378361, 20033, 0, 1953378610, 20023, 0, 1953378353, 20029, 0,
				1953378608 }), "Hero_Random_0", count);
		addSound(2, 27, new PairSet(new int[] { 20025, 1, 20027, 0, 20032, 0 }), "Hero_Random_1_0", 1);
		addSound(2, 28, new PairSet(new int[] { 20033, -2 }), "Hero_Random_2", 2);
	}

	// The last level of each group is a boss level.
	@Override
	protected String getLevelPrefix() {
		Level lv = getParent().getTitle();
		int n = ((DualIntState) lv.getLevelSet()).getMainValue();
		// With a group size of 5, orders 4, 9 and 14 give Boss and all others give Basic. A group
		// size of 0 makes the modulo throw ArithmeticException.
		return lv.getOrder() % n == n - 1 ? "Boss" : "Basic";
	}

	@Override
	protected String getThemePrefix() {
		String defType = getParent().getTitle().getAttributes()
				.getString("groundSurfaceShapeQualifierDefault");
		if (defType != null) {
			// Keeps the text after the first hyphen, so "rock-Blue" gives "Blue", and a missing
			// attribute or hyphen falls back to Green.
			int end = defType.indexOf('-');
			if (end != -1)
				return defType.substring(end + 1);
		}
		return "Green";
	}
}
