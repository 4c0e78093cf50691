package com.nornetor.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornetor.d.render.view.SimpleView;

import org.junit.Test;

/**
 * The frequency rule's counters: after its run of shown adverts it refuses, and after a failure it
 * refuses until the failures reach its count; other targets and formats neither count nor are
 * refused.
 */
public class AdRuleTest
{
	@Test
	public void frequencyRuleCountsShownAndFailedAdverts()
	{
		AdFrequencyRule rule = new AdFrequencyRule(null, 1612, 536, -2, 1, 2);
		AdDescriptor pause = new AdDescriptor(1612, null, 536, 0, 0, 0);
		AdDescriptor level = new AdDescriptor(1612, null, 556, 0, 0, 0);
		AdDescriptor banner = new AdDescriptor(1613, null, 536, 0, 0, 0);
		AdvertSlot shown = new AdvertSlot(null, new SimpleView(null, 1612, 0, 0), 0, 1650, 0);
		assertTrue(rule.accepts(pause, null));
		rule.onEvent(pause, shown);
		assertFalse(rule.accepts(pause, null));
		rule.onEvent(level, null);
		rule.onEvent(banner, null);
		assertFalse(rule.accepts(pause, null));
		assertTrue(rule.accepts(level, null));
		assertTrue(rule.accepts(banner, null));
		// a failure ends the run of shown adverts, and the second failure lets adverts through again
		rule.onEvent(pause, null);
		assertFalse(rule.accepts(pause, null));
		rule.onEvent(pause, null);
		assertTrue(rule.accepts(pause, null));
		rule.onEvent(pause, shown);
		assertFalse(rule.accepts(pause, null));
	}
}
