package com.fenvonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.GameEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The adverts from the start: no screen on the way to the menu leaves them blocked, and the consent
 * popup's "no" makes the ad slots ask for non-personalised adverts, also after a new start that
 * reads the answer from the saved preferences.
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
}
