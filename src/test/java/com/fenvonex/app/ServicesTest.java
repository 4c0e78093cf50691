package com.fenvonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.c.scenes.MoreGamesPromptRules;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.engine.core.GameEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;

/**
 * Play Games from the start: the service is signed in once the activity has resumed and stays so
 * across a pause (a won level's score reaching it is PlayTest.levelByTaps). The rate prompt's rule:
 * due on a new save, put off once shown, and never due again after 'neva', also after a new start.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
	private static GameEngine awaitScreen(GameEngine engine, int view)
	{
		for (int frame = 0; frame < 400 && (engine.getBaseScene().getTopScene() == null
				|| engine.getBaseScene().getTopScene().getCurrentView().getX() != view); frame++)
		{
			engine.tick();
			ShadowLooper.idleMainLooper();
		}
		assertEquals(view, engine.getBaseScene().getTopScene().getCurrentView().getX());
		return engine;
	}

	private static GameEngine start()
	{
		return awaitScreen(Robolectric.buildActivity(FlingMonsterActivity.class).setup().get().getSession(), 521);
	}

	/** The timing rule with the keys that BaseGameScreen.shouldShowRatePrompt hands it. */
	private static boolean rateDue(GameEngine engine)
	{
		return MoreGamesPromptRules.shouldShowPrompt(engine, "RateAppStatus", "RateAppPromptTimeLast",
				"RATE_APP_PROMPT_LATER_DURATION", null, "RATE_APP_PROMPT_LATER_NUM_LEVELS_COMPLETED");
	}

	@Test
	public void serviceStaysSignedInAcrossAPause()
	{
		ActivityController<FlingMonsterActivity> controller = Robolectric.buildActivity(FlingMonsterActivity.class).setup();
		GameEngine engine = awaitScreen(controller.get().getSession(), 521);
		// the device goes away and comes back: the service stays signed in
		controller.pause().resume();
		assertTrue(engine.getServices().findItemByName("GOOGLE").isOpen());
	}

	@Test
	public void ratePromptIsDueUntilPutOffAndNeverAfterNeva()
	{
		GameEngine engine = start();
		assertTrue(rateDue(engine));
		// shown (RateAppScene records when) and answered 'late': due again after the later
		// duration (30 h) and the game's number of levels completed
		((BaseGameScreen) engine.getBaseScene()).recordRatePromptTime();
		assertFalse(rateDue(engine));
		PropertySet saved = engine.getBaseScene().getController().getProperties();
		saved.setLong("RateAppPromptTimeLast", System.currentTimeMillis() - 31 * 3600000L);
		PropertySet run = engine.getBaseScene().getController().getLoadState();
		int levels = engine.getBaseScene().getOptions().getInt("RATE_APP_PROMPT_LATER_NUM_LEVELS_COMPLETED");
		run.setInt("NumLevelsCompleted", levels - 1);
		assertFalse(rateDue(engine));
		run.setInt("NumLevelsCompleted", levels);
		assertTrue(rateDue(engine));
		// 'neva', as RateAppScene stores it: never due again, also after a new start
		saved.set("RateAppStatus", (Object) "Never");
		assertFalse(rateDue(engine));
		engine.getBaseScene().getController().saveIfChanged();
		GameEngine next = start();
		assertEquals("Never", next.getBaseScene().getController().getProperties().getString("RateAppStatus"));
		assertFalse(rateDue(next));
	}
}
