/*
 * Describes a final-field layout of equally sized cells placed on a regular pitch from an origin,
 * filled row by row or column by column, and maps a cell index to its position. The shorter
 * constructors funnel into the full one, filling in pitch, margins, count and layout flags.
 * Derived grids (scaled, offset, mirrored, sub-grids) are new instances. Margins are kept so the
 * distance from margin to origin, the layout width and height, carries across derivations.
 * findCellIndex treats an array of grids as one concatenated index space.
 */
package com.nornetor.d.n.texture;

import com.nornetor.bounds.HasAspectRatio;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.listeners.Copyable;

public class Grid implements HasAspectRatio, Copyable {
	private final float originX, originY;
	public final float cellWidth, cellHeight, pitchX, pitchY, marginX, marginY;
	private final float zoom;
	public final int columns, rows, count;
	/**
	 * Each int flag is stored as a boolean where 0 means true; getRowMajorFlag and getWrapFlag
	 * turn them back into 0 or 1.
	 */
	private final boolean rowMajor, fullRows;

	public Grid (float x, float y, float w, float h, float pitchX, float pitchY,
			float fwd, float right, int columns, int rows, int count,
			int layout, int wrapLayout, float zoom) {
		this.originX = x;
		this.originY = y;
		this.cellWidth = w;
		this.cellHeight = h;
		this.pitchX = pitchX;
		this.pitchY = pitchY;
		this.marginX = fwd;
		this.marginY = right;
		this.columns = columns;
		this.rows = rows;
		this.count = count;
		this.rowMajor = layout == 0;
		this.fullRows = wrapLayout == 0;
		this.zoom = zoom;
	}

	/**
	 * Margins come from LayoutUtil choosing between the cell's near and far edge by the anchor
	 * bits. The wrap flag is fixed at 1 (fullRows false) and zoom is h / w, so 32 wide by 16 high
	 * gives zoom 0.5 and getAspectRatio 2.
	 */
	public Grid (float x, float y, float w, float h, float pitchX, float pitchY,
			int columns, int rows, int count, int anchor, int layout) {
		this(x, y, w, h, pitchX, pitchY,
			 LayoutUtil.selectByFlags(x, x + w, anchor),
			 LayoutUtil.selectByFlagsVertical(y, y + h, anchor),
			 columns, rows, count,
			 layout, 1, h / w);
	}

	/**
	 * Full grid: count is columns * rows, laid out row-major.
	 */
	public Grid (float x, float y, float w, float h, float pitchX, float pitchY,
			int columns, int rows, int anchor) {
		this(x, y, w, h, pitchX, pitchY, columns, rows,
			 columns * rows, anchor, 0);
	}

	/**
	 * Pitch equals the cell size, so cells touch with no gap.
	 */
	public Grid (float x, float y, float w, float h, int columns, int rows, int anchor) {
		this(x, y, w, h, w, h, columns, rows, anchor);
	}

	/**
	 * A single cell, 1 by 1.
	 */
	public Grid (float x, float y, float w, float h, int anchor) {
		this(x, y, w, h, 1, 1, anchor);
	}

	public Grid (Grid grid) {
		originX = grid.originX;
		originY = grid.originY;
		cellWidth = grid.cellWidth;
		cellHeight = grid.cellHeight;
		pitchX = grid.pitchX;
		pitchY = grid.pitchY;
		marginX = grid.marginX;
		marginY = grid.marginY;
		zoom = grid.zoom;

		columns = grid.columns;
		rows = grid.rows;
		count = grid.count;
		rowMajor = grid.rowMajor;
		fullRows = grid.fullRows;
	}

	/**
	 * Divides every length by the integer factors using float division, so 10 / 4 gives 2.5.
	 * Counts, order and zoom are kept, and fullRows is set to true whatever the source had.
	 */
	public Grid (Grid grid, int xScale, int yScale) {
		originX = grid.originX / xScale;
		originY = grid.originY / yScale;
		cellWidth = grid.cellWidth / xScale;
		cellHeight = grid.cellHeight / yScale;
		pitchX = grid.pitchX / xScale;
		pitchY = grid.pitchY / yScale;
		marginX = grid.marginX / xScale;
		marginY = grid.marginY / yScale;
		zoom = grid.zoom;

		columns = grid.columns;
		rows = grid.rows;
		count = grid.count;
		rowMajor = grid.rowMajor;
		fullRows = true;
	}

	@Override
	public Object copy () {
		return new Grid(this);
	}

	public Grid scaledByFactors (int xScale, int yScale) {
		return new Grid(this, xScale, yScale);
	}

	public Grid scaled (int scale) {
		return new Grid(this, scale, scale);
	}

	/**
	 * Mirrors each cell horizontally: the origin moves one cell right and the width turns
	 * negative, so getX to getRight spans the same range in reverse. marginX grows by the same
	 * cellWidth, leaving getLayoutWidth unchanged.
	 */
	public Grid offsetByCell () {
		return new Grid(originX + cellWidth, originY,
						-cellWidth, cellHeight,
						pitchX, pitchY,
						marginX + cellWidth, marginY,
						columns, rows, count,
						getRowMajorFlag(), getWrapFlag(), zoom);
	}

	/**
	 * Moves only the margins: cell positions stay put, while getLayoutWidth and getLayoutHeight
	 * shrink by x and y.
	 */
	public Grid offset (float x, float y) {
		return new Grid(originX, originY, cellWidth, cellHeight, pitchX, pitchY,
						marginX + x, marginY + y,
						columns, rows, count,
						getRowMajorFlag(), getWrapFlag(), zoom);
	}

	/**
	 * Sizes the sub-grid to hold count cells in this grid's order: row-major with 4 columns and
	 * count 6 gives 4 columns and (6 - 1) / 4 + 1 = 2 rows. Its origin is the corner of cell
	 * index, and its margins are chosen so its layout width and height equal this grid's.
	 */
	public Grid subGrid (int index, int count) {
		int layout = getRowMajorFlag();
		int columns, rows;
		if (layout == 0) {
			columns = Math.min(count, this.columns);
			rows = (count - 1) / this.columns + 1;
		} else {
			columns = (count - 1) / this.rows + 1;
			rows = Math.min(count, this.rows);
		}

		float left = getMinX(index);
		float bottom = getMinY(index);

		return new Grid(left, bottom, cellWidth, cellHeight, pitchX, pitchY,
						left - getLayoutWidth(), bottom - getLayoutHeight(),
						columns, rows, count,
						layout, getWrapFlag(), zoom);
	}

	public final int getCount () {
		return count;
	}

	public final int getRowMajorFlag () {
		return rowMajor ? 0 : 1;
	}

	public final int getWrapFlag () {
		return fullRows ? 0 : 1;
	}

	/**
	 * Row-major takes the column from index % columns and the row from index / columns;
	 * column-major uses index / rows and index % rows. With 3 columns, row-major, index 4 is
	 * column 1, row 1, so x is originX + pitchX.
	 */
	public final float getX (int index) {
		return rowMajor ? originX + pitchX * (index % columns) :
						  originX + pitchX * (index / rows);
	}

	public final float getY (int index) {
		return rowMajor ? originY + pitchY * (index / columns) :
						  originY + pitchY * (index % rows);
	}

	public final float getRight (int index) {
		return getX(index) + cellWidth;
	}

	public final float getBottom (int index) {
		return getY(index) + cellHeight;
	}

	public final float getCenterX (int index) {
		return getX(index) + cellWidth / 2f;
	}

	public final float getCenterY (int index) {
		return getY(index) + cellHeight / 2f;
	}

	public final float getMinX (int index) {
		return getX(index);
	}

	public final float getMinY (int index) {
		return getY(index);
	}

	public final float getCellWidth () {
		return cellWidth;
	}

	public final float getCellHeight () {
		return cellHeight;
	}

	/**
	 * Distance from margin to origin, not the span of the cells.
	 */
	public final float getLayoutWidth () {
		return originX - marginX;
	}

	public final float getLayoutHeight () {
		return originY - marginY;
	}

	@Override
	public final float getAspectRatio () {
		return 1 / zoom;
	}

	@Override
	public final float getInverseAspectRatio () {
		return zoom;
	}

	/**
	 * Walks the grids with j counting the cells of the grids already passed, and stops at the
	 * first grid whose range covers globalIndex. When an array is given, it writes the offset
	 * within that grid to localIndex[0]. With counts 3 and 5, global index 4 returns grid 1 with
	 * local index 1; an index at or past the total returns -1.
	 */
	public static final int findCellIndex (Grid[] grids, int globalIndex, int[] localIndex) {
		for (int i = 0, j = 0; i < grids.length; j += grids[i++].getCount()) {
			if (j + grids[i].getCount() > globalIndex) {
				if (localIndex != null) {
					localIndex[0] = globalIndex - j;
				}
				return i;
			}
		}
		return -1;
	}
}
