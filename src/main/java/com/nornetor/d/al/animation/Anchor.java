/*
 * Holder carrying integer x and y and a float scale; the default is (0, 1, 0), and copy()
 * duplicates it through the copy constructor.
 */
package com.nornetor.d.al.animation;

import com.nornetor.d.listeners.Holder;

public class Anchor extends Holder
{
	public int x;
	public int y;
	public float scale;
	
	public Anchor(int x, int y, float angle)
	{
		this.x = x;
		this.y = y;
		this.scale = angle;
	}
	
	public Anchor()
	{
		this(0, 1, 0.0f);
	}
	
	public Anchor(Anchor source)
	{
		super(source);
		x = source.x;
		y = source.y;
		scale = source.scale;
	}
	
	public Object copy()
	{
		return new Anchor(this);
	}
}
