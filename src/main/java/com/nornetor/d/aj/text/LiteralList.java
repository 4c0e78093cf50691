package com.nornetor.d.aj.text;

/**
 * List of literal elements.
 */
public class LiteralList extends CompositeElement {
	public LiteralList(final String[] someLiterals) {
		super(LiteralElement.fromStrings(someLiterals));
	}

	/** Convenience constructor - creates a list of size aNumItems */
	public LiteralList(final int aNumItems) {
		// Every slot starts as a literal holding null until setLiteral fills it.
		this(new String[aNumItems]);
	}

	/**
	 * Setter - replaces node at anIndex with a node holding anItem
	 * @param anItem text to hold
	 * @param anIndex
	 */
	public void setLiteral(final int anIndex, final String anItem) {
		// Replacing one literal with another keeps size() correct, because each literal counts 1.
		setElement(anIndex, new LiteralElement(anItem));
	}
}
