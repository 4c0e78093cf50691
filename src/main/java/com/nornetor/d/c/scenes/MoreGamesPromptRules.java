package com.nornetor.d.c.scenes;

import com.nornetor.ads.AdFlagRule;
import com.nornetor.ads.AdFrequencyRule;
import com.nornetor.ads.AdUtil;
import com.nornetor.ads.AdvertManager;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.Region;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.properties.PropertySet;

/**
 * More games prompts based on time criteria. 
 */
public class MoreGamesPromptRules extends AdvertManager {

	public MoreGamesPromptRules(GameEngine scene) {
		super(scene);
		
		// Ids 1610 to 1613 are tried. A rule is added only when it ends up with targets;
		// createFlagRule adds none for 1613.
		for (int i=0;i<4;i++) {
			int id=i+1610;
			AdFlagRule target=createFlagRule(id,0);
			if (target.size()>0) {
				addFilter(target);
				applyRule(id,0,target);
			}
		}
		
		// The null checks let an override of createScoreCondition leave a condition out.
		ScoreCondition c1=createScoreCondition(1612,0);
		ScoreCondition c0=createScoreCondition(1611,0);
		if (c1!=null) {
			addFilter(c1);
		}
		if (c0!=null) {
			addFilter(c0);
		}
	}

	protected AdFlagRule createFlagRule(int viewId, int viewMode) {
		AdFlagRule target=new AdFlagRule(this,PairSet.single(viewId, viewMode),null);
		if (viewId==1612) {
			target.addTargets(new Region[]{new Region(556,-2)});
		}
		else if (viewId==1611) {
			target.addTargets(new Region[]{new Region(556,-2)});
		}
		else if (viewId==1610) {
			target.addTargets(new Region[]{new Region(555,-2)});
		}
		return target;
	}

	/**
	 * Apply rules to flag target. 
	 */
	protected void applyRule(int viewId, int viewMode, AdFlagRule target) {
		// The frequency rule is added only for 1612, and only when its target already holds entry
		// 536,-2.
		if (viewId==1612 && target.hasEntry(536,-2)) {
			addFilter(new AdFrequencyRule(this,1612,536,-2,1,2));
		}		
	}

	protected ScoreCondition createScoreCondition(int viewKind, int viewMode) {
		boolean video=AdUtil.isVideoFormat(viewKind, viewMode);
		int kind=video ? 1 : 0;
		return new ScoreCondition(this,PairSet.single(viewKind,viewMode), kind);
	}
	
	/**
	 * True if should display more games prompt. 
	 * @param scene
	 * @param keyForPromptState value is Prompt or Done.
	 * @param keyForLastPromptTime time of the last prompt; no prompt if set and less than the duration has passed since
	 * @param keyForLaterDuration duration used while the state is Prompt
	 * @param keyForDoneDuration duration used while the state is Done, ignored if null
	 * @param keyForLevelsCompleted levels required since the last prompt, ignored if null
	 */
	public static boolean shouldShowPrompt(GameEngine scene, String keyForPromptState, String keyForLastPromptTime, String keyForLaterDuration, String keyForDoneDuration, String keyForLevelsCompleted) {
		// Assumes the current screen is a BaseGameScreen with a GameplayState.
		BaseGameScreen scene1=(BaseGameScreen)scene.getBaseScene();
		GameplayState gsPersist=(GameplayState)scene1.getController();
		PropertySet global=scene1.getOptions();
		PropertySet properties=gsPersist.getProperties();
		PropertySet loadState=gsPersist.getLoadState();
		String state=properties.getString(keyForPromptState);
		long last=properties.getLong(keyForLastPromptTime);
		// -2147483648L marks "no duration", apart from Long.MIN_VALUE, which marks "never
		// prompted". A state other than Prompt, or Done with a null key, returns false.
		long duration=-2147483648L;
		if ("Prompt".equals(state)) {
			duration=global.getLong(keyForLaterDuration);
		}
		else if (keyForDoneDuration!=null && "Done".equals(state)) {
			duration=global.getLong(keyForDoneDuration);
		}
		
		// Example: last=1000, now=61000, duration=60000 gives exactly 60000, which is not greater,
		// so no prompt yet.
		if (duration!=-2147483648L && (last==Long.MIN_VALUE || System.currentTimeMillis()-last>duration)) {
			// The level count is only checked after a first prompt. NumLevelsCompleted in level
			// props is compared against the global setting.
			if (last!=Long.MIN_VALUE && keyForLevelsCompleted!=null) {
				int levelsCompleted=loadState.getInt("NumLevelsCompleted");
				if (levelsCompleted<global.getInt(keyForLevelsCompleted)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
}
