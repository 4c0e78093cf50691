package com.nornetor.d.aj.text;

import com.nornetor.engine.naming.StringTable;

/**
 * Composite of name elements, one per index into a string table.
 */
public class NameListElement extends CompositeElement {
	/**
	 * Constructor.
	 * @param aStringTable
	 * @param anIndexes list of indexes into the string table
	 */
	public NameListElement(final StringTable aStringTable, final int[] anIndexes) {
		// One single-index NameElement per entry, so size() equals anIndexes.length.
		super(NameElement.createAll(aStringTable, anIndexes));
	}
}
