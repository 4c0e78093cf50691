/*
 * Builds every launcher, projectile, enemy, result and level sound source as an instance field and
 * registers them in clearSounds. Each source is registered under a group (2 or 3) and an id. Some
 * sources also carry a PairSet that narrows when they fire. Level and theme sources take their
 * names from the prefixes, which are read first in field order.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.actor.SoundManager;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.audio.AudioMixer;

public class LevelSounds  extends SoundManager {
	/**
	 * Field initialisers run in textual order after the superclass constructor. The prefixes are
	 * therefore ready before the level-specific sources below use them. An override of these
	 * getters runs before any subclass field is initialised, so it must not read subclass fields.
	 */
	private final String levelPrefix = getLevelPrefix();
	private final String themePrefix = getThemePrefix();
	protected ElementCounter launchSound =
			createSourceVariants("Launcher_Launch", 1);
	protected ElementCounter moveSound =
			createSourceVariants("Launcher_Move", 1);
	protected ElementCounter ammoChangeSound =
			createSourceVariants("Launcher_AmmoChange", 1);
	protected ElementCounter startSound =
			createSourceVariants("Launcher_Start", 1);
	protected ElementCounter popSound =
			createSourceVariants("Pop", 1);
	protected ElementCounter homeInSound =
			createSourceVariants("HomeIn", 1);
	protected ElementCounter stickSound =
			createSourceVariants("Stick", 1);
	protected ElementCounter surgeSound =
			createSourceVariants("Surge", 1);
	protected ElementCounter thrustSound =
			createSourceVariants("Thrust", 1);
	protected ElementCounter bouncerSound =
			createSourceVariants("Bouncer_Bounce", 1);
	protected ElementCounter explosionMediumSound =
			createSourceVariants("Explosion_m", 1);
	protected ElementCounter explosionLargeSound =
			createSourceVariants("Explosion_l", 1);
	protected ElementCounter precisionExplosionSound =
			createSourceVariants("Explosion_Precision", 1);
	protected ElementCounter enemyOuchSound =
			createSourceVariants("Enemy_Ouch", 1);
	protected ElementCounter enemyDeadSound =
			createSourceVariants("Enemy_Dead", 1);
	protected ElementCounter enemyMissSound =
			createSourceVariants("Enemy_Miss", 1);
	protected ElementCounter ammoBonusSound =
			createSimpleSource("AmmoBonus");

	//-- Level specific effects --//
	protected ElementCounter levelStartSound =
			createSimpleSource(buildSoundName("LevelStart",
					levelPrefix, "mp3"));
	protected ElementCounter levelCompleteSound =
			createSimpleSource(buildSoundName("LevelComplete",
					levelPrefix, "mp3"));
	protected ElementCounter levelFailedSound =
			createSimpleSource(buildSoundName("LevelFailed",
					levelPrefix, "mp3"));
	protected ElementCounter bgThemeSound =
			createSimpleSource(buildSoundName("BGTheme",
					themePrefix, "mp3"));

	protected ElementCounter idealResultSound =
			createSourceVariants("Level_Result_Ideal", 1);
	protected ElementCounter passResultSound =
			createSourceVariants("Level_Result_Pass", 1);

	public LevelSounds(AudioMixer mixer, BattleScene scene) {
		super(mixer, scene);
	}

	@Override
	protected void clearSounds() {
		// Registration runs after the superclass clears, so every source below is added back on
		// each clear.
		super.clearSounds();
		addSound(2, 1, null,
				launchSound);
		addSound(2, 2, null,
				moveSound);
		addSound(2, 3, null,
				ammoChangeSound);
		addSound(2, 25, null,
				startSound);
		addSound(2, 4, null,
				popSound);
		// This source carries a two-value PairSet as its match filter, while the null-filter
		// registrations pass no filter.
		addSound(2, 5,
				new PairSet(new int[] {20029,
				-2}),
				homeInSound);
		addSound(2, 6,
				new PairSet(new int[] {20026,
				-2}),
				stickSound);
		addSound(2, 7,
				new PairSet(new int[] {20023,
				-2}),
				surgeSound);
		addSound(2, 8,
				new PairSet(new int[] {20033,
				-2}),
				thrustSound);
		addSound(2, 12,
				new PairSet(new int[] {20030,
				-2}),
				bouncerSound);
		addSound(2, 9, null,
				explosionMediumSound);
		addSound(2, 10, null,
				explosionLargeSound);
		addSound(2, 11, null,
				precisionExplosionSound);
		// A single filter instance is shared by the ouch, dead and miss sounds.
		PairSet enemyMatchSet = new PairSet(
				new int[] {20035, -2});
		addSound(2, 14, enemyMatchSet,
				enemyOuchSound);
		addSound(2, 15, enemyMatchSet,
				enemyDeadSound);
		addSound(2, 17, enemyMatchSet,
				enemyMissSound);
		addSound(2, 18, null,
				ammoBonusSound);
		// The level start, complete, failed and theme sources are registered in group 3; all the
		// others use group 2.
		addSound(3, 19, null,
				levelStartSound);
		addSound(3, 20, null,
				levelCompleteSound);
		addSound(3, 21, null,
				levelFailedSound);
		addSound(3, 22, null,
				bgThemeSound);
		addSound(2, 23, null,
				idealResultSound);
		addSound(2, 24, null,
				passResultSound);
	}

	protected String buildSoundName(String prefix, String suffix,
			String extension) {
		// A null suffix leaves the name bare. LevelStart with suffix Cave becomes LevelStart_Cave,
		// then PathUtil adds the mp3 extension.
		if (suffix != null) {
			prefix = prefix + "_" + suffix;
		}
		return PathUtil.withExtension(prefix, extension);
	}

	/**
	 * Returning null keeps the level sound names unsuffixed; subclasses override this to add a
	 * suffix.
	 */
	protected String getLevelPrefix() {
		return null;
	}

	protected String getThemePrefix() {
		return null;
	}
}
