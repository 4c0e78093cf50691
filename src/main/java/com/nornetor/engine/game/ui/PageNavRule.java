/*
 * Gates on the current campaign level: canSave holds while its current entry is unplayed, and
 * canLoad returns tryComplete's result; the level must be a Campaign.
 */
package com.nornetor.engine.game.ui;

import com.nornetor.engine.core.PersistentState;
import com.nornetor.engine.core.StateCondition;
import com.nornetor.d.c.scenes.GameplayState;
import com.nornetor.d.game.Campaign;

/** State condition backed by the current campaign level. */

public class PageNavRule extends StateCondition
{



@Override
public boolean canSave(PersistentState state)
{
	return ((Campaign) ((GameplayState) state).getCurrentLevel()).isCurrentUnplayed();
}




@Override
public boolean canLoad(PersistentState state)
{
	return ((Campaign) ((GameplayState) state).getCurrentLevel()).tryComplete();
}
		



}
