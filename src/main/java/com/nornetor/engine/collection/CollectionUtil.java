package com.nornetor.engine.collection;

/**
 * Helpers for the primitive arrays that hold vertex and index data.
 */
public abstract class CollectionUtil {

	/**
	 * Element count of a primitive array; null and any other type give 0.
	 */
	public static int length(Object array) {
		if (array instanceof byte[]) return ((byte[]) array).length;
		if (array instanceof short[]) return ((short[]) array).length;
		if (array instanceof int[]) return ((int[]) array).length;
		if (array instanceof long[]) return ((long[]) array).length;
		if (array instanceof float[]) return ((float[]) array).length;
		if (array instanceof double[]) return ((double[]) array).length;

		return 0;
	}
}
