/*
 * Accumulates, over a set of grids, the total cell count and the smallest and largest cell width
 * and cell height seen. The constructor seeds the extremes and then folds in every grid of the
 * array.
 */
package com.nornetor.d.n.texture;

public class Bounds {
	public float minX, minY, maxX, maxY;
	public int count;

	public Bounds (Grid[] grids) {
		// Seeding min with MAX_VALUE and max with -MAX_VALUE lets the first included grid set both
		// ends. With an empty array they keep these values and count stays 0.
		minX = minY = Float.MAX_VALUE;
		maxX = maxY = -Float.MAX_VALUE;
		includeAll(grids);
	}

	public void include (Grid grid) {
		count += grid.getCount();

		// The X extremes track cell width and the Y extremes track cell height, not positions:
		// widths 8 then 16 give minX 8 and maxX 16.
		float minX = grid.getCellWidth();
		float minY = grid.getCellHeight();
		this.minX = Math.min(this.minX, minX);
		this.minY = Math.min(this.minY, minY);
		this.maxX = Math.max(this.maxX, minX);
		this.maxY = Math.max(this.maxY, minY);
	}

	public void includeAll (Grid[] grids) {
		for (int i = 0; i < grids.length; i++) {
			include(grids[i]);
		}
	}
}
