package com.nornetor.d.aj.text;

import com.nornetor.engine.naming.FourCc;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.text.StringListener;
import com.nornetor.d.text.StringUtils;

/**
 * Name list whose names are each formatted into a prefix.
 */
public class PrefixedNameListElement extends NameListElement {
	private final ElementCounter prefix;

	/**
	 * Constructor.
	 * @param aStringTable
	 * @param aPrefix to combine with returned string
	 * @param anIndexes list of indexes into the string table
	 */
	public PrefixedNameListElement(final StringTable aStringTable, final ElementCounter aPrefix,
		final int[] anIndexes) {
		super(aStringTable, anIndexes);
		prefix = aPrefix;
	}

	/** Disambiguating constructor = creates indexes */
	public PrefixedNameListElement(final StringTable aStringTable, final ElementCounter aPrefix,
		final int anIndex, final int aNumToName) {
		// aNumToName sets the length of the index array, and so size().
		this(aStringTable, aPrefix, FourCc.fillPacked(anIndex, 0, new int[aNumToName]));
	}

	/** Overidden method. */
	@Override
	public String textAt(final int anIndex) {
		// The name at anIndex is formatted into index 0 of the prefix.
		return StringUtils.format(prefix.textAt(0), (Object) super.textAt(anIndex));
	}

	/** Overridden method. */
	@Override
	public void visit(final StringListener aListener) {
		aListener.accept(prefix.textAt(0));
		// Sends the prefix format once, then each unformatted name.
		for (int i = 0, sz = size(); i < sz; ++i) {
			aListener.accept(super.textAt(i));
		}
	}
}
