/*
 * Mutable name and value pair, filled in by set.
 */
package com.nornetor.d.tag;

public class Attribute {
	
	private String	name;	
	
	private Object	value;

	public Attribute () {
	}
	
	public void set (String name, Object value) {
		this.name = name;
		this.value = value;
	}
	
	public final Object getValue () {
		return value;
	}
	
	/**
	 * Returns false when no name is set; otherwise it is a case-sensitive equals, so a null
	 * argument also gives false.
	 */
	public final boolean hasName (String name) {
		if (this.name == null) {
			return false;
		}
		return (this.name.equals(name));
	}
}
