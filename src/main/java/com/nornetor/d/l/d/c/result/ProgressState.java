package com.nornetor.d.l.d.c.result;

/**
 * Numbers the story pages around the level sets: each set has an intro page before it and an
 * outro page once it is passed, so set 0 has pages 0 and 1, set 1 pages 2 and 3. The page index is
 * what the story screen is opened with, and the index alone tells which of the two it is.
 */
public abstract class ProgressState {
	/**
	 * Returns the page of the given level set: its outro page when passed is set, else its intro
	 * page.
	 */
	public static int indexFor(int levelSetIndex, boolean passed) {
		return levelSetIndex * 2 + (passed ? 1 : 0);
	}

	/**
	 * Returns whether the page is the outro of a passed set.
	 */
	public static boolean isPassed(int index) {
		return (index & 1) != 0;
	}
}
