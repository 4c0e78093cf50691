package com.nornetor.d.game;

/**
 * Compares two int keys
 */
public abstract class CellComparator {

	/**
	 * GridIndexer returns 0, 1, 2 or -1 here, not a signed difference.
	 */
	public abstract int compare(int a, int b);
}
