package com.nornetor.engine.sort;

/**
 * Something whose entries can be exchanged by index, so a sorter can keep it in step.
 */
public interface Swappable {
	void swap(int a, int b);
}
