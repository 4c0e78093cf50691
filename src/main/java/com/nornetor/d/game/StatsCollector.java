/*
 * Subscriber that totals per-level statistics. begin zeroes every total but not label, and accept
 * passes each Level to addLevel, ignores other objects, and always returns 0.
 */
package com.nornetor.d.game;

import com.nornetor.d.listeners.Subscriber;

/**
 * Sums up statistics over visited levels
 */
public class StatsCollector extends Subscriber {

	public int count;
	public int flaggedCount;
	public int totalQuantity;
	public int totalSpan;
	public final String label;

	/**
	 * Sum of the levels' stars
	 */
	public int totalHeight;

	public StatsCollector(String name) {
		label = name;
	}
	
	@Override
	public void begin() {
		count = 0;
		flaggedCount = 0;
		totalQuantity = 0;
		totalSpan = 0;
		totalHeight = 0;
	}

	public void addLevel(Level level) {
		if (level instanceof StepValue) {
			StepValue dStep = (StepValue) level;
			int result = dStep.getResult();
			if (result!=-1) {
				// Each level adds result+1, so results 0 and 2 give a span of 3; a result of -1
				// skips both span and quantity.
				totalSpan+=result+1;
				int quantity = dStep.getValue();
				totalQuantity+=quantity;
			}
		}
		totalHeight+=level.getStars();
		count++;
		if (level.isCompleted()) flaggedCount++;
	}

	@Override
	public int accept(Object o) {
		if (o instanceof Level) {
			addLevel((Level) o);
		}
		return 0;
	}

}
