package com.fenvonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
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
 * The consent popup (561) that the main menu opens at start, with no screen blocking the adverts:
 * its "no" is kept in the preferences, also for the next start, and the ad slots ask the consent
 * service for non-personalised adverts.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertTest
{
	/** The view kind of the top screen's view just below its last one, where a child popup stands. */
	private static int popup(GameEngine engine)
	{
		AppScreen top = engine.getBaseScene().getTopScene();
		return top == null || top.getViewCount() < 2 ? 0 : top.getViewAt(top.getViewCount() - 2).getX();
	}

	private static void frames(GameEngine engine, int view, boolean up) throws InterruptedException
	{
		for (int frame = 0; frame < 400 && (popup(engine) == view) != up; frame++)
		{
			Thread.sleep(2);
			engine.tick();
			ShadowLooper.idleMainLooper();
		}
		assertEquals(up, popup(engine) == view);
	}

	/** The vertical extent of a node's pick shape as its world transform places it. */
	private static float[] span(SceneNode node)
	{
		BoundingBox b = node.peekComponent().getBounds();
		Vector3 low = new Vector3(0, b.minY, 0), high = new Vector3(0, b.maxY, 0);
		node.peekComponent().getWorldTransform().addVector(low, 1);
		node.peekComponent().getWorldTransform().addVector(high, 1);
		return new float[] { Math.min(low.y, high.y), Math.max(low.y, high.y) };
	}

	@Test
	public void consentNoGivesNonPersonalisedAdvertsAndIsKept() throws Exception
	{
		ConsentInformation consent = ConsentInformation.getInstance(RuntimeEnvironment.getApplication());
		consent.setConsentStatus(ConsentStatus.UNKNOWN);
		ActivityController<FlingMonsterActivity> activity = Robolectric.buildActivity(FlingMonsterActivity.class).setup();
		GameEngine engine = activity.get().getSession();
		// the display's size, as the surface hands it over
		engine.onResize(1280, 720);
		frames(engine, 561, true);
		// the screens shown so far left the adverts free to load and show
		assertTrue(engine.getAdvertManager().isNoneBlocked());
		// outside the EEA, an unknown answer is taken as personalised
		assertEquals(ConsentStatus.PERSONALIZED, consent.f());
		AppScreen menu = engine.getBaseScene().getTopScene();
		BaseScene popup = menu.getViewAt(menu.getViewCount() - 2);
		// the answers are laid out inside the popup, where a tap finds them
		float[] inside = span(popup), yes = span(NodeUtils.findAt(popup, 508, 80)), no = span(NodeUtils.findAt(popup, 508, 81));
		assertTrue(inside[0] <= yes[0] && yes[1] <= inside[1] && inside[0] <= no[0] && no[1] <= inside[1]);
		NodeUtils.findAt(popup, 508, 81).setState(2);
		frames(engine, 561, false);
		assertEquals(521, menu.getCurrentView().getX());
		assertEquals("PrivacyStatusNonPersonalized",
				engine.getBaseScene().getController().getListeners().getString("AdvertPrivacyStatus"));
		assertEquals(ConsentStatus.NON_PERSONALIZED, consent.f());

		// kept: the next start reads the answer from the saved preferences and hands it to the
		// slots, whatever the consent service holds
		activity.pause().stop().destroy();
		consent.setConsentStatus(ConsentStatus.UNKNOWN);
		Robolectric.buildActivity(FlingMonsterActivity.class).setup();
		assertEquals(ConsentStatus.NON_PERSONALIZED, consent.f());
	}
}
