package com.nornetor.d.game;

/**
 * Flattened array indexing
 */
public class GridIndexer extends CellComparator {

	private final int sizeX;
	private final int sizeY;
	private final int sizeZ;
	private final int baseIndex;

	public GridIndexer(int sx, int sy, int sz, int root) {
		sizeX = sx;
		sizeY = sy;
		sizeZ = sz;
		baseIndex = root;
	}

	public GridIndexer() {
		this(1000, 1000, 1000, 1);
	}
	/**
	 * @return flattened index
	 */
	public int toIndex(int x, int y, int z) {
		// With default sizes, toIndex(2, 3, 4) = 4 + 3000 + 2000000 = 2003004, and xOf, yOf and
		// zOf then give 4, 3 and 2. The result stays in int range only while x is below 2148.
		return z + sizeX * y + sizeX*sizeY*x;
	}

	public final int origin() {
		// This is 0 unless toIndex is overridden, because baseIndex is not part of toIndex.
		return toIndex(0, 0, 0);
	}

	/**
	 * Row
	 */
	public int yOf(int i) {
		return (i / sizeX) % sizeY;
	}

	/**
	 * Column
	 */
	public int xOf(int i) {
		return i % sizeX;
	}
	
	/**
	 * Layer
	 */
	public int zOf(int i) {
		return i / sizeX / sizeY;
	}

	/**
	 * Compares by row, then by column.
	 * 
	 * @return 0 if equal, 1 if the first comes before, 2 if it comes after,
	 *         -1 if either index is -1
	 */
	@Override
	public int compare(int ia, int ib) {
		// Two -1 indexes return 0 here, before the -1 check.
		if (ia == ib)
			return 0;
		if (ia == -1 || ib == -1) return -1;
		int ay = yOf(ia);
		int by = yOf(ib);
		if (ay < by)
			return 1;
		if (ay > by)
			return 2;

		int ax = xOf(ia);
		int bx = xOf(ib);

		if (ax < bx)
			return 1;
		if (ax > bx)
			return 2;
		// The layer is not compared, so indexes on different layers with the same row and column
		// return 0.
		return 0;
	}
	
	/** 
	 * Linear layout
	 */
	public int toSlotIndex(int i) {
		int y = yOf(i);
		int x = xOf(i);
		int phase = y;
		// With default sizes, index 2003004 has row 3 and column 4, giving slot 1 + 4 + 3000 =
		// 3005.
		return baseIndex+x+sizeZ*phase;
	}

	public int fromSlotIndex(int i) {
		int z;
		if (i<baseIndex) z = -1;
		else {
			int d = i-baseIndex;
			int x = d/sizeZ;
			int y = d%sizeZ;
			// Slot 3005 gives back 3004: the layer is not kept in slots.
			z = toIndex(0, x, y);
		}
		return z;
	}

}
