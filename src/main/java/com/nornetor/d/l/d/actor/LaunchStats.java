/*
 * Level score tracker for launcher play, built with a capacity of 32. It counts manual ammo loads
 * and whether the camera was scrolled or zoomed by hand, and folds these into the modifiers and
 * achievements when a level ends. finishLevel walks each counted entry, reports deaths and
 * per-type launches, and sums launches into a level total. It also records the most distinct ammo
 * types that the first launcher in the scene offered.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.d.game.CandidateScorer;
import com.nornetor.d.game.CountingHolder;
import com.nornetor.d.game.GameSession;
import com.nornetor.d.game.LevelObject;
import com.nornetor.d.game.LevelScores;
import com.nornetor.d.game.StatsCollector;
import com.nornetor.d.game.Tickable;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.properties.PropertySet;

public class LaunchStats extends LevelScores {
	public static final String launchesKey = lastLevelKey("NUM_LAUNCHES");
	public static final String launchActivityCompletedKey = lastLevelKey("NUM_LAUNCH_ACTIVITY_COMPLETED");

	public static final String ammoLoadsManualKey = lastLevelKey("NUM_AMMO_LOADS_MANUAL");
	/**
	 * Incremented once per recordManualAmmoLoad call. This class has no reset for it, so the count
	 * lasts as long as the instance.
	 */
	private int ammoLoadsManual;
	/**
	 * Both camera flags contribute 1 or 0 to their per-level counters, however many scrolls or
	 * zooms occurred.
	 */
	private boolean cameraScrolledManual;
	private boolean cameraZoomedManual;
	
	public LaunchStats(PropertySet properties) {
		super(properties, 32);
	}
	
	public void recordManualAmmoLoad() {
		ammoLoadsManual++;
	}
	
	public void setCameraScrolled(boolean b) {
		cameraScrolledManual = b;
	}
	
	public void setCameraZoomed(boolean b) {
		cameraZoomedManual = b;
	}
	
	@Override
	public void finishLevel(GameSession session, StatsCollector stats, StatsCollector removed, CandidateScorer[] modifiers, Tickable[] achievements) {
		super.finishLevel(session, stats, removed, modifiers, achievements);
		BattleScene battle = (BattleScene)session;
		int numTypes = count();
		int total = 0;
		
		// Only CountingBody entries carry launch data. Other entries contribute their death count
		// alone.
		for (int i = 0; i < numTypes; i++) {
			CountingHolder entry = entryAt(i);
			LevelObject type = entry.getSource();
			int numDead = entry.getCount();
			if (numDead > 0)
				applyModifiersFor(type, "NUM_DEAD", numDead, modifiers, achievements);
			if (entry instanceof CountingBody) {
				CountingBody countingBody = (CountingBody)entry;
				int num = countingBody.getDepth();
				if (num > 0) {
					applyModifiersFor(type, "NUM_LAUNCHES", num, modifiers, achievements);
					// Each type's launches go under both the type-scoped name and a key built by
					// buildScopedKey. For example, types with 3 and 2 launches report those counts
					// separately and add 5 to total.
					applyModifiers(buildScopedKey("NUM_LAUNCHES", type), num, -1, modifiers, achievements);
					int ticks = countingBody.getTicks();
					if (ticks > 0)
						applyModifiersFor(type, "NUM_LAUNCH_ACTIVITY_COMPLETED", ticks, modifiers, achievements);
					// Both stored values are written only when the type launched at least once, so
					// a type with launches but no completed activity stores a ticks value of 0.
					putValueFor(type, launchesKey, num);
					putValueFor(type, launchActivityCompletedKey, ticks);
					total += num;
				}
			}
		}
		applyModifiers("NUM_LAUNCHES", total, -1, modifiers, achievements);
		applyModifiers("NUM_AMMO_LOADS_MANUAL", ammoLoadsManual, -1, modifiers, achievements);
		// Manual loads count toward the level-completed key only when the session's game state is
		// 6; in any other state 0 is reported.
		applyModifiers("NUM_AMMO_LOADS_MANUAL_LEVEL_COMPLETED", session.getGameState() == 6 ? ammoLoadsManual : 0, -1, modifiers, achievements);
		applyModifiers("NUM_LEVELS_CAMERA_SCROLLS_MANUAL", cameraScrolledManual ? 1 : 0, -1, modifiers, achievements);
		applyModifiers("NUM_LEVELS_CAMERA_ZOOMS_MANUAL", cameraZoomedManual ? 1 : 0, -1, modifiers, achievements);
		Launcher launcher = battle.getFirstLauncher();
		if (launcher != null) {
			PairSet del = launcher.getLaunchTypes();
			if (del != null) {
				// GridUtil.toHistogram reduces the launcher's type pairs, and raiseValue keeps the
				// largest count seen across levels.
				raiseValue("AMMO_TYPES_PER_LEVEL_MAX", GridUtil.toHistogram(del).getCount());
			}
		}
	}

}
