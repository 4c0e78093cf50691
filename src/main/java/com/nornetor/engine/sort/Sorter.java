package com.nornetor.engine.sort;

/**
 * Sorts in place by index.
 */
public interface Sorter {

	/**
	 * Sorts the first count keys ascending. Every exchange of two keys is passed to target, so
	 * its entries follow the keys.
	 */
	static void sort(short[] keys, int count, Swappable target) {
		for (int i = 1; i < count; i++) {
			for (int j = i; j > 0 && keys[j - 1] > keys[j]; j--) {
				short tmp = keys[j];
				keys[j] = keys[j - 1];
				keys[j - 1] = tmp;
				target.swap(j - 1, j);
			}
		}
	}
}
