/*
 * Two-way mapping between values and names in numbered columns, built on one ValueSlot per column,
 * where -2 and "ANY" stand for any value. Unless flag 1 is set, an unknown value falls back to its
 * decimal text and an unknown name to Integer.parseInt.
 */
package com.nornetor.d.grid;

public class ValueTable extends LexiconTable implements TextLookup {


	/**
	 * A column that has no type name yet is registered under its number, as getText reads it.
	 */
	public void addEntry(final int columnIndex, final Lookup entry) {
		if (findByKey(columnIndex) == null) {
			add(columnIndex, String.valueOf(columnIndex));
		}
		findByKey(columnIndex).add(entry);
	}
	
	public final void addNames(final int columnIndex, final int valueOffset, final String[] items) {
		// Wraps the names in an OffsetDictionary with the given offset and adds it to the column's
		// slot.
		addEntry(columnIndex, new OffsetDictionary(valueOffset, items));
	}
	
	@Override
	public String getName(final int columnIndex, final int value) {
		// -2 stands for any value
		if (value == -2) {
			return "ANY";
		}
		String s = null;
		final ValueSlot slot = findByKey(columnIndex);
		if (slot != null) {
			s = slot.findName(value);
		}
		if ((s == null) && !hasAnyFlag(1)) {
			s = String.valueOf(value);
		}
		return s;
	}
	
	@Override
	public int getValue(final int columnIndex, final String item) {
		if (item == null) {
			// A null name maps to 0, while an unknown name that does not parse gives -1.
			return 0;
		}
		if (item.equals("ANY")) {
			return -2;
		}
		int value = -1;
		final ValueSlot slot = findByKey(columnIndex);
		if (slot != null) {
			value = slot.findValue(item);
		}
		if ((value == -1) && !hasAnyFlag(1)) {
			try {
				value = Integer.parseInt(item);
			} catch (final NumberFormatException exc) {}
		}
		return value;
	}
	
	@Override
	public String formatName(final int columnIndex, final int value, final String valueLabel) {
		// For example column text "size", value name "big" and valueLabel "x" give "size:big:x";
		// without column text only valueLabel, possibly null, is returned.
		String slotLabel = getText(columnIndex);
		if (slotLabel != null) {
			final String itemLabel = getName(columnIndex, value);
			if (itemLabel != null) {
				slotLabel += (":" + itemLabel);
			}
		} else {
			slotLabel = null;
		}
		if (valueLabel != null) {
			if (slotLabel != null) {
				return (slotLabel + ":" + valueLabel);
			}
			return valueLabel;
		}
		return slotLabel;
	}
}
