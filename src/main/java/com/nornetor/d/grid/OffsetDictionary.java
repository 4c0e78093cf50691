package com.nornetor.d.grid;

import com.nornetor.d.text.StringUtils;

/**
 * A wrapper for a simple dictionary (array of strings) whose codes start from a given first code.
 */
public class OffsetDictionary extends Lookup {
	public final int firstIndex;
	public final String[] items;

	/**
	 * @param aFirstIndex start code of values in aDictionary
	 * @param aDictionary actual data
	 */
	public OffsetDictionary(final int aFirstIndex, final String[] aDictionary) {
		firstIndex = aFirstIndex; items = aDictionary;
	}

	@Override
	public int getCount() {
		// Returns the highest valid code, not the number of items: firstIndex 5 with 3 items gives
		// 7.
		return firstIndex + items.length - 1;
	}

	@Override
	public String getText(final int aCode) {
		final int index = aCode - firstIndex;
		// Codes outside firstIndex to firstIndex+length-1 give null.
		return ((index < 0) || (index >= items.length))
			? null
			: items[index];
	}

	/** @return code of aText, or -1 if absent */
	@Override
	public final int indexOf(final String aText) {
		final int index = StringUtils.indexOf(items, aText);
		// Turns the array position back into a code.
		return (index == -1) ? -1 : firstIndex + index;
	}
}
