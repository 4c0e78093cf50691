package com.nornetor.d.grid;

import com.nornetor.arrays.ArrayFactory;

/**
 * Creates arrays of {@link Locatable}.
 */
public class LocatableArrayFactory implements ArrayFactory {
	private final static LocatableArrayFactory INSTANCE = new LocatableArrayFactory();

	/** Implementing method */
	@Override
	public final Object[] newArray(final int aSize) {
		// The runtime type is Locatable[], so storing anything else throws ArrayStoreException.
		return new Locatable[aSize];
	}

	/** Getter - Singleton */
	public static LocatableArrayFactory getInstance() {
		return INSTANCE;
	}
}
