package com.nornetor.d.grid;

/**
 * Translation interface
 */
public interface Translator {
	/**
	 * @param aCode
	 * @return matching text or null
	 */
	String getText(int aCode);

	/**
	 * @param aText
	 * @return matching code or -1
	 */
	int indexOf(String aText);
}
