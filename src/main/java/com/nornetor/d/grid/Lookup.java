package com.nornetor.d.grid;

/**
 * Translates codes into their text displays, or vice versa.
 */

public abstract class Lookup {

	/**
	 * Subclasses map codes to text and text back to codes.
	 */
	public abstract int getCount();

	public abstract String getText(int aCode);

	public abstract int indexOf(String aText);
}
