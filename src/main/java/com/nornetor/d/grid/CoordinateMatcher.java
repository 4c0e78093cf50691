package com.nornetor.d.grid;

import com.nornetor.d.listeners.Filter;

/**
 * Matches cells at set coordinates; -2 matches any value.
 */
public class CoordinateMatcher extends Filter {
	/**
	 * Both default to 0, so before setValues only the cell at (0,0) matches.
	 */
	private int xValue, yValue;

	/**
	 * Setter.
	 * @param anXValue x to match, -2 for any
	 * @param anYValue y to match, -2 for any
	 */
	public void setValues(final int anXValue, final int anYValue) {
		xValue = anXValue; yValue = anYValue;
	}

	/**
	 * @see com.nornetor.d.listeners.Filter#accept
	 * @param aCell
	 * @return true if this matches all specified coordinates
	 */
	@Override
	public boolean accept(final Object aCell) {
		// Throws ClassCastException for a cell that is not Locatable.
		final Locatable loc = (Locatable) aCell;
		return ((xValue == -2) || (xValue == loc.getX()))
			&& ((yValue == -2) || (yValue == loc.getY()));
	}
}
