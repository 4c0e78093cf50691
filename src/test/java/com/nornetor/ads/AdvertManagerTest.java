package com.nornetor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvonex.app.FlingMonsterActivity;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.nornetor.engine.core.GameEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine's advert manager as the phone activity wires it, with the AdMob slot on the consent
 * stand-in (outside the EEA, status unknown): the slot's consent answer reaches every slot on the
 * manager's next frame, and the game's privacy option then overrides it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertManagerTest {

	@Test
	public void consentAnswerAndPrivacyOptionReachTheAdMobSlot() {
		ConsentInformation consent = ConsentInformation.getInstance(RuntimeEnvironment.getApplication());
		consent.setConsentStatus(ConsentStatus.UNKNOWN);
		GameEngine engine = Robolectric.buildActivity(FlingMonsterActivity.class).setup().get().getSession();
		AdvertManager adverts = engine.getAdvertManager();
		// refreshed at start: status unknown, active slots, so banners and interstitials are on
		assertTrue(adverts.isBannerActive());
		assertTrue(adverts.isInterstitialActive());
		assertEquals(ConsentStatus.UNKNOWN, consent.f());

		// the answer asked for at start is pushed on the next frame: outside the EEA, personalized
		adverts.transformFromIndex(16);
		assertEquals(ConsentStatus.PERSONALIZED, consent.f());

		// the player's privacy option goes through the preferences to every slot
		engine.getBaseScene().getController().getListeners().set("AdvertPrivacyStatus", "PrivacyStatusNonPersonalized");
		assertEquals(ConsentStatus.NON_PERSONALIZED, consent.f());
		assertTrue(adverts.isInterstitialActive());
	}
}
