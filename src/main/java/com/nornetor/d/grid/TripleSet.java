package com.nornetor.d.grid;

/**
 * PairSets with a third value.
 */
public class TripleSet extends PairSet {
	/**
	 * @param aSize
	 * @param aCapacity
	 */
	public TripleSet(final int aSize, final int aCapacity) {
		// Step 3: each entry takes three slots.
		super(aSize, aCapacity, 3);
	}

	/** Copy constructor */
	public TripleSet(final TripleSet aTripleSet) {
		super(aTripleSet);
	}

	/** Overridden copy */
	@Override
	public Object copy() {
		return new TripleSet(this);
	}

	public void add(final int a1stDigit, final int a2ndDigit, final int a3rdDigit) {
		// The first two values go in before the third, matching columns 0, 1 and 2.
		super.add(a1stDigit, a2ndDigit); add(a3rdDigit);
	}

	public final int getThird(final int anIndex) {
		return getAt2D(anIndex, 2);
	}

	/**
	 * @param aFirst to find
	 * @param aSecond to find
	 * @return matching third value, or -1 if not found
	 */
	public final int thirdOf(final int aFirst, final int aSecond) {
		// Wildcard lookup; the first matching entry's third value is returned.
		final int index = findPair(aFirst, aSecond);
		return (index == -1)
			? -1
			: getAt2D(index, 2);
	}

	/** Overridden method - adds third value */
	@Override
	public String describePair(final int aPairIndex, final char aSeparator,
		final TextLookup aTextLookup) {
		// The third value is written as a plain number, and addParsedAt reads it back with
		// Integer.valueOf, which throws on non-numeric text.
		return super.describePair(aPairIndex, aSeparator, aTextLookup) + aSeparator
			+ Integer.toString(getThird(aPairIndex));
	}

	@Override
	protected void addParsedAt(final String[] anElements, final int anItem,
		final TextLookup aTextLookup) {
		final int start = anItem * getWidth();
		final int v1 = aTextLookup.indexOf(anElements[start + 0]);
		final int v2 = aTextLookup.getValue(v1, anElements[start + 1]);
		add(v1, v2, Integer.valueOf(anElements[start + 2]).intValue());
	}
}
