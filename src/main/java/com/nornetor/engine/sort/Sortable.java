package com.nornetor.engine.sort;

/**
 * Entries that can be compared and exchanged by index. compare returns a negative number, zero or
 * a positive number when entry a sorts before, with or after entry b.
 */
public interface Sortable extends Swappable {
	int compare(int a, int b);
}
