package com.nornetor.ads;

import com.nornetor.d.grid.PairSet;
import com.nornetor.engine.core.Region;

/**
 * <p>
 * Limits how often ads of one format and position are accepted: after the given number of
 * consecutive successes candidates are rejected, and after a failure they are rejected until
 * the given number of consecutive failures is reached.
 * </p>
 *
 */

public class AdFrequencyRule extends AdRule {
	private int successes, failures;
	private final int maxSuccesses, maxFailures;

	/**
	 * Constructs a new frequency rule. The rule then applies to a single ad format and position
	 * 
	 * @param format
	 *            the ad format that the rule applies to
	 * @param x
	 *            the x position of the target the rule applies to
	 * @param y
	 *            the y position of the target the rule applies to
	 * @param nSuccesses
	 *            number of consecutive successes before candidates are rejected
	 * @param nFailures
	 *            number of consecutive failures before candidates are accepted again
	 */
	public AdFrequencyRule(AdvertManager group, int format, int x, int y, int nSuccesses, int nFailures) {
		// One format paired with 0, and one target at (x, y).
		super(group, PairSet.single(format, 0), new Region[] { new Region(x, y) });
		maxSuccesses = nSuccesses;
		maxFailures = nFailures;
	}

	@Override
	protected boolean acceptsExtra(AdDescriptor descriptor, AdManager manager) {
		// After any failure, candidates stay rejected until the run of failures reaches
		// maxFailures. With maxFailures 3, the first and second failures block the rule and the
		// third lets candidates through again. A maxFailures of 1 or less never blocks.
		if (failures > 0)
			return failures >= maxFailures;
		// With no failures, accept while the run of successes is below maxSuccesses. With 2, the
		// third candidate is rejected, and a value of 0 rejects every candidate.
		return successes < maxSuccesses;
	}

	@Override
	public void onEvent(AdDescriptor descriptor, AdvertSlot e) {
		// dispatchAll calls every rule, so this check keeps other formats and positions out of the
		// counters.
		if (matches(descriptor)) {
			// A null slot counts as a failure. It also ends the success run, just as a success
			// ends the failure run.
			if (e == null) {
				successes = 0;
				failures++;
			} else {
				failures = 0;
				successes++;
			}
		}
	}
}
