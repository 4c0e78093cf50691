package com.fenvonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.a_2.i;
import com.nornetor.d.game.EntryListener;
import com.nornetor.d.game.NamedLabel;
import com.nornetor.engine.core.GameEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Play Games from the start: the service is signed in once the activity has resumed, and a won
 * level's score reaches its leaderboard through the listeners that the campaign posts to.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
	@Test
	public void wonLevelPostsItsScoreToTheSignedInService()
	{
		ActivityController<FlingMonsterActivity> controller = Robolectric.buildActivity(FlingMonsterActivity.class).setup();
		GameEngine engine = controller.get().getSession();
		int view = 0;
		for (int frame = 0; frame < 400 && view != 521; frame++)
		{
			engine.tick();
			view = engine.getBaseScene().getTopScene().getCurrentView().getX();
		}
		assertEquals(521, view);
		// the device goes away and comes back: the service stays signed in
		controller.pause().resume();
		assertTrue(engine.getServices().findItemByName("GOOGLE").isOpen());
		// as Campaign.applyLevelEffects hands a won level's score to each leaderboard
		for (EntryListener board : engine.getServices().toLeaderboardArray())
			board.onEntry(new NamedLabel("LevelSet1", null), 3);
		assertEquals(Integer.valueOf(3), i.getSubmittedScore("LevelSet1"));
	}
}
