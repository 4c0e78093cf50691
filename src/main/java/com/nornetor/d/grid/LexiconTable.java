/*
 * Translates between integer codes and text labels, stored as a list of ValueSlot entries. Both
 * lookups scan the list in insertion order and use the first match, and add does not check for
 * duplicates. When no slot matches and flag 1 is clear, getText returns the code as a decimal
 * string and indexOf parses the text as an integer. For example, an unknown code 42 becomes "42",
 * which translates back to 42. With flag 1 set, these misses return null and -1.
 */
package com.nornetor.d.grid;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.flags.FlagHolder;

/**
 * A lexicon table translates between codes and text values.
 */
public class LexiconTable extends FlagHolder implements Translator {
	private ObjectArray table;

	public LexiconTable() {
		this.table = new ObjectArray(16, 32);
	}

	ValueSlot findByKey(final int aKey) {
		for (int i = 0, sz = table.getSize(); i < sz; ++i) {
			final ValueSlot slot = (ValueSlot) table.elementAt(i);
			if (slot.key == aKey) return slot;
		}
		return null;
	}

	ValueSlot findByLabel(final String aLabel) {
		for (int i = 0, sz = table.getSize(); i < sz; ++i) {
			final ValueSlot slot = (ValueSlot) table.elementAt(i);
			if (slot.label.equals(aLabel)) return slot;
		}
		return null;
	}

	private void addSlot(final ValueSlot aValueSlot) {
		table.add(aValueSlot);
	}

	public void add(final int aKey, final String aText) {
		addSlot(new ValueSlot(aKey, aText));
	}

	/**
	 * Each string's code is its offset from aKey. For example, with aKey 10 and {"a", null, "c"},
	 * the codes are 10 and 12; the null entry is skipped but keeps its place, so code 11 stays
	 * unassigned.
	 */
	public void addAll(final int aKey, final String[] anArray) {
		for (int i = 0; i < anArray.length; ++i) {
			final String text = anArray[i];
			if (text != null) addSlot(new ValueSlot(aKey + i, text));
		}
	}

	/** @see Translator#getText */
	@Override
	public String getText(final int aKey) {
		final ValueSlot vs = findByKey(aKey);
		// With flag 1 set, unknown codes get no numeric fallback
		return (vs != null)
			? vs.label
			: (hasAnyFlag(1))
				? null
				: String.valueOf(aKey);
	}

	/** @see Translator#indexOf */
	@Override
	public int indexOf(final String aText) {
		final ValueSlot vs = findByLabel(aText);
		if (vs != null) {
			return vs.key;
		}
		// Text that is neither a label nor a number, such as "x", returns -1.
		if (!hasAnyFlag(1)) {
			try {
				return Integer.parseInt(aText);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}
}
