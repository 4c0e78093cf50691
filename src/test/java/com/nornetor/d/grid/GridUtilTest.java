/*
 * Checks grid cells found by x, y coordinate, where -2 matches any value. The tests also turn pair
 * lists into histograms, collect coordinates of objects, and visit each cell only once.
 */
package com.nornetor.d.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nornetor.arrays.ObjectArray;

import org.junit.Test;

/** Cells on a grid: searching by coordinate, counting and collecting coordinates. */
public class GridUtilTest
{
	@Test
	public void histogramCountsEachCell()
	{
		// The ints are read as pairs (1,2), (1,2) and (3,4). Repeats become a count in the third
		// slot.
		TripleSet h = GridUtil.toHistogram(new PairSet(new int[] { 1, 2, 1, 2, 3, 4 }));
		assertEquals(2, h.getCount());
		assertEquals(2, h.thirdOf(1, 2));
		assertEquals(1, h.thirdOf(3, 4));
		// An empty set gives null.
		assertNull(GridUtil.toHistogram(new PairSet(0, 0)));
	}

	@Test
	public void cellsAreFoundByCoordinateWithWildcards()
	{
		Locatable[] cells = { new GridCell(0, 0), null, new GridCell(2, 1), new GridCell(2, 3) };
		ObjectArray found = new ObjectArray(4, 4);
		// x 2 with y -2 matches (2,1) and (2,3). The null cell is skipped and order is kept.
		assertEquals(2, GridUtil.collectMatches(cells, 0, 4, 2, -2, found));
		assertSame(cells[3], found.elementAt(1));
		assertEquals(3, GridUtil.indexOfMatch(cells, 0, 4, 2, 3));
		// With null output, matches are still counted.
		assertEquals(1, GridUtil.collectMatchesIn(cells, 0, 4, PairSet.single(0, 0), null));
		assertTrue(GridUtil.matchesPair(-2, 5, 7, 5));
		// The result is 1 when x differs and 2 when only y does.
		assertEquals(1, GridUtil.compareCells(new GridCell(1, 9), new GridCell(2, 0)));
		assertEquals(2, GridUtil.compareCells(new GridCell(1, 9), new GridCell(1, 3)));

		CellIndex index = new CellIndex();
		index.add(new Cell(4, 4));
		Cell wild = new Cell(-2, 5);
		index.add(wild);
		// The stored -2 matches any x, so (9, 5) finds it. y 6 matches neither cell.
		assertSame(wild, index.find(9, 5));
		assertNull(index.find(9, 6));
	}

	@Test
	public void visitedCellsAreGatheredOnce()
	{
		ObjectArray elements = new ObjectArray(4, 4);
		elements.add(new GridCell(1, 1));
		elements.add(null);
		elements.add(new GridCell(2, 2));
		// Null elements are skipped.
		PairSet grid = GridUtil.toGrid(elements);
		assertEquals(2, grid.getCount());

		PairSet seen = new PairSet(4, 4);
		CoordinateVisitor visitor = new CoordinateVisitor();
		visitor.configure(seen);
		visitor.accept(new GridCell(1, 1));
		visitor.accept(new GridCell(1, 1));
		visitor.accept("not a cell");
		// The repeated cell and the non-cell object add nothing.
		assertEquals(1, seen.getCount());
		CoordinateMatcher m = new CoordinateMatcher();
		m.setValues(-2, 1);
		assertTrue(m.accept(new GridCell(7, 1)));
	}
}
