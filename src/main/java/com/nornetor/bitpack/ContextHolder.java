/*
 * Holds one shared Settings2 reference, created when the class loads and replaceable through
 * setInstance.
 */
package com.nornetor.bitpack;

public class ContextHolder {
	private static Settings2 instance;
	
	static {
		setInstance(new Settings2());
	}
	
	public static void setInstance(Settings2 value) {
		instance = value;
	}
	
	public static Settings2 getInstance() {
		return instance;
	}
}
