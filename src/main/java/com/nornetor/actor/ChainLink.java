package com.nornetor.actor;

/**
 * A single link in a chain
 */
public class ChainLink
{
	public DecorStyle sprite;
	public float offset;
	/**
	 * ChainNode reads frame as 0 to 7. A limit of Float.NEGATIVE_INFINITY means no limit.
	 */
	public int frame;
	public float limit;
	public float rangeMin;
	public float rangeMax;
	public float angle;
}
