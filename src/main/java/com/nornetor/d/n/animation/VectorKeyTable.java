package com.nornetor.d.n.animation;

import com.nornetor.math.MathUtil;
import com.nornetor.d.q.quaternion.Quaternion;

/**
	A key table holding a fixed number of floating point values per key.
	*/
public class VectorKeyTable extends KeyTable
	{
	private static final float[] DEFAULT_VALUES = Quaternion.create();
	protected int components;
	/**
	 * Flat storage: key i's components occupy [i * components, (i + 1) * components).
	 */
	private float[] values;
	/*=============================================================================================
	| Construct a VectorKeyTable.
	+============================================================================================*/
	public VectorKeyTable() { super(0); }
	/*-------------------------------------------------------------------------------------------
		| Construct a VectorKeyTable.
		| @param keyTimes An array of key times. Its contents are copied into the table.
		| @param srcValues An array of source values. Its contents are copied into the table.
		| @param componentCount The number of component values per key.
	+------------------------------------------------------------------------------------------*/
	public VectorKeyTable(int[] keyTimes, float[] srcValues, int componentCount, int interpolationMode)
		{
		this();
		int keys = keyTimes.length;
		// The key count comes from keyTimes, which must hold at least one entry for the max value
		// below.
		initialize(keys, componentCount);
		setData(keyTimes, srcValues);
		setEasing(interpolationMode);
		// The last key time becomes the wrap limit used by clampValue.
		setMaxValue(keyTimes[keys - 1]);
		}
	/*-------------------------------------------------------------------------------------------
	  | (Re)Initialize the contents of this KeyTable based on a key count and a component count.
	  +------------------------------------------------------------------------------------------*/
	public void initialize(int keyCount, int componentCount)
		{
		allocate(keyCount);
		this.components = componentCount;
		this.values = new float[this.components * keyCount];
		}
	/*-------------------------------------------------------------------------------------------
		| Read a key into the suppled array, starting at zero.
	+------------------------------------------------------------------------------------------*/
	public void readKey(int index, float[] out)
		{
		int n = this.components;
		// For example, 4 components and index 2 copy values 8..11.
		System.arraycopy(this.values, index * n, out, 0, n);
		}
	/*-------------------------------------------------------------------------------------------
	| Copy key times and values into the table.
	+------------------------------------------------------------------------------------------*/
	public void setData(int[] keyTimes, float[] srcValues)
		{
		// Copies exactly as many entries as the table holds, so both source arrays must be at
		// least that long.
		System.arraycopy(keyTimes, 0, this.keys, 0, this.keys.length);
		System.arraycopy(srcValues, 0, this.values, 0, this.values.length);
		}
	/*=============================================================================================
	| Segment Sampling
	+============================================================================================*/
	/*-------------------------------------------------------------------------------------------
	| Sample the segment starting at segmentIndex at the given time into out.
	+------------------------------------------------------------------------------------------*/
	void sample(int segmentIndex, float timestamp, float[] out)
		{
		int from, to;
		float t;

		int timeFrom = this.keys[segmentIndex], timeTo;
		// The last key in the range has no successor, so it reads as a constant.
		if (segmentIndex == this.rangeEnd)
			{
			from = to = segmentIndex;
			timeTo = timeFrom;
			}
		else
			{
			from = segmentIndex;
			// nextIndex wraps past the end of the key array.
			to = nextIndex(segmentIndex);
			timeTo = this.keys[to];
			}
		int timeSpan = timeTo - timeFrom;
		// A zero span, at the last key or with duplicate key times, reads the key directly and
		// avoids dividing by zero.
		if (timeSpan == 0)
			{
			readKey(to, out);
			return;
			}
		// Float division gives a fraction, e.g. keys at 100 and 200 at time 150 give t = 0.5.
		// Times before the segment give 0, and t is not capped at 1.
		t = timestamp < timeFrom ? 0.0f : (timestamp - timeFrom) / timeSpan;
		interpolate(from, to, t, out);
		}
	/*-------------------------------------------------------------------------------------------
	| Interpolate from a key towards the key stored right after it, using a given T value.
	+------------------------------------------------------------------------------------------*/
	private void interpolate(int from, int to, float t, float[] out)
		{
		int nFrom = from * this.components;
		// Blends this key's components with those of the key stored right after it into out at
		// offset 0, using the table's easing.
		MathUtil.blendTransforms(this.easing, this.components, t, this.values, nFrom, this.values, nFrom + this.components, out, 0);
		}
	}
