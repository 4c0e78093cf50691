package com.nornetor.engine.game.ui;

import com.nornetor.engine.core.PersistentState;
import com.nornetor.engine.core.StateCondition;
import com.nornetor.d.c.scenes.GameplayState;
import com.nornetor.d.game.GameSession;
import com.nornetor.d.l.d.actor.BaseLevel;
import com.nornetor.d.l.d.actor.BattleScene;

/** 
 * State condition that applies to the current level's battle scene.
 */

public abstract class WorldActionRule extends StateCondition
{

private int levelIndex;

/** 
 * Returns the level's battle scene, or <code>null</code> if there is none or
 * it has the flag bits (3, 16) set.
 */

protected GameSession findTarget(PersistentState state)
{
	GameplayState s = (GameplayState) state;
	// The current level must be a BaseLevel, or the cast fails.
	BaseLevel  level = (BaseLevel) s.getCurrentLevel();
	if (level != null)
	{
		BattleScene scene = (BattleScene) level.getRun();
		// A scene with flag bits (3, 16) set is treated as no scene, so both canSave and canLoad
		// return false.
		if (scene != null && !scene.hasFlagWord(3, 16))
		 	return scene;
	} 
	return null;
}	




@Override
public final boolean canSave(PersistentState state)
{
	GameSession scene = findTarget(state);
	return (scene != null) && isEnabledFor(scene);
}



@Override
public final boolean canLoad(PersistentState state)
{
	GameSession scene = findTarget(state);
	
	if (scene != null &&  applyTo(scene))
	{
		// The level index is written only when applyTo returns true.
		scene.setPlayPointSlot(levelIndex);
		return true;
	}
	else return false;
}
	
	

public abstract boolean isEnabledFor(GameSession session);

public abstract boolean applyTo(GameSession level);



}
