/*
 * Drives a key table through a curve. Each evaluate maps a time into key time, wraps it by the
 * table's mode and records which key segment it falls in, and a subclass can sample values there.
 * CurveSet reads type, values and segment after evaluation.
 */
package com.nornetor.d.n.animation;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.node.Node;

/**
	Animation Channel.
	*/
public class Channel extends Node
	{
	protected float[] values;
	protected Curve curve;
	protected KeyTable table;
	protected int segment = -1;
	protected int type = -1;
	private int lastTime = Integer.MIN_VALUE, maxTime = Integer.MAX_VALUE;
	/**
	 * All channels share this array: findSegment writes it inside updateSegment, and evaluate
	 * reads it straight afterwards, so those two steps must stay back to back.
	 */
	private static final boolean[] SCRATCH_FLAGS = new boolean[1];
	/*-------------------------------------------------------------------------------------------
	| 
	+------------------------------------------------------------------------------------------*/
	public Channel() { super(202); }
	public void setTable(KeyTable keys) { this.table = keys; }
	public final KeyTable getTable() { return this.table; }
	public void setCurve(Curve curve) { this.curve = curve; }
	public final Curve getCurve() { return this.curve; }
	public void setType(int type) { this.type = type; }
	/*-------------------------------------------------------------------------------------------
		| Evaluate this channel at a particular point in time. May return Integer.MAX_VALUE if the
		| channel has reached the end of its span and should not receive any further updates.
	+------------------------------------------------------------------------------------------*/
	public int evaluate(int timestamp)
		{
		Curve curve1 = this.curve;
		KeyTable table1 = this.table;
		if (curve1 != null && table1 != null)
			{
			int distance = curve1.distanceTo(timestamp);
			if (distance == 0)
				{
				// A repeated request for the same time skips the work unless flag 2 on the curve
				// or the table forces a recompute.
				if (timestamp != this.lastTime || this.curve.hasFlag(2) || this.table.hasFlag(2))
					{
					float mapped = curve1.valueAt(timestamp);
					mapped = table1.clampValue(mapped);
					this.updateSegment(mapped);
					this.lastTime = timestamp;

					// Outside wrap mode, a boundary hit that findSegment reports on the last key
					// in range means playback has ended, so MAX_VALUE stops further updates.
					if (table1.mode != KeyTable.MODE_WRAP && Channel.SCRATCH_FLAGS[0] && this.segment == table1.rangeEnd)
						{
						return Integer.MAX_VALUE;
						}
					}
				}
			return distance;
			}
		return Integer.MAX_VALUE;
		}
	/*-------------------------------------------------------------------------------------------
		| Return the smallest evaluation result for a given timestamp from a list of channels.
	+------------------------------------------------------------------------------------------*/
	public static int minDistance(int timestamp, int min, ObjectArray channels)
		{
		int n = channels.getSize();
		for (int i = 0; i < n; i++)
			{
			// Every channel is evaluated even after a smaller minimum is found, because evaluating
			// also updates its segment and values.
			Channel channel = (Channel) channels.elementAt(i);
			int distance = channel.evaluate(timestamp);
			if (distance < min) min = distance;
			}
		return min;
		}
	protected void updateSegment(float value)
		{
		this.segment = this.table.findSegment(value, SCRATCH_FLAGS);
		}
	}
