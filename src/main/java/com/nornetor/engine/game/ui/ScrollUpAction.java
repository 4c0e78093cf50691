package com.nornetor.engine.game.ui;

import com.nornetor.engine.core.PersistentState;
import com.nornetor.engine.core.StateCondition;
import com.nornetor.d.c.scenes.GameplayState;
import com.nornetor.d.game.LivesManager;

/** 
 * State condition on the current level's lives.
 */
  
public class ScrollUpAction extends StateCondition
{



/** Effect can be invoked only if the level has lost at least one life. */


@Override
public boolean canSave(PersistentState state)
{
	LivesManager lives = ((GameplayState) state).getCurrentLevel().getLives();
	// Allowed only when below the maximum number of lives.
	return lives.getLives() < lives.getMaxLives();
}



@Override
public boolean canLoad(PersistentState state)
{
	((GameplayState) state).getCurrentLevel().getLives().gainLife();
	// Always reports success after gaining one life.
	return true;
}



}
