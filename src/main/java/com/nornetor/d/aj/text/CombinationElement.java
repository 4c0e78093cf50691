package com.nornetor.d.aj.text;

import com.nornetor.d.text.StringListener;
import com.nornetor.d.text.StringUtils;

/**
 * Combines a prefix with options to hang off it.
 */
public class CombinationElement extends CompositeElement {
	private final String[][] options;
	/**
	 * Reused on every textAt call and overwritten each time.
	 */
	private final String[] current;
	private int count;

	/**
	 * Constructor.
	 * @param aPrefix
	 * @param someOptions text values indexed [optionNum][optionIndex]
	 */
	public CombinationElement(final ElementCounter aPrefix, final String[][] someOptions) {
		super(aPrefix);
		options = someOptions;
		current = new String[options.length];
		// Product of the group sizes. Groups of 2 and 3 give 6. An empty group gives 0, and no
		// groups give 1.
		int max = 1;
		for (int i = 0; i < current.length; ++i) {
			max *= options[i].length;
		}
		count = max;
	}

	/**
	 * Convenience constructor.
	 * @param aPrefix literal to combine with someOptions
	 * @param someOptions
	 */
	public CombinationElement(final String aPrefix, final String[][] someOptions) {
		this(new LiteralElement(aPrefix), someOptions);
	}

	/**
	 * Convenience constructor - a single group of options.
	 * @param aPrefix literal to combine with someOptions
	 * @param aConfig values of the single option
	 */
	public CombinationElement(final String aPrefix, final String[] aConfig) {
		this(aPrefix, new String[][] {aConfig});
	}

	/** @see ElementCounter#size() */
	@Override
	public int size() {
		return count;
	}

	/**
	 * Overriden method.
	 * @see ElementCounter#textAt(int)
	 * @param anIndex
	 * @return text
	 */
	@Override
	public String textAt(int anIndex) {
		// Mixed-radix decoding with the last group varying fastest. For groups {a,b},{x,y,z},
		// index 4: 4%3=1 picks y, 4/3=1, then 1%2=1 picks b.
		for (int i = options.length - 1; i >= 0 ; --i) {
			final int divisor = options[i].length;
			final int index = anIndex % divisor;
			current[i] = options[i][index];
			anIndex /= divisor;
		}
		return StringUtils.format(super.textAt(0), current);
	}

	/**
	 * @param aPrefixIndex
	 * @param anOptionIndex
	 * @return text
	 */
	public String optionAt(final int aPrefixIndex, final int anOptionIndex) {
		return options[aPrefixIndex][anOptionIndex];
	}

	/**
	 * @param aBase
	 * @param anOption
	 * @return index or -1 if there isn't such a value
	 */
	public int indexOfOption(final int aBase, final String anOption) {
		return StringUtils.indexOf(options[aBase], anOption);
	}

	/** Overidden method */
	@Override
	public void visit(final StringListener aListener) {
		// Reports the prefix and each option once, not every combination, so textAt is never
		// called.
		aListener.accept(super.textAt(0));
		for (int i = 0; i < options.length; ++i) {
			for (int j = 0 ; j < options[i].length; ++j) {
				aListener.accept(options[i][j]);
			}
		}
		aListener.accept("0123456789");
	}
}
