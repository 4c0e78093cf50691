package com.fenvonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.math.MathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The adverts from the start: no screen on the way to the menu leaves them blocked, and the consent
 * popup's "no" makes the ad slots ask for non-personalised adverts, also after a new start that
 * reads the answer from the saved preferences; entering a level shows an interstitial.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertTest
{
	/** The view kind just below the top screen's last view, where a child popup stands. */
	private static int popup(GameEngine engine)
	{
		AppScreen top = engine.getBaseScene().getTopScene();
		return top == null || top.getViewCount() < 2 ? 0 : top.getViewAt(top.getViewCount() - 2).getX();
	}

	private static void frames(GameEngine engine, boolean up) throws InterruptedException
	{
		for (int frame = 0; frame < 400 && (popup(engine) == 561) != up; frame++)
		{
			Thread.sleep(2);
			engine.tick();
			ShadowLooper.idleMainLooper();
		}
		assertEquals(up, popup(engine) == 561);
	}

	@Test
	public void consentNoGivesNonPersonalisedAdverts() throws Exception
	{
		ConsentInformation consent = ConsentInformation.getInstance(RuntimeEnvironment.getApplication());
		ActivityController<FlingMonsterActivity> activity = Robolectric.buildActivity(FlingMonsterActivity.class).setup();
		GameEngine engine = activity.get().getSession();
		frames(engine, true);
		assertTrue(engine.getAdvertManager().isNoneBlocked());
		// outside the EEA, an unknown answer is taken as personalised
		assertEquals(ConsentStatus.PERSONALIZED, consent.f());
		AppScreen menu = engine.getBaseScene().getTopScene();
		NodeUtils.findAt(menu.getViewAt(menu.getViewCount() - 2), 508, 81).setState(2);
		frames(engine, false);
		assertEquals(ConsentStatus.NON_PERSONALIZED, consent.f());

		// a new start hands the saved answer to the slots, whatever the consent service holds
		activity.pause().stop().destroy();
		consent.setConsentStatus(ConsentStatus.UNKNOWN);
		Robolectric.buildActivity(FlingMonsterActivity.class).setup();
		assertEquals(ConsentStatus.NON_PERSONALIZED, consent.f());
	}

	/** What the ad service was asked, as its stand-in logs it. */
	private static String ads()
	{
		StringBuilder asked = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads"))
			asked.append(item.msg).append("; ");
		return asked.toString();
	}

	private Activity activity;
	private GameEngine engine;

	/**
	 * By taps from the start, consent "yes", to the level's intro, and on to the level: the screen
	 * that follows. The seed decides between the adverts that compete by weight.
	 */
	private String toLevel(int seed)
	{
		MathUtil.setSeed(seed);
		activity = MenuTest.start().get();
		engine = Launcher.engine(activity);
		MenuTest.menu(activity, engine);
		MenuTest.tap(activity, engine, "508/80");
		MenuTest.tap(activity, engine, "508/27");
		MenuTest.tap(activity, engine, "508/0");
		assertEquals("", ads());
		return MenuTest.tap(activity, engine, "508/7");
	}

	private int plays()
	{
		return ((BaseGameScreen) engine.getBaseScene()).getCurrentLevel().getRun().getPlayCount();
	}

	/**
	 * The level's screen, as it opens on a session not yet played, has the ad service load and show
	 * an interstitial (personalised), and the level goes on once it has closed: its play timer
	 * starts with the level's first frame.
	 */
	@Test
	public void enteringALevelShowsAnInterstitial()
	{
		assertTrue(toLevel(1).endsWith(" 556 over 522"));
		assertEquals("interstitial YOUR_AD_UNIT_ID_1: load, personalised; interstitial YOUR_AD_UNIT_ID_1: show; "
			+ "interstitial YOUR_AD_UNIT_ID_1: load, personalised; ", ads());
		assertEquals(1, plays());
	}

	/**
	 * When the weights pick the in-house slot's interstitial instead, it is a product page over the
	 * level (its images loaded, the caption button's too), and its close button returns to the
	 * level, which plays.
	 */
	@Test
	public void inHouseInterstitialClosesToTheLevel()
	{
		assertTrue(toLevel(45).endsWith(" 556 over 516 over 530 over 522"));
		assertTrue(Launcher.buttons(engine).contains("508/61"));
		assertTrue(MenuTest.tap(activity, engine, "508/22").endsWith(" 556 over 522"));
		assertEquals(1, plays());
	}
}
