package com.nornetor.d.game;

import com.nornetor.engine.naming.Named;

/**
 * Label with a changeable display name and a fixed fallback name
 */
public class NamedLabel implements Named {

	/**
	 * The updated display name
	 */
	private String displayName;
	/**
	 * Second name, or the first one when none was given
	 */
	private final String fallbackName;
	
	public NamedLabel(String realName, String nameAtLevel) {
		setDisplayName(realName);
		// fallbackName is fixed here, taking realName when nameAtLevel is null, and getName never
		// returns it.
		fallbackName = nameAtLevel!=null ? nameAtLevel : realName;
	}
	
	public void setDisplayName(String name) {
		displayName = name;
	}
	
	@Override
	public String getName() {
		return displayName;
	}

	public String getLabel() {
		return fallbackName;
	}

}
