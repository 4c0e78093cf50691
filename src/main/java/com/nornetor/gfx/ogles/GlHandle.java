package com.nornetor.gfx.ogles;

/*
 * Wraps an object of the graphics backend.
 */
public class GlHandle {
	public final Object getValue() {
		return value;
	}
	private final Object value;
	
	/**
	 * Only subclasses create handles, and the wrapped value never changes afterwards.
	 */
	protected GlHandle(Object value) {
		this.value = value;
	}
}
