/*
 * Immutable wrapper for one int. equals compares the raw ints, but hash orders two IntValues with
 * the comparator from SaveGame's store and returns -1 for any other argument.
 */
package com.nornetor.d.game;

/**
 * Value wrapping a single int
 */
public class IntValue extends AbstractValue {

	private final int value;

	public IntValue(int i) {
		value = i;
	}

	public IntValue(IntValue o) {
		super(o);
		value = o.value;
	}

	@Override
	public Object copy() {
		return new IntValue(this);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof IntValue) {
			IntValue it = (IntValue) o;
			return isEqualTo(it);
		} else {
			return false;
		}
	}

	public boolean isEqualTo(IntValue it) {
		return value == it.value;
	}

	public int compareValue(IntValue it) {
		// The ordering comes from the shared store's comparator rather than plain int order. For
		// GridIndexer, 1 means this value sorts first.
		return SaveGame.getStore().compare(value, it.value);
	}

	/**
	 * @return comparison result, -1 for other types
	 */
	@Override
	public int hash(Object o) {
		if (o instanceof IntValue) {
			IntValue it = (IntValue) o;
			return compareValue(it);
		} else
			return -1;
	}

	public final int getValue() {
		return value;
	}

}
