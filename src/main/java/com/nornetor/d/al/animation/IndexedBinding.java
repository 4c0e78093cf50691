/*
 * Binding whose inherited value holds a Product, paired with an index fixed at construction; copy
 * keeps both.
 */
package com.nornetor.d.al.animation;

import com.nornetor.inapp.Product;

public class IndexedBinding extends Binding
{
	private final int index;
	
	public IndexedBinding(Product node, int index)
	{
		value = node;
		this.index = index;
	}
	
	public IndexedBinding(IndexedBinding source)
	{
		super(source);
		value = source.value;
		index = source.index;
	}
	
	public Object copy()
	{
		return new IndexedBinding(this);
	}
	
	/**
	 * Throws ClassCastException if value has since been set to a non-Product.
	 */
	public final Product getNode()
	{
		return (Product) value;
	}
	
	public final int getIndex()
	{
		return index;
	}
}
