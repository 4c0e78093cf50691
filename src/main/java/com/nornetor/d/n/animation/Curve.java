/*
 * Holds a linear time mapping and a time window. valueAt gives key time as baseValue plus slope
 * times the time elapsed since baseTime. distanceTo tells a channel how far a time lies before the
 * window, or whether the window has passed. Channel.evaluate calls valueAt only when distanceTo
 * returns 0.
 */
package com.nornetor.d.n.animation;

import com.nornetor.d.listeners.Hasher;
import com.nornetor.d.node.Node;

/**
	An animation curve. Maps a time to a value in the key time space of a key table.
	*/
public class Curve extends Node implements Hasher
	{
	private static final Curve DEFAULT = new Curve();
	
	private int rangeStart, rangeEnd;
	/**
	 * Slope starts at 1, so with base value 2 at base time 10, valueAt(15) gives 2 + 1 × 5 = 7.
	 */
	private float slope = 1.0f, baseValue, scale = 1.0f;
	private int baseTime;
	/*-------------------------------------------------------------------------------------------
	| Construct a Curve
	+------------------------------------------------------------------------------------------*/
	public Curve() { super(201); }
	/*-------------------------------------------------------------------------------------------
	| Compare for equality
	+------------------------------------------------------------------------------------------*/
	public boolean equalsCurve(Curve copy)
		{
		// Equality needs every field to match exactly, scale included; hash turns this into 0 for
		// an equal curve and -1 otherwise.
		return slope == copy.slope && scale == copy.scale && rangeStart == copy.rangeStart && rangeEnd == copy.rangeEnd
				&& baseValue == copy.baseValue && baseTime == copy.baseTime;
		}
	/*=============================================================================================
	| Hasher
	+============================================================================================*/
	@Override
	public int hash(Object other)
		{ return other instanceof Curve && equalsCurve((Curve) other) ? 0 : -1; }
	/*=============================================================================================
	| Range
	+============================================================================================*/
	public void setRange(int start, int end)
		{
		rangeStart = start;
		rangeEnd = end;
		}
	/*=============================================================================================
	| Base
	+============================================================================================*/
	public void setBase(float value, int time)
		{
		baseValue = value;
		baseTime = time;
		}
	/*-------------------------------------------------------------------------------------------
	| Get the value of the Curve at time t
	+------------------------------------------------------------------------------------------*/
	public final float valueAt(int t) { return baseValue + slope * (t - baseTime); }
	/*-------------------------------------------------------------------------------------------
	| Get the distance from this curve's valid region to the given time.
	+------------------------------------------------------------------------------------------*/
	public int distanceTo(int time)
		{
		int start = rangeStart, end = rangeEnd;
		// An empty window counts as unbounded, so every time is in range; this includes the
		// initial 0 to 0.
		if (start == end) return 0;
		// Before the window the result is the wait in time units, e.g. range 10 to 20 at time 4
		// gives 6; after the window, MAX_VALUE means it will not come again.
		if (time < start) return start - time;
		if (time > end) return Integer.MAX_VALUE;
		return 0;
		}
	}
