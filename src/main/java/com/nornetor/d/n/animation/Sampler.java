/*
 * Receives sampled values by channel type and reports distances for times.
 */
package com.nornetor.d.n.animation;

public interface Sampler
	{
	boolean sample(int channelType, float[] value);
	public int distanceAt(int t);
	}
