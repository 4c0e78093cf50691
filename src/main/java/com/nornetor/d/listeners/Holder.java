/*
 * Wraps one mutable object reference; copy returns a new Holder pointing at the same object.
 */
package com.nornetor.d.listeners;

public class Holder implements Copyable
{
	public Object value;

	public static Holder of(Object value)
	{
		Holder h = new Holder();
		h.value = value;
		return h;
	}

	public Holder()
	{}

	public Holder(Holder source)
	{
		this.value = source.value;
	}

	@Override
	public Object copy()
	{
		return new Holder(this);
	}
}
