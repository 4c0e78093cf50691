package com.nornetor.d.grid;

/**
 * Something that has a notion of where it is.
 */
public interface Positioned {
	/**
	 * Locatable extends this with getY for two-dimensional positions.
	 */
	int getX();
}
