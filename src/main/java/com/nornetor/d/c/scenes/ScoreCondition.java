/*
 * Ad rule for region 556 that accepts only when the current level's run has zero scene time and
 * zero play count, and the stored LevelScores result is at least requiredLevel.
 */
package com.nornetor.d.c.scenes;

import com.nornetor.ads.AdDescriptor;
import com.nornetor.ads.AdManager;
import com.nornetor.ads.AdRule;
import com.nornetor.ads.AdvertManager;
import com.nornetor.engine.core.Region;
import com.nornetor.d.game.GameSession;
import com.nornetor.d.game.LevelScores;
import com.nornetor.d.grid.PairSet;

/**
 * More games condition if score met on an untimed, unplayed session. 
 */
public class ScoreCondition extends AdRule {
	
	private int requiredLevel;
	
	public ScoreCondition(AdvertManager creator,PairSet group, int viewKind) {
		super(creator,group,new Region[]{new Region(556,-2)});
		// MoreGamesPromptRules passes 1 for video formats and 0 otherwise.
		this.requiredLevel=viewKind;
	}
	@Override
	protected boolean acceptsExtra(AdDescriptor expectedDetails, AdManager manager) {
		BaseGameScreen st=(BaseGameScreen)getGroup().getContext().getBaseScene();
		GameplayState gameplay=(GameplayState)st.getController();
		GameSession session=gameplay.getCurrentLevel().getRun();
		// Example: requiredLevel 1 with a stored result of 0 rejects, and any scene time or play
		// count rejects before the result is read.
		if (session.getSceneTime()==0L && session.getPlayCount()==0) {
			int result=gameplay.getProperties().getInt(LevelScores.resultKey);
			if (result>=requiredLevel) {
				return true;
			}
		}
		return false;
	}
}
