package com.nornetor.d.grid;

/**
 * Something that specifies where it is in two dimensions.
 */
public interface Locatable extends Positioned {
	/**
	 * CoordinateMatcher and CoordinateVisitor cast cells to this type.
	 */
	int getY();
}
