package com.nornetor.d.aj.text;

import com.nornetor.engine.naming.StringTable;

/**
 * Returns a single text element based on a strings array.
 */
public class NameElement extends ElementCounter {
	protected int index;
	protected int length;

	/**
	 * @param aStringTable
	 * @param anIndex where the name starts
	 * @param aLength length of name
	 */
	public NameElement(final StringTable aStringTable, final int anIndex, final int aLength) {
		super(aStringTable);
		index = anIndex;
		length = aLength;
	}

	/**
	 * Convenience constructor - length is the size of the string table.
	 * @param aStringTable
	 * @param anIndex
	 */
	public NameElement(final StringTable aStringTable, final int anIndex) {
		// Length defaults to the whole table size, so a null table throws here.
		this(aStringTable, anIndex, aStringTable.size());
	}

	/**
	 * Overidden method.
	 * @see ElementCounter#textAt(int)
	 */
	@Override
	public String textAt(final int anIndex) {
		// anIndex is ignored, so every index gives the same name, which matches size() of 1. Needs
		// a non-null stringTable.
		return stringTable.getNameAt(index, length);
	}

	public final int getIndex() {
		return index;
	}

	/**
	 * Convenience method. Creates one from each index of table.
	 * @param aStringTable
	 * @param anIndexes
	 * @return fixed-size array of new objects
	 */
	public static NameElement[] createAll(final StringTable aStringTable, final int[] anIndexes) {
		final NameElement[] rtn = new NameElement[anIndexes.length];
		for (int i = 0; i < anIndexes.length; ++i) {
			// Uses the two-argument constructor, so each length is the table size.
			rtn[i] = new NameElement(aStringTable, anIndexes[i]);
		}
		return rtn;
	}

	/** @see ElementCounter#size() */
	@Override
	public int size() {
		return 1;
	}
}
