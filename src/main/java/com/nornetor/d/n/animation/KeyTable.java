package com.nornetor.d.n.animation;

import com.nornetor.math.MathUtil;
import com.nornetor.d.node.Node;

/**
	Base class for Node-based key tables. Holds the key times, the valid key range, the easing
	and the animation mode.
	*/
public abstract class KeyTable extends Node
	{
	protected int easing;
	protected int rangeStart;
	protected int rangeEnd;
	protected int capacity;
	protected int[] keys;
	/**
	 * The default mode does not wrap. If MODE_WRAP is set before setMaxValue, any value at or
	 * above -2 is wrapped.
	 */
	protected int mode = MODE_MORPH, maxValue = -2;
	/*=============================================================================================
	| Constants
	+============================================================================================*/
	public static final int MODE_MORPH = 0;
	public static final int MODE_WRAP  = 1;
	/*=============================================================================================
	| Construction/Initialization
	+============================================================================================*/
	protected KeyTable(int code) { super(null, 200, code); }
	/*-------------------------------------------------------------------------------------------
		| (Re) initialize this KeyTable.
	+------------------------------------------------------------------------------------------*/
	protected void allocate(int c)
		{
		this.capacity = c;
		this.keys = new int[c];
		// Covers every key, e.g. 4 keys give range 0..3.
		this.setRange(0, c - 1);
		}
	/*-------------------------------------------------------------------------------------------
		| Set the animation mode.
	+------------------------------------------------------------------------------------------*/
	public void setMode(int mode) { this.mode = mode; }
	public final int getMode() { return this.mode; }
	/*-------------------------------------------------------------------------------------------
	| Set the easing used when interpolating between keys.
	+------------------------------------------------------------------------------------------*/
	public void setEasing(int easing) { this.easing = easing; }
	/*-------------------------------------------------------------------------------------------
	| Set the maximum value for this KeyTable. In MODE_WRAP, values at or above it are wrapped
	| back into the range from zero to this value.
	+------------------------------------------------------------------------------------------*/
	public void setMaxValue(int timeMax) { this.maxValue = timeMax; }
	public final int getMaxValue() { return this.maxValue; }
	/*-------------------------------------------------------------------------------------------
	| Set the valid key index range for this table. For example, if the table consists of four
	| keys, the full range would be 0 to 3.
	+------------------------------------------------------------------------------------------*/
	public void setRange(int start, int end) { this.rangeStart = start; this.rangeEnd = end; }
	/**
	 * Assumes start <= end. For a wrapped range (start > end) no index passes, and nextIndex
	 * returns -1.
	 */
	protected final boolean inRange(int index)
		{ return index >= this.rangeStart && index <= this.rangeEnd; }
	/*-------------------------------------------------------------------------------------------
	| Get the (array-side) index of the lower-bounded key for a requested time. For example, if
	| the value 2 is requested and a key at time 2 exists, 2 will be returned, or if the value 1.5
	| is requested and keys exist at 1 and 2, 1 will be returned.
	+------------------------------------------------------------------------------------------*/
	protected int findSegment(float value, boolean[] flags)
		{
		int start = this.rangeStart, end = this.rangeEnd;
		// special case - one key
		if (start == end)
			{
			// With a single key every value maps to it and is flagged as a boundary hit.
			flags[0] = true;
			return end;
			}
		// special case - value<first key or value>lastkey
		if (start < end)
			{
			// For example, keys 0, 10, 20 with value -3 give index 0 and the boundary flag.
			if (value <= this.keys[start])
				{
				flags[0] = true;
				return start;
				}
			// For the same keys, value 25 gives index 2 and the boundary flag.
			if (value >= this.keys[end])
				{
				flags[0] = true;
				return end;
				}
			}
		else
			{
			// range wraps around the end of the key array
			if (value > this.keys[end] && value <= this.keys[start])
				{
				flags[0] = true;
				return start;
				}
			}
		// general case. no special cases met. find the segment and return it.
		int next;
		// Walks forward from start, wrapping at capacity. For example, keys 0, 10, 20 with value
		// 15 stop at i = 1 with the flag false.
		for (int i = this.rangeStart; i != this.rangeEnd; i = next)
			{
			next = i + 1;
			if (next == this.capacity) next = 0;
			if (value < this.keys[next])
				{
				flags[0] = false;
				return i;
				}
			}
		// Reached only when no segment matched, which the checks above rule out for an ascending
		// unwrapped range.
		return - 1;
		}
	/*-------------------------------------------------------------------------------------------
		| Given a key index, return the index of the key that follows, wrapping at the capacity.
		| Returns -1 if the index lies outside the valid range.
	+------------------------------------------------------------------------------------------*/
	protected int nextIndex(int index)
		{
		if (!inRange(index)) return -1;
		// A single-key range returns the same index rather than advancing.
		if (this.rangeStart != this.rangeEnd)
			{
			index = index + 1;
			if (index == this.capacity) index = 0;
			}
		return index;
		}
	/*-------------------------------------------------------------------------------------------
		| Clamp a value against this table's timespan and mode settings.
	+------------------------------------------------------------------------------------------*/
	public float clampValue(float value)
		{
		// Values below the max are returned unchanged, including negatives, and nothing wraps
		// outside MODE_WRAP.
		if (value >= this.maxValue && this.mode == MODE_WRAP)
			value = MathUtil.wrapFloat(value, 0, this.maxValue);
		return value;
		}
	}
