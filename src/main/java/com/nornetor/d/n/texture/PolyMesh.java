/*
 * Draws and measures groups of sprite cells stored in two packed short arrays. indexData[group +
 * 1] points to a group record: a cell count, then four shorts per cell (point record number, a
 * per-cell value, x, y). pointData holds five-short point records from offset 2 (sheet number,
 * source x, y, width, height). pointData[1] is added to a sheet number to find the bitmap in the
 * ResourceBank. drawCells paints each cell at its x, y plus an origin, and addRects unions the
 * aligned rectangles of the cells.
 */
package com.nornetor.d.n.texture;

import com.nornetor.bounds.Rect2D;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.LayoutUtil;

public class PolyMesh extends Shape {
	/**
	 * Scratch rectangle shared by every PolyMesh and overwritten on each addRects call.
	 */
	private static Rect2D tmpRect = new Rect2D();
	private short[] indexData;
	private short[] pointData;

	public PolyMesh (short[] indexData, short[] pointData) {
		this.indexData = indexData;
		this.pointData = pointData;
	}

	private int getOffset (int index) {
		return indexData[index + 1];
	}

	public void drawCells (Gfx gfx, ResourceBank resources, int index, float originX, float originY) {
		int range = getOffset(index);
		// The first short of the group record is its cell count; the cell entries start right
		// after it.
		int pointOffset = indexData[range + 0];
		index = range + 1;

		// sentinel that no sheet index matches, so the first cell always loads its sheet
		int type = 0x23232323;
		Bitmap2 sheet = null;

		for (int i = 0; i < pointOffset; i++) {
			int cell = getPointIndex(indexData[index + 0]);
			// The bitmap is looked up only when the sheet number differs from the previous cell's,
			// so runs of cells on one sheet reuse it.
			if (pointData[cell + 0] != type) {
				type = pointData[cell + 0];
				sheet = (Bitmap2) resources.getObjectAt(pointData[1] + type);
			}
			// The source region comes from the point record and the cell's second short is passed
			// through. The cell's x and y are shifted by the origin.
			gfx.drawRegion(
				sheet,
				pointData[cell + 1],
				pointData[cell + 2],
				pointData[cell + 3],
				pointData[cell + 4],
				indexData[index + 1],
				indexData[index + 2] + originX,
				indexData[index + 3] + originY,
				0, 0
			);
			// Four shorts per cell entry.
			index += 4;
		}
	}

	public void addRects (int range, Rect2D region) {
		int i = getOffset(range);
		int count = indexData[i + 0];

		i++;
		for (int j = 0; j < count; j++) {
			int cell = getPointIndex(indexData[i + 0]);
			// Aligns a box the size of the point record's width and height at the cell's x, y into
			// tmpRect. It passes flag value 9 and the cell's second short as the last input.
			LayoutUtil.alignBounds(indexData[i + 2], indexData[i + 3],
										pointData[cell + 3], pointData[cell + 4],
										9,
										indexData[i + 1], tmpRect);
			// The first cell replaces whatever region held and later cells are unioned into it.
			// With a count of 0, region is left untouched.
			if (j == 0) {
				region.set(tmpRect.x, tmpRect.y, tmpRect.width, tmpRect.height);
			} else {
				region.unionSized(tmpRect.x, tmpRect.y, tmpRect.width, tmpRect.height);
			}
			i += 4;
		}
	}

	private int getPointIndex (int i) {
		// Point records are five shorts after the first two shorts, so record 3 starts at 5 * 3 +
		// 2 = 17.
		return 5 * i + 2;
	}
}
