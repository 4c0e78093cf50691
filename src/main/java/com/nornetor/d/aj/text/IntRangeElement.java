package com.nornetor.d.aj.text;

import com.nornetor.math.MathUtil;
import com.nornetor.d.text.StringListener;
import com.nornetor.d.text.StringUtils;

/**
 * Elements that vary just by indexes.
 */
public class IntRangeElement extends CompositeElement {
	private int from;
	private int to;
	private int count;

	/**
	 * @param aPrefix first bit of text
	 * @param aFrom value at index 0
	 * @param aTo value at index sz-1
	 * @param aCount number of elements
	 */
	public IntRangeElement(final ElementCounter aPrefix, final int aFrom, final int aTo,
		final int aCount) {
		super(aPrefix);
		from = aFrom;
		to = aTo;
		count = aCount;
	}

	/**
	 * Convenience constructor.
	 * @param aPrefix first bit of text
	 * @param aFrom value at index 0
	 * @param aTo value at index sz-1
	 * @param aCount number of elements
	 */
	public IntRangeElement(final String aPrefix, final int aFrom, final int aTo,
		final int aCount) {
		this(new LiteralElement(aPrefix), aFrom, aTo, aCount);
	}

	/** Mixed constructor */
	public IntRangeElement(final String aPrefix, final int aFrom, final int aTo) {
		// Inclusive count: 3 to 7 gives 5 values.
		this(aPrefix, aFrom, aTo, aTo - aFrom + 1);
	}

	/** @see ElementCounter#size() */
	@Override
	public int size() {
		return count;
	}

	/** @see ElementCounter#textAt */
	@Override
	public String textAt(final int anIndex) {
		final int val = valueAt(anIndex);
		return formatValue(val);
	}

	/**
	 * @param aValue to be formatted
	 * @return textAt() format filled with aValue
	 */
	public String formatValue(final int aValue) {
		// The cast keeps the text a single argument to StringUtils.format.
		return StringUtils.format(super.textAt(0), (Object) toText(aValue));
	}

	/**
	 * Protected method - override if need to scale or do something else here
	 * @param aValue to convert
	 * @return text for aValue
	 */
	protected String toText(final int aValue) {
		return Integer.toString(aValue);
	}
	/**
	 * Maps from range to value
	 * @param anIndex
	 * @return value at index
	 */
	public int valueAt(final int anIndex) {
		// A count of 1 returns from and avoids dividing by zero. Other counts use long for
		// the product anIndex*(to-from). Example: 0 to 100 with count 5, index 3 gives 3*100/4=75,
		// truncated.
		return (count == 1)
			? from
			: ((count < 65535)
				? from + (int) (((long) anIndex * (long) (to - from)) / (count - 1))
				: from + (int) (((long) anIndex * (long) (to - from)) / (count - 1)));
	}

	/**
	 * Maps from range to index
	 * @param aValue
	 * @return corresponding index
	 */
	public int indexOfValue(final int aValue) {
		return MathUtil.bucketIndex(aValue, from, to, count);
	}

	/** Overridden method */
	@Override
	public void appendTo(final StringBuffer aBuffer, final int aCounter) {
		// Same borrow and release pairing as in FloatRangeElement: two buffers, then
		// releaseBuffers(2) after copying.
		final StringBuffer noData = StringUtils.borrowBuffer(),
			data = StringUtils.borrowBuffer();
		noData.append(super.textAt(0));
		// Goes through toText so a subclass's conversion applies here as well as in textAt.
		data.append(toText(valueAt(aCounter)));
		StringUtils.formatBuffer(noData, data);
		StringUtils.append(aBuffer, noData);
		StringUtils.releaseBuffers(2);
	}

	/** Overriden method */
	@Override
	public void visit(final StringListener aListener) {
		aListener.accept(super.textAt(0));
		aListener.accept("0123456789");
	}
}
