package com.nornetor.d.aj.text;

import com.nornetor.math.MathUtil;
import com.nornetor.d.text.StringListener;
import com.nornetor.d.text.StringUtils;

/**
 * Text elements for a range of float values.
 */
public class FloatRangeElement extends CompositeElement {
	private float from;
	private float to;
	/**
	 * size() is this step count, not the prefix's size.
	 */
	private int steps;

	/**
	 * Constructor.
	 * WARNING: doesn't check range of inputs
	 * @param aPrefix starts each text string
	 * @param aFrom value to start from
	 * @param aTo value to go to
	 * @param aNumSteps number of values to produce (must be > 1 to avoid divide by zero)
	 */
	public FloatRangeElement(final ElementCounter aPrefix, final float aFrom, final float aTo,
		final int aNumSteps) {
		super(aPrefix);
		from = aFrom;
		to = aTo;
		steps = aNumSteps;
	}

	/**
	 * Convenience constructor.
	 * @param aPrefix starts each text string
	 * @param aFrom
	 * @param aTo
	 * @param aNumSteps
	 */
	public FloatRangeElement(final String aPrefix, final float aFrom, final float aTo, final int aNumSteps) {
		this(new LiteralElement(aPrefix), aFrom, aTo, aNumSteps);
	}

	/**
	 * @return number of steps
	 * @see ElementCounter#size()
	 */
	@Override
	public int size() {
		return steps;
	}

	/**
	 * Overriden method.
	 * @see ElementCounter#textAt
	 * @param anIndex
	 * @return text
	 */
	@Override
	public String textAt(final int anIndex) {
		final float val = valueAt(anIndex);
		return formatValue(val);
	}

	/**
	 * @param aValue to be formatted
	 * @return textAt() format filled with aValue
	 */
	public String formatValue(final float aValue) {
		return StringUtils.format(super.textAt(0), Float.valueOf(aValue));
	}

	/**
	 * Maps from range to value
	 * @param anIndex
	 * @return value at index
	 */
	public float valueAt(final int anIndex) {
		// Example: from 0 to 10 in 5 steps, index 2 gives 2/4=0.5 and so 5.0. With steps of 1 the
		// float divide does not throw: index 0 gives 0/0, which is NaN.
		final float step = (float) anIndex / (float) (steps - 1);
		final float range = to - from;
		return from + (step * range);
	}

	/**
	 * Maps from range to index
	 * @param aValue
	 * @return corresponding index
	 */
	public int indexOfValue(final float aValue) {
		return MathUtil.bucketIndex(aValue, from, to, steps);
	}

	/** Overridden method **/
	@Override
	public void appendTo(StringBuffer aBuffer, final int anIndex) {
		// Two buffers are borrowed, and releaseBuffers(2) must match that count. The release comes
		// after the result has been copied into aBuffer.
		final StringBuffer noData = StringUtils.borrowBuffer(),
			data = StringUtils.borrowBuffer();
		noData.append(super.textAt(0));
		// Appends the raw float, the same value that textAt passes to format.
		data.append(valueAt(anIndex));
		StringUtils.formatBuffer(noData, data);
		StringUtils.append(aBuffer, noData);
		StringUtils.releaseBuffers(2);
	}

	/** Overidden method */
	@Override
	public void visit(final StringListener aListener) {
		aListener.accept(super.textAt(0));
		// Sends the prefix and the characters of any formatted value, instead of one text per
		// step.
		aListener.accept("0123456789.");
	}
}
