package com.nornetor.d.aj.text;

/**
 * Returns a fixed literal.
 */
public class LiteralElement extends ElementCounter {
	private final String text;

	/**
	 * Constructor
	 * @param aText to return
	 */
	public LiteralElement(final String aText) {
		super(null);
		text = aText;
	}

	/**
	 * Overridden method - returns {@link #text}
	 * ElementCounter#textAt(int)
	 */
	@Override
	public String textAt(final int aCounter) {
		// The counter is ignored, so every index gives this text, which is null if the element was
		// built with null.
		return text;
	}

	/**
	 * Convenience method - turns all of anArray into elements
	 * @param anArray
	 * @return array of elements
	 */
	public static LiteralElement[] fromStrings(final String[] anArray) {
		final LiteralElement[] rtn = new LiteralElement[anArray.length];
		for (int i = 0; i < anArray.length; ++i) {
			// Null entries become literals holding null; LiteralList(int) relies on this.
			rtn[i] = new LiteralElement(anArray[i]);
		}
		return rtn;
	}

	/** Overridden method - returns 1
	 * @see ElementCounter#size() */
	@Override
	public int size() {
		return 1;
	}
}
