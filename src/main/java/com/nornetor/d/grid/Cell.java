/*
 * Grid cell with a fixed position, per-cell flags inherited from FlagArray, and a key, text and
 * weight that can be changed later; CellIndex stores cells and finds them by position.
 */
package com.nornetor.d.grid;

import com.nornetor.d.flags.FlagArray;

/**
 * Grid element allowing search
 */
public class Cell extends FlagArray implements Locatable {
	/**
	 * These are package-visible so CellIndex.find can read them directly, and final so a cell's
	 * position never changes after it is built.
	 */
	final int x, y;
	private String key, text;
	private int weight;

	public Cell(final int anX, final int aY) {
		x = anX; y = aY;
	}

	/** Implementing method */
	@Override
	public final int getX() {
		return x;
	}

	/** Likewise */
	@Override
	public final int getY() {
		return y;
	}

	/**
	 * Key and text are always replaced together.
	 */
	public final void setKeyAndText(final String aKey, final String aText) {
		key = aKey; text = aText;
	}

	public final String getKey() {
		return key;
	}

	public final String getText() {
		return text;
	}

	/**
	 * Sets cell weight.
	 */
	public void setWeight(final int aWeight) {
		weight = aWeight;
	}
}
