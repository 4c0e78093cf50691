package com.nornetor.d.grid;

import com.nornetor.arrays.IntArray;
import com.nornetor.d.text.StringUtils;

/**
 * For most 2D items (esp. coordinates) it's easy to work in terms of generic pairs.
 * This implementation stores a list of primary and secondary items in consecutive memory locations.
 */
public class PairSet extends IntArray {
	/**
	 * One shared instance; anything added to it shows up for every user.
	 */
	public final static PairSet EMPTY = new PairSet(0, 0);

	protected PairSet(final int aSize, final int aCapacity, final int aStep) {
		// Pair counts are scaled to int slots: 3 pairs with step 2 take 6 slots.
		super(aSize * aStep, aCapacity * aStep, aStep);
	}

	/**
	 * Constructor.
	 * @param aSize
	 * @param aCapacity
	 */
	public PairSet(final int aSize, final int aCapacity) {
		this(aSize, aCapacity, 2);
	}

	/** Convenience constructor - second base argument is 0 */
	public PairSet(final int aCapacity) {
		this(aCapacity, 0, 2);
	}

	/**
	 * Constructor.
	 * @param aListOf1st1st values as {first, second, first, second, ...}
	 */
	public PairSet(final int[] aListOf1st1st) {
		this(aListOf1st1st.length / 2, aListOf1st1st.length / 2, 2);
		addAll(aListOf1st1st, 0, aListOf1st1st.length);
	}

	/** Copy constructor */
	public PairSet(final PairSet aPairSet) {
		super(aPairSet);
	}

	/**
	 * Parses aText into a new list.
	 * @param aText text to parse
	 * @param aSeparator
	 * @param aLookup to lookup codes that aren't numerically formatted
	 * @return fully constructed PairSet.
	 */
	public static PairSet parse(final String aText, final char aSeparator, final TextLookup aLookup) {
		final String[] strings = StringUtils.split(aText, aSeparator, true);
		final PairSet rtn = new PairSet(strings.length / 2);
		rtn.addParsed(strings, aLookup);
		return rtn;
	}

	/** Overridden method - copies this.
	 * @see IntArray#copy */
	@Override
	public Object copy() {
		return new PairSet(this);
	}

	public static final PairSet single(final int a1st, final int a2nd) {
		final PairSet rtn = new PairSet(1, 2);
		rtn.add(a1st, a2nd);
		return rtn;
	}

	public void add(final int a1stDigit, final int a2ndDigit) {
		// First then second; this order sets the column layout that firstOf and secondOf read.
		add(a1stDigit); add(a2ndDigit);
	}

	public final void addIfAbsent(final int a1stDigit, final int a2ndDigit) {
		// Wildcard match: a -2 on either side, in the argument or in an entry, counts as already
		// present.
		if (!contains(a1stDigit, a2ndDigit)) {
			add(a1stDigit, a2ndDigit);
		}
	}

	public PairSet addAll(final PairSet aList) {
		for (int i = 0, sz = aList.getCount(); i < sz; ++i) {
			final int dig1 = aList.firstOf(i), dig2 = aList.secondOf(i);
			add(dig1, dig2);
		}
		return this;
	}

	/** Refills this list with the pairs of aList; references to this list see the new contents. */
	public void copyFrom(final PairSet aList) {
		clear();
		addAll(aList);
	}

	public PairSet addAll(final PairSet[] someLists) {
		for (int i = 0; i < someLists.length; ++i) {
			// Null lists are skipped.
			if (someLists[i] != null) addAll(someLists[i]);
		}
		return this;
	}

	/**
	 * Also checks against pairs added earlier in the same call, so duplicates inside aList are
	 * dropped.
	 */
	public PairSet addAllUnique(final PairSet aList) {
		for (int i = 0, sz = aList.getCount(); i < sz; ++i) {
			final int dig1 = aList.firstOf(i), dig2 = aList.secondOf(i);
			addIfAbsent(dig1, dig2);
		}
		return this;
	}

	public final int firstOf(final int anIndex) {
		return getAt2D(anIndex, 0);
	}

	public final int secondOf(final int anIndex) {
		return getAt2D(anIndex, 1);
	}

	protected final int findFrom(final int a1stDigit, final int a2ndDigit,
		final boolean aCheckBothWays, final int aStartIndex) {
		int rtn = -1;
		int sz = getSize();
		if (sz > 0) {
			final int step = getWidth();
			final int[] array = getArray();
			// start is a slot offset compared with the slot count. The pair index is start/step:
			// with step 3, slot 6 is pair 2.
			for (int start = aStartIndex * step; start < sz;start += step) {
				// Only the first two slots are compared, so TripleSet's third value never affects
				// a match.
				final int x = array[start + 0];
				// Without aCheckBothWays, -2 is compared as a plain value.
				if ((a1stDigit == x)
					|| (aCheckBothWays && ((a1stDigit == -2) || (x == -2)))) {
					final int y = array[start + 1];
					if ((a2ndDigit == y)
						|| (aCheckBothWays && ((a2ndDigit == -2) || (y == -2)))) {
						rtn = start / step;
						break;
					}
				}
			}
		}
		return rtn;
	}

	public final int find(final int a1stDigit, final int a2ndDigit, final boolean aCheckBothWays) {
		return findFrom(a1stDigit, a2ndDigit, aCheckBothWays, 0);
	}

	public final int findPair(final int aPrimary, final int aSecondary) {
		// Always uses wildcard matching.
		return find(aPrimary, aSecondary, true);
	}

	/**
	 * Sorts the pairs ascending by first value, then by second value. Each pair moves as a whole,
	 * with every slot of its row.
	 */
	public final void sort() {
		final int step = getWidth();
		final int[] array = getArray();
		final int[] row = new int[step];
		for (int i = step, sz = getSize(); i < sz; i += step) {
			System.arraycopy(array, i, row, 0, step);
			int j = i;
			while (j > 0 && (array[j - step] > row[0]
					|| (array[j - step] == row[0] && array[j - step + 1] > row[1]))) {
				System.arraycopy(array, j - step, array, j, step);
				j -= step;
			}
			System.arraycopy(row, 0, array, j, step);
		}
	}

	public final boolean contains(final int aPrimary, final int aSecondary) {
		return (findPair(aPrimary, aSecondary) != -1);
	}

	public boolean containsAll(final PairSet aSet) {
		// An empty aSet gives true; containsAny gives false for an empty aSet.
		boolean rtn = true;
		for (int i = 0, sz = aSet.getCount(); i < sz; ++i) {
			final int v1 = aSet.firstOf(i), v2 = aSet.secondOf(i);
			if (!contains(v1, v2)) {
				rtn = false; break;
			}
		}
		return rtn;
	}

	public boolean containsAny(final PairSet aSet) {
		boolean rtn = false;
		for (int i = 0, sz = aSet.getCount(); i < sz; ++i) {
			final int v1 = aSet.firstOf(i), v2 = aSet.secondOf(i);
			if (contains(v1, v2)) {
				rtn = true; break;
			}
		}
		return rtn;
	}

	/** Convenience method - create an array pairing every value in anArray with aDefault1 */
	public static int[] interleave(final int[] anArray, final int aDefault1) {
		// Example: {4,7} with 0 gives {4,0,7,0}.
		final int[] rtn = new int[anArray.length * 2];
		int rc = 0;
		for (int i = 0; i < anArray.length; ++i) {
			rtn[rc++] = anArray[i]; rtn[rc++] = aDefault1;
		}
		return rtn;
	}

	/**
	 * @param aSeparator
	 * @param aTextLookup
	 * @return string representation of the whole list
	 */
	public String toText(final char aSeparator, final TextLookup aTextLookup) {
		final int c = getCount();
		// The same separator joins pairs and goes to describeCell, giving a flat list that parse
		// splits and addParsed regroups by step.
		String rtn = "";
		for (int i = 0; i < c; i++) {
			rtn += describePair(i, aSeparator, aTextLookup);
			if (i < c - 1) {
				rtn += aSeparator;
			}
		}
		return rtn;
	}

	/**
	 * @param aPairIndex index of pair to describe
	 * @param aSeparator
	 * @param aTextLookup
	 * @return string representation for the pair at aPairIndex
	 */
	public String describePair(final int aPairIndex, final char aSeparator, final TextLookup aTextLookup) {
		final int v1 = firstOf(aPairIndex), v2 = secondOf(aPairIndex);
		return GridUtil.describeCell(v1, v2, aSeparator, aTextLookup);
	}

	/** @param anElements as per a toText output
	 * @param aTextLookup to translate from text to codes
	 */
	public void addParsed(final String[] anElements, final TextLookup aTextLookup) {
		// A trailing incomplete group is dropped: 5 strings with step 2 give 2 pairs.
		final int numItems = anElements.length / getWidth();
		for (int item = 0; item < numItems; ++item) {
			addParsedAt(anElements, item, aTextLookup);
		}
	}

	/** Parses aText into this list
	 * @param aText text to hold
	 * @param aSeparator
	 * @param aLookup to lookup from text to codes
	 */
	public final void parseInto(final String aText, final char aSeparator,
		final TextLookup aLookup) {
		final String[] strings = StringUtils.split(aText, aSeparator, true);
		// A null split result adds nothing.
		if (strings != null) addParsed(strings, aLookup);
	}

	/** Protected implementation method - override if step > 2
	 * @param anElements list of strings in toText form
	 * @param anItem index to parse from
	 * @param aTextLookup to lookup codes only for values
	 */
	protected void addParsedAt(final String[] anElements, final int anItem, final TextLookup aTextLookup) {
		final int start = anItem * getWidth();
		final int v1 = aTextLookup.indexOf(anElements[start + 0]);
		// The second value is looked up using the first value's code.
		final int v2 = aTextLookup.getValue(v1, anElements[start + 1]);
		add(v1, v2);
	}
}
