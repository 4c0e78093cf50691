package com.game.battle.machines;

import com.nornetor.engine.audio.SoundMixer;
import com.nornetor.d.grid.PairSet;
import com.nornetor.engine.level.LevelState;
import com.nornetor.d.l.d.actor.BattleScene;
import com.nornetor.d.l.d.actor.DualIntState;
import com.nornetor.d.l.d.actor.LevelSounds;
import com.nornetor.engine.level.objects.actor.TerrainLevel;

public class EnemyVisual extends LevelSounds {

	public EnemyVisual(SoundMixer mx, BattleScene llv) {
		super(mx, llv);
		enemyDeadSound = loadSound("Enemy_Ouch_1");
		enemyMissSound = addVariants(enemyMissSound, 4);
		bouncerSound = addVariants(bouncerSound, 2);
	}

	@Override
	protected void loadSounds() {
		super.loadSounds();
		int count = 3;
		// Sounds are registered after the base set so they add to it.
		registerSound(2, 26, new PairSet(new int[] { 20022, 0, 20025, 2, 20026, 1, 20026, 0, 20026, 2,
				20024, -2, 1953378354, 20028, 0, 1953378361, 20033, 0, 1953378610, 20023, 0, 1953378353, 20029, 0,
				1953378608 }), "Hero_Random_0", count);
		registerSound(2, 27, new PairSet(new int[] { 20025, 1, 20027, 0, 20032, 0 }), "Hero_Random_1_0", 1);
		registerSound(2, 28, new PairSet(new int[] { 20033, -2 }), "Hero_Random_2", 2);
	}

	// The last level of each group is a boss level.
	@Override
	protected String getLevelPrefix() {
		// n must be positive, because int % 0 throws ArithmeticException. With n = 5, levels 4, 9
		// and 14 get "Boss".
		LevelState lv = getOwnerScene().getLevel();
		int n = ((DualIntState) lv.getWorldInfo()).getLevelsPerWorld();
		return lv.getLevelNumber() % n == n - 1 ? "Boss" : "Basic";
	}

	@Override
	protected String getThemePrefix() {
		String defType = ((TerrainLevel) getOwnerScene().getLevel()).getProperties()
				.getString("groundSurfaceShapeQualifierDefault");
		if (defType != null) {
			// Only the first '-' splits, so "a-b-c" gives "b-c". A null value or one with no dash
			// falls back to "Green".
			int end = defType.indexOf('-');
			if (end != -1)
				return defType.substring(end + 1);
		}
		return "Green";
	}
}
