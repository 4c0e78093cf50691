package com.nornetor.d.aj.text;

import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.text.StringListener;

/**
 * Basic text element. Returns a string for a given combination counter.
 */
public abstract class ElementCounter {
	public static final ElementCounter EMPTY = new LiteralElement("");
	public static final ElementCounter SPACE = new LiteralElement(" ");
	public static final ElementCounter NEWLINE = new LiteralElement("\n");
	public static final ElementCounter DIGITS = new LiteralElement("0123456789");
	/**
	 * Null when no table is needed; LiteralElement and CompositeElement always pass null here.
	 */
	protected final StringTable stringTable;

	/**
	 * Constructor.
	 * @param aStringTable containing some or all of the text used by this (may be null)
	 */
	public ElementCounter(final StringTable aStringTable) {
		stringTable = aStringTable;
	}

	/**
	 * Widely used utility method. Implemented in terms of {@link #textAt(int)}.
	 */
	@Override
	public final String toString() {
		// Renders only index 0, so an element covering several indexes shows just its first text.
		return textAt(0);
	}

	/**
	 * Appends text value of this to a buffer.
	 * This default implementation just appends result of {@link #textAt}.
	 * Can be overridden for efficiency.
	 * @param aBuffer StringBuffer to append to (must be valid object)
	 * @param aCounter combination value
	 */
	public void appendTo(final StringBuffer aBuffer, final int aCounter) {
		aBuffer.append(textAt(aCounter));
	}

	/**
	 * Fetches the text for a given index.
	 * @param index
	 * @return corresponding text
	 */
	public abstract String textAt(int index);

	/** Number of indexes covered by this element */
	public abstract int size();

	/**
	 * Visitor implementation. Default implementation just accepts text at each index,
	 * but can be overridden for performance reasons.
	 * @param aListener receives each string in succession
	 */
	public void visit(final StringListener aListener) {
		// The default visit calls textAt once per index, so its cost grows with size().
		for (int i = 0, sz = size(); i < sz; ++i) {
			aListener.accept(textAt(i));
		}
	}

	/**
	 * @param anArray of elements
	 * @return total size of all.
	 */
	public static int totalSize(final ElementCounter[] anArray) {
		int rtn = 0;
		for (int i = 0; i < anArray.length; ++i) {
			// A null entry in anArray throws NullPointerException here.
			rtn += anArray[i].size();
		}
		return rtn;
	}
}
