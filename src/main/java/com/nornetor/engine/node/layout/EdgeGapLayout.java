package com.nornetor.engine.node.layout;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;

/**
 * Paged grid (kind 25 of the list scenes): its children fill pages of columns * rows cells, row
 * by row, and the pages lie side by side along x, each as large as the box this node is given.
 * Inside a page the cells keep edge gaps at the min and max edges of each axis (as ArmNode reads
 * them) and a gap between each other.
 */
public class EdgeGapLayout extends SceneNode {
	private int columns = 1;
	private int rows = 1;
	/**
	 * The gap between cells per axis: an ideal one, which shrinks to what is left over (never
	 * below 0), so Float.MAX_VALUE spreads the cells over the page.
	 */
	private final float[] gap = new float[2];
	private final float[] edgeMin = new float[2];
	private final float[] edgeMax = new float[2];

	public EdgeGapLayout(BaseScene scene) {
		super(scene, 25, 0x0);
		// Word-2 flag 4 makes setBounds take this node's box from combineBounds.
		addFlagsAt(2, 4);
	}

	public EdgeGapLayout(EdgeGapLayout source) {
		super(source);
		columns = source.columns;
		rows = source.rows;
		for (int axis = 0; axis < 2; axis++) {
			gap[axis] = source.gap[axis];
			edgeMin[axis] = source.edgeMin[axis];
			edgeMax[axis] = source.edgeMax[axis];
		}
	}

	@Override
	public Object copy() {
		return new EdgeGapLayout(this);
	}

	public void configure(int columns, int rows, float gapX, float gapY,
			float edgeMinX, float edgeMinY, float edgeMaxX, float edgeMaxY) {
		this.columns = columns;
		this.rows = rows;
		gap[0] = gapX;
		gap[1] = gapY;
		edgeMin[0] = edgeMinX;
		edgeMin[1] = edgeMinY;
		edgeMax[0] = edgeMaxX;
		edgeMax[1] = edgeMaxY;
		markDirty();
	}

	private int getPageCount() {
		int count = children == null ? 0 : children.getNonNullCount();
		// At least one page, so an empty grid still takes the box it is given.
		return count == 0 ? 1 : (count - 1) / (columns * rows) + 1;
	}

	/**
	 * The given box is one page; the grid is as wide as all its pages.
	 */
	@Override
	protected BoundingBox combineBounds(BoundingBox bounds, BoundingBox out) {
		out.set(bounds.minX, bounds.minY, bounds.minZ,
				bounds.minX + bounds.getWidth() * getPageCount(), bounds.maxY, bounds.maxZ);
		return out;
	}

	@Override
	protected void onAction(BoundingBox bounds) {
		ObjectArray list = children;
		int count = list == null ? 0 : list.getNonNullCount();
		if (count == 0) return;
		SceneNode[] array = (SceneNode[]) list.getArray();
		// Every cell is as large as the largest child on each axis.
		float[] cell = new float[2];
		for (int i = 0, j = 0; i < count; j++) {
			SceneNode child = array[j];
			if (child == null) continue;
			BoundingBox b = child.getBounds();
			if (b != null) {
				cell[0] = Math.max(cell[0], b.getWidth());
				cell[1] = Math.max(cell[1], b.getHeight());
			}
			i++;
		}
		float pageWidth = bounds.getWidth() / getPageCount();
		int[] cells = { columns, rows };
		float[] start = new float[2];
		float[] step = new float[2];
		for (int axis = 0; axis < 2; axis++) {
			float space = (axis == 0 ? pageWidth : bounds.getHeight()) - edgeMin[axis] - edgeMax[axis];
			int n = cells[axis];
			float content = cell[axis] * n;
			float g = gap[axis];
			if (n > 1 && g * (n - 1) > space - content) g = Math.max((space - content) / (n - 1), 0);
			step[axis] = cell[axis] + g;
			// The block of cells is centred between the edge gaps.
			start[axis] = bounds.getMin(axis) + edgeMin[axis] + (space - content - (n > 1 ? g * (n - 1) : 0)) / 2;
		}
		int perPage = columns * rows;
		for (int i = 0, j = 0; i < count; j++) {
			SceneNode child = array[j];
			if (child == null) continue;
			BoundingBox b = child.getBounds();
			if (b != null) {
				int page = i / perPage;
				int index = i % perPage;
				// Each child is centred in its cell.
				float x = start[0] + page * pageWidth + (index % columns) * step[0] + (cell[0] - b.getWidth()) / 2;
				float y = start[1] + (index / columns) * step[1] + (cell[1] - b.getHeight()) / 2;
				child.getValidTransform().setPosition(x - b.minX, y - b.minY, 0f);
			}
			i++;
		}
	}
}
