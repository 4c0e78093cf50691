package com.game.floppy.app;

import com.nornetor.d.game.CandidateScorer;
import com.nornetor.d.game.LevelGame;
import com.nornetor.d.game.NamedLabel;
import com.nornetor.d.l.d.actor.BaseLevel;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.gameservices.ServiceManager;
import com.nornetor.inapp.PurchaseManager;

/**
 * The game's campaign: the level sets of the HUD's LevelGame, played in order: one free level set
 * of two levels (assets Level/Level_1_01 and Level_1_02) and no score bands. Each level set is the
 * leaderboard of its name: a won level posts the set's total score to it (Campaign.applyLevelEffects
 * posts to the item named by the set's first text).
 */
public class FloppyCampaign extends BaseLevel {
	public FloppyCampaign(LevelGame game, PropertySet properties, ServiceManager services,
			PurchaseManager purchases) {
		super(game, properties, services, purchases, createUnits(game));
		for (int i = 0; i < getLevelSetCount(); i++) {
			getLevelSet(i).setTextA(getLevelSet(i).getType());
		}
	}

	public FloppyCampaign(FloppyCampaign other) {
		super(other);
	}

	@Override
	public Object copy() {
		return new FloppyCampaign(this);
	}

	/**
	 * Sets the static campaign data that BaseLevel reads; it must run before the store, the menu
	 * or a campaign reads the level-set count, so GameLauncher runs it when it is first used.
	 */
	public static void setupLevels() {
		configure(1, 1, new String[] { "LevelSet1" }, new int[] { 0 });
		setSize(2, 1);
		setBands(new CandidateScorer[0]);
		setItems(new NamedLabel[] { new NamedLabel("LevelSet1", null) });
	}
}
