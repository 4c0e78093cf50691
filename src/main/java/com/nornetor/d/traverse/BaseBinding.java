/*
 * Keeps a single value and hands it to the converter when computed; setConverter must be called
 * before compute.
 */
package com.nornetor.d.traverse;

import com.nornetor.d.listeners.Subscriber;

public abstract class BaseBinding implements BindingTarget {
	private Subscriber converter;
	private Object value;
	
	@Override
	public void setConverter(Subscriber converter) {
		this.converter = converter;
	}
	
	@Override
	public void update(Object o) {
		setValue(o);
	}

	@Override
	public void setValue(Object o) {
		this.value = o;
	}

	@Override
	public final int compute() {
		return converter.accept(value);
	}
}
