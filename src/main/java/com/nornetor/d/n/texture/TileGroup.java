/*
 * RuleSet that also owns a growable list of ImageFragment tiles, built from explicit fragments or
 * from one fragment cut from a grid pair. The constructors chain down to the first, which passes
 * rules and symbols to RuleSet and adds any tiles given. getOffset and getContentSize work from
 * the tile count, adjusted by an optional index map.
 */
package com.nornetor.d.n.texture;

import com.nornetor.arrays.IntArray;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.grid.RuleSet;

public class TileGroup extends RuleSet {
	/**
	 * Created on the first addTile, so it is null when the group was built with null tiles.
	 */
	private ObjectArray tiles;
	private IntArray indexMap;
	/**
	 * -1 until changed; only read here.
	 */
	private int activeIndex = -1;

	public TileGroup (int[] rules, String[] symbols, ImageFragment[] tiles) {
		super(rules, 2, symbols);
		if (tiles != null) {
			addTiles(tiles);
		}
	}

	public TileGroup (int[] rules, String symbol, ImageFragment[] tiles) {
		this(rules, new String[] { symbol }, tiles);
	}

	public TileGroup (int[] rules, String symbol, ImageFragment tile) {
		this(rules, new String[] { symbol }, new ImageFragment[] { tile });
	}

	public TileGroup (int rule1, int rule2, String symbol, ImageFragment[] tiles) {
		this(new int[] { rule1, rule2 }, new String[] { symbol }, tiles);
	}

	public TileGroup (int rule1, int rule2, String symbol, ImageFragment tile) {
		this(new int[] { rule1, rule2 }, new String[] { symbol }, new ImageFragment[] { tile });
	}

	/**
	 * A single tile from cell gridIndex.
	 */
	public TileGroup (int rule1, int rule2, String symbol, Grid grid, Grid imageGrid, int gridIndex) {
		this(rule1, rule2, symbol, grid, imageGrid, gridIndex, 1);
	}

	/**
	 * Every cell of grid, from 0 to its count.
	 */
	public TileGroup (int rule1, int rule2, String symbol, Grid grid, Grid imageGrid) {
		this(rule1, rule2, symbol, grid, imageGrid, 0, grid.getCount());
	}

	public TileGroup (int rule1, int rule2, String symbol, Grid grid, Grid imageGrid, int start, int count) {
		this(rule1, rule2, symbol, new ImageFragment(grid, imageGrid, start, count));
	}

	public void addTiles (ImageFragment[] tiles) {
		for (int i = 0; i < tiles.length; i++) {
			addTile(tiles[i]);
		}
	}

	public void addTile (ImageFragment tile) {
		if (tiles == null) {
			tiles = new ObjectArray(1, 4);
		}
		tiles.add(tile);
	}

	public final ImageFragment getTile (int index) {
		// Indexes past the end give null rather than an exception.
		return index < tiles.getSize() ? (ImageFragment) tiles.elementAt(index) : null;
	}

	public final ImageFragment getFirstTile () {
		return getTile(0);
	}

	public final int getTileCount () {
		return tiles.getSize();
	}

	public final int getOffset (int model) {
		IntArray map = indexMap;
		// Without an index map the offset is the tile count. With one, models inside the map read
		// their entry and models past it fall back to getContentSize.
		return map == null ? getTileCount() :
			model < map.getSize() ? indexMap.get(model) : getContentSize();
	}

	public final int getContentSize () {
		// The tile count, less indexMap.computeHash() when a map is set.
		return getTileCount() - (indexMap == null ? 0 : indexMap.computeHash());
	}

	public final int getActiveIndex () {
		return activeIndex;
	}
}
