package com.nornetor.d.grid;

/**
 * Translator for pairs of codes.
 */
public interface TextLookup extends Translator {
	String getName(int aV1, int aV2);

	String formatName(int aV1, int aV2, String aDefault);

	/**
	 * Finds the code of a second value, given the first.
	 * @param a1stIndex
	 * @param aText to look for
	 * @return matching code
	 */
	int getValue(int a1stIndex, String aText);
}
