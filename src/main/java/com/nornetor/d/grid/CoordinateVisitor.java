package com.nornetor.d.grid;

import com.nornetor.d.listeners.Subscriber;

/**
 * Collects the coordinates of visited cells.
 */
public class CoordinateVisitor extends Subscriber {
	private PairSet target;
	private boolean skipExisting;

	/**
	 * Pre-use inits
	 * @param aTarget (to add to)
	 * @param aSkipExisting only add if not already known
	 */
	public void configure(final PairSet aTarget, final boolean aSkipExisting) {
		target = aTarget; skipExisting = aSkipExisting;
	}

	/** Overridden method - tidies up */
	@Override
	public void end() {
		super.end();
		// Clears target, so configure must be called again before the next use.
		target = null;
	}

	/** Default configuration */
	public void configure(final PairSet aTarget) {
		configure(aTarget, true);
	}
	
	/**
	 * Accepts coordinates only
	 * @see Subscriber#accept
	 * @param aCell
	 * @return 0 always
	 */
	@Override
	public int accept(final Object aCell) {
		// Cells that are not Locatable are skipped.
		if (aCell instanceof Locatable) {
			final Locatable loc = (Locatable) aCell;
			final int x = loc.getX(), y = loc.getY();
			// contains uses wildcards, so an existing -2 entry stops a concrete pair with that
			// value from being added.
			if (!skipExisting || !target.contains(x, y)) {
				target.add(x, y);
			}
		}
		// Always returns 0.
		return 0;
	}
}
