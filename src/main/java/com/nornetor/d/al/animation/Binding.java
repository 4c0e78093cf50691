/*
 * Holder that pairs an ElementCounter target with a TextLayout source, plus a label and an enabled
 * switch; StateNode reads the target as its formatter at construction.
 */
package com.nornetor.d.al.animation;

import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.listeners.Holder;

public class Binding extends Holder
{
	public boolean enabled;
	public ElementCounter target;
	public TextLayout source;
	public String label;
	
	/**
	 * Copies all four fields, enabled included, and the Holder part through super.
	 */
	public Binding(Binding source)
	{
		super(source);
		enabled = true;
		target = source.target;
		this.source = source.source;
		label = source.label;
		enabled = source.enabled;
	}
	
	public Binding(ElementCounter target, TextLayout source)
	{
		enabled = true;
		bind(target, source);
	}
	
	public Binding(ElementCounter target)
	{
		this(target, null);
	}
	
	public Binding()
	{
		enabled = true;
	}
	
	/**
	 * Leaves target and source null, so only the inherited value is carried.
	 */
	public static Binding wrapObject(Object value)
	{
		Binding holder = new Binding();
		holder.value = value;
		return holder;
	}
	
	public Object copy()
	{
		return new Binding(this);
	}
	
	public void bind(ElementCounter target, TextLayout source)
	{
		this.target = target;
		this.source = source;
	}
}
