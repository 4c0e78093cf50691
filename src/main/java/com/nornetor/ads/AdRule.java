package com.nornetor.ads;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.d.grid.PairSet;
import com.nornetor.engine.core.Region;

/**
 * Describes a validation rule on an ad descriptor. Rules can match individual ad formats or
 * multiple ones.
 */
public abstract class AdRule {
	private final AdvertManager group;
	private final PairSet bits;
	private final ObjectArray targets;

	/**
	 * Constructs a new ad rule.
	 * 
	 * @param formats defines the set of ad formats that triggers the rule
	 * @param regions optional rectangles describing the ad target; null for none
	 */
	public AdRule(AdvertManager group, PairSet formats, Region[] regions) {
		this.group = group;
		bits = formats;
		if (regions == null) {
			targets = new ObjectArray(0, 8, Region.getFactory());
		} else {
			targets = new ObjectArray(regions.length, 8, Region.getFactory());
			targets.addAll(regions);
		}
	}

	protected final AdvertManager getGroup() {
		return group;
	}

	/**
	 * Returns true if this rule applies to the format of the given descriptor.
	 */
	protected final boolean matchesFormat(AdDescriptor descriptor) {
		// Formats are stored as pairs with a second value of 0, so only the format number is
		// compared.
		return bits.contains(descriptor.format, 0);
	}

	/**
	 * Adds a rectangle describing an allowed ad target.
	 */
	public void addTarget(Region target) {
		targets.add(target);
	}

	public final void addTargets(Region[] regions) {
		for (int n = 0; n < regions.length; n++) {
			addTarget(regions[n]);
		}
	}

	public final int size() {
		return targets.getSize();
	}

	/**
	 * Returns true if this rule contains an entry matching the given coordinates.
	 */
	public final boolean hasEntry(int left, int top) {
		return GridUtil.indexOfMatch(targets, true, left, top) != -1;
	}

	/**
	 * Returns true if the rule applies to an ad candidate that matches the given
	 * dimensions and position.
	 */
	protected final boolean matchesRect(AdDescriptor descriptor) {
		return Region.anyContains(targets, descriptor.left, descriptor.top, descriptor.width, descriptor.height);
	}

	/**
	 * Returns true if this rule applies to the given ad candidate: it applies to the
	 * format and the candidate matches one of the targets.
	 */
	protected final boolean matches(AdDescriptor descriptor) {
		return matchesFormat(descriptor) && matchesRect(descriptor);
	}

	/**
	 * Returns true if the candidate can be shown subject to this rule. Candidates
	 * that this rule does not apply to are accepted.
	 */
	public boolean accepts(AdDescriptor descriptor, AdManager manager) {
		// A candidate this rule does not match passes, so a rule only restricts its own formats
		// and targets.
		return matches(descriptor) ? acceptsExtra(descriptor, manager) : true;
	}

	/**
	 * Stops at the first rule that rejects. An empty list accepts every candidate.
	 */
	public static boolean acceptsAll(ObjectArray rules, AdDescriptor descriptor, AdManager manager) {
		int count = rules.getSize();
		for (int i = 0; i < count; i++) {
			AdRule rule = (AdRule) rules.elementAt(i);
			if (!rule.accepts(descriptor, manager))
				return false;
		}
		return true;
	}

	/**
	 * Every rule is told, including rules that do not match the descriptor, so onEvent
	 * implementations must filter for themselves.
	 */
	public static void dispatchAll(ObjectArray rules, AdDescriptor descriptor, AdvertSlot event) {
		int count = rules.getSize();
		for (int i = 0; i < count; i++) {
			AdRule rule = (AdRule) rules.elementAt(i);
			rule.onEvent(descriptor, event);
		}
	}

	/**
	 * Called with the slot built for a candidate, or null if there is none. By
	 * default this does nothing.
	 */
	public void onEvent(AdDescriptor descriptor, AdvertSlot e) {
	}

	/**
	 * Called by {@link #accepts(AdDescriptor, AdManager)} if the ad descriptor is
	 * matched by this rule. By default this returns true.
	 */
	protected boolean acceptsExtra(AdDescriptor descriptor, AdManager manager) {
		return true;
	}
}
