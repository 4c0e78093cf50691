/*
 * Holds a fixed array of ResourceCandidate objects on top of a RuleSet built from the given
 * priority and offset, with the other two RuleSet arguments fixed at -1 and null.
 */
package com.nornetor.resource.cache;

import com.nornetor.d.grid.RuleSet;

/** A set of Resource Candidates */
public class CandidateSet extends RuleSet {

//--constructor-----------------------------------------------------------------

	/** Creates a new instance of this class. */
	public CandidateSet(int priority, int offset, ResourceCandidate[] a) {
		super(priority, offset, -1, null);
		this.candidates = a;
	}

	public final int getCount() {
		return this.candidates == null ? 0 : this.candidates.length;
	}

	public final ResourceCandidate getCandidate(int index) {
		ResourceCandidate c = null;
		// An index at or past the end, or a null array, gives null rather than an exception, so
		// getFirstCandidate returns null for an empty set.
		if (this.candidates != null && index < this.candidates.length) {
			c = this.candidates[index];
		}
		return c;
	}

	public final ResourceCandidate getFirstCandidate() {
		return getCandidate(0);
	}

	private ResourceCandidate[] candidates;
}
