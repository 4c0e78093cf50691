package com.nornetor.d.game;

/**
 * Picks the highest score over several tickables, starting from a base score.
 */
public abstract class CandidateScorer {

	/**
	 * A null array returns score unchanged; so does an empty one, since best starts at score.
	 */
	public int maxScore(String target, int tier, int score, Tickable[] s) {
		if (s != null) {
			// each candidate is scored against the base score, not the running best
			int best = score;
			for (int i = 0; i<s.length; i++) {
				int q = scoreOf(target, tier, score, s[i]);
				if (q>best) {
					best = q;
				}
			}
			score = best;
		}
		return score;
	}

	protected abstract int scoreOf(String target, int tier, int score,
			Tickable s);

}
