/*
 * Static helpers that match Locatable entries against a queried x and y, where -2 acts as a
 * wildcard, and that find the first match, count matches or gather them into a result list. Other
 * helpers turn a list of entries into a PairSet of coordinates, count repeated pairs into a
 * TripleSet, and compare or describe GridCell positions. The ObjectArray overloads scan slots 0 to
 * getSize of the backing array.
 */
package com.nornetor.d.grid;

import com.nornetor.arrays.ObjectArray;

public abstract class GridUtil {

	/**
	 * The entry supplies the found side, so -2 in either the entry or the query matches.
	 */
	public static boolean matches(final Locatable entry, final int x, final int y) {
		return matchesPair(entry.getX(), entry.getY(), x, y);
	}
	
	public static int collectMatches(final Locatable[] array, int start, final int e,
			final int x, final int y, final ObjectArray result) {
		// Scans [start, e); null slots are skipped, and a null result only counts the matches.
		int count = 0;
		Locatable cell;
		while (start < e) {
			cell = array[start];
			if (cell != null) {
				if (matches(cell, x, y)) {
					if (result != null) {
						result.add(cell);
					}
					count++;
				}
			}
			start++;
		}
		return count;
	}
	
	public static int collectMatchesIn(final Locatable[] array, int start, final int e,
			final PairSet region, final ObjectArray result) {
		// Same scan as collectMatches, but membership is decided by region.contains.
		int count = 0;
		Locatable cell;
		while (start < e) {
			cell = array[start];
			if (cell != null) {
				if (region.contains(cell.getX(), cell.getY())) {
					if (result != null) {
						result.add(cell);
					}
					count++;
				}
			}
			start++;
		}
		return count;
	}
	
	public static PairSet fillGrid(final PairSet grid, final ObjectArray elements) {
		Locatable node;
		int i = 0;
		int found = 0;
		// Stops once getNonNullCount entries have been seen, so slots after the last non-null are
		// not read; nulls before it are skipped.
		final int count = elements.getNonNullCount();
		while (found < count) {
			node = (Locatable) elements.elementAt(i);
			if (node != null) {
				grid.add(node.getX(), node.getY());
				found++;
			}
			i++;
		}
		return grid;
	}
	
	public static PairSet toGrid(final ObjectArray elements) {
		// Capacity is the list size and growth is 0.
		return fillGrid(new PairSet(elements.getSize(), 0), elements);
	}
	
	public static TripleSet toHistogram(final PairSet grid) {
		final int size = grid.getCount();
		if (size != 0) {
			final TripleSet histogram = new TripleSet(size, size);
			int x;
			int y;
			int temp;
			for (int i = 0; i < size; i++) {
				x = grid.firstOf(i);
				y = grid.secondOf(i);
				// Each distinct pair gets one row with its count in column 2, in first-seen order;
				// for example (1,2), (1,2), (3,4) give (1,2,2) and (3,4,1).
				temp = histogram.findPair(x, y);
				if (temp == -1) {
					histogram.add(x, y, 1);
				} else {
					histogram.setAt2D(histogram.getAt2D(temp, 2) + 1, temp, 2);
				}
			}
			return histogram;
		}
		// An empty grid yields null, not an empty TripleSet.
		return null;
	}
	
	public static boolean matchesCell(final GridCell g, final int x, final int y) {
		// Unlike matchesPair, only the query may be the -2 wildcard; a cell holding -2 matches
		// only a query of -2.
		return ((x == -2) || (x == g.x))
				&& ((y == -2) || (y == g.y));
	}
	
	public static boolean sameCell(final GridCell a, final GridCell b) {
		return a.x == b.x && a.y == b.y;
	}
	
	public static int compareCells(final GridCell a, final GridCell b) {
		// Orders by x, then by y; 1 means a comes first, 2 means a comes after, and 0 means equal,
		// so (1,5) against (2,0) gives 1.
		if (a.x < b.x) {
			return 1;
		}
		if (a.x > b.x) {
			return 2;
		}
		if (a.y < b.y) {
			return 1;
		}
		if (a.y > b.y) {
			return 2;
		}
		return 0;
	}
	
	public static int indexOfMatch(final Locatable[] array, int start, final int e,
			final int x, final int y) {
		Locatable entry;
		// Returns the first matching index in [start, e), or -1.
		while (start < e) {
			entry = array[start];
			if (entry != null) {
				if (matches(entry, x, y)) {
					return start;
				}
			}
			start++;
		}
		return -1;
	}
	
	/**
	 * All size slots are scanned, and null slots are skipped. The backing array must be a
	 * Locatable[] or the cast throws ClassCastException.
	 */
	public static int indexOfMatch(final ObjectArray entries, final boolean allowNull,
			final int x, final int y) {
		if (allowNull) {
			return indexOfMatch((Locatable[]) entries.getArray(), 0, entries.getSize(), x, y);
		}
		return indexOfMatch((Locatable[]) entries.getArray(), 0, entries.getSize(), x, y);
	}
	
	public static int collectMatches(final ObjectArray entries, final boolean allowNull,
			final int x, final int y, final ObjectArray result) {
		// Either value of allowNull leads to the same full scan with null slots skipped.
		if (allowNull) {
			return collectMatches((Locatable[]) entries.getArray(), 0, entries.getSize(),
					 x, y, result);
		}
		return collectMatches((Locatable[]) entries.getArray(), 0, entries.getSize(), x, y, result);
	}
	
	public static int collectMatchesIn(final ObjectArray entries, final boolean allowNull,
			final PairSet region, final ObjectArray result) {
		if (allowNull) {
			return collectMatchesIn((Locatable[]) entries.getArray(), 0, entries.getSize(),
					 region, result);
		}
		return collectMatchesIn((Locatable[]) entries.getArray(), 0, entries.getSize(), region, result);
	}
	
	// -2 on either side matches any value
	public static boolean matchesPair(final int foundX, final int foundY,
			final int queryX, final int queryY) {
		// For example found (-2, 3) matches query (7, 3) but not (7, 4).
		return ((foundX == -2) || (queryX == -2) || (queryX == foundX))
				&& ((foundY == -2) || (queryY == -2) || (queryY == foundY));
	}
	
	public static String describeCell(final int x, final int y, final char symbol, final TextLookup names) {
		// Joins the column text for x, the symbol, and the name of value y in column x.
		return names.getText(x) + symbol + names.getName(x, y);
	}
}
