package com.nornetor.d.grid;

import com.nornetor.arrays.ObjectArray;

/**
 * Wrapper for basic indexed cell structure
 */
public class CellIndex {
	private ObjectArray cells = new ObjectArray(16, 16);

	/**
	 * @param aCell to put into index
	 * @return index added at
	 */
	public int add(final Cell aCell) {
		cells.add(aCell);
		// The position in cells; this class never removes, so it stays valid.
		return cells.getSize() - 1;
	}

	/**
	 * @param anX
	 * @param aY
	 * @return matching cell or null
	 */
	public Cell find(final int anX, final int aY) {
		for (int i = 0, sz = cells.getSize(); i < sz; ++i) {
			final Cell cell = (Cell) cells.elementAt(i);
			// Linear scan; the first matching cell wins.
			if (GridUtil.matchesPair(cell.x, cell.y, anX, aY)) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * @param anIndex
	 * @return cell at index
	 */
	public Cell get(final int anIndex) {
		return (Cell) cells.elementAt(anIndex);
	}

	/**
	 * @return number of items in this index
	 */
	public final int size() {
		return cells.getSize();
	}
}
