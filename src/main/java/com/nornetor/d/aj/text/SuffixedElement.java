package com.nornetor.d.aj.text;

import com.nornetor.d.text.StringUtils;

/**
 * Fills in a format with subelements.
 * Uses a single subelement added to the base class.
 */
public class SuffixedElement extends CompositeElement {
	private final ElementCounter[] suffixes;

	/**
	 * @param aPrefix will already contain a format string with subelements back-referenced
	 * @param someElements to slot into format string
	 */
	public SuffixedElement(final ElementCounter aPrefix, final ElementCounter[] someElements) {
		// The prefix is the only sub-element, so size() is the prefix's size.
		super(aPrefix);
		suffixes = someElements;
	}

	/**
	 * @param aPrefix will already contain a format string with subelements back-referenced
	 * @param aSuffix to slot into format string
	 */
	public SuffixedElement(final ElementCounter aPrefix, final ElementCounter aSuffix) {
		this(aPrefix, new ElementCounter[] {aSuffix});
	}

	/**
	 * @see ElementCounter#textAt(int)
	 * @param anIndex
	 * @return text
	 */
	@Override
	public String textAt(final int anIndex) {
		// anIndex is ignored. The prefix's index 0 is always formatted with all suffixes, so every
		// index gives the same text.
		final String format = super.textAt(0);
		return StringUtils.format(format, suffixes);
	}
}
