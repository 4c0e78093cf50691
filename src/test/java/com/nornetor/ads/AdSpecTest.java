/*
 * Tests two static helpers of the ads package. AdSpec.fromList turns a pair list of ids into
 * placements. AdUtil maps consent status names and format ids to codes. Each test builds its own
 * input, and no state is shared.
 */
package com.nornetor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nornetor.d.grid.PairSet;

import org.junit.Test;

/** Ad placements configured from id lists, and the consent and format codes of the ad service. */
public class AdSpecTest
{
	@Test
	public void placementsAreMadeFromTheIdsOfAPairList()
	{
		// Two pairs give two specs in pair order. The values for count and rate come from the
		// spec, not from the second number of each pair.
		AdSpec[] specs = AdSpec.fromList(new PairSet(new int[] { 1610, 7, 1612, 9 }));
		assertEquals(2, specs.length);
		assertEquals(1612, specs[1].getId());
		assertEquals(3, specs[1].getCount());
		assertEquals(0.25f, specs[0].getRate(), 0);
		// A null list and an empty PairSet both give null rather than an empty array.
		assertNull(AdSpec.fromList(null));
		assertNull(AdSpec.fromList(new PairSet(0, 0)));
	}

	@Test
	public void consentAndFormatCodes()
	{
		assertEquals(1, AdUtil.parsePrivacyStatus("PrivacyStatusNonPersonalized"));
		assertEquals(2, AdUtil.parsePrivacyStatus("PrivacyStatusPersonalized"));
		assertEquals(0, AdUtil.parsePrivacyStatus(null));
		assertTrue(AdUtil.isInterstitialOrVideo(1612));
		assertFalse(AdUtil.isInterstitialOrVideo(1613));
		assertTrue(AdUtil.isVideoFormat(1611, 0));
		assertFalse(AdUtil.isVideoFormat(1612, 0));
	}
}
