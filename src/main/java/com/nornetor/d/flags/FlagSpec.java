/*
 * Named flag vocabulary made of parallel arrays of flag names and their bit values, the same shape
 * FlagUtils.parseFlags takes.
 */
package com.nornetor.d.flags;

import com.nornetor.engine.naming.Named;

public class FlagSpec implements Named {
	
	private String		name;
	
	private String[]	flagNames;
	
	private int[]		flagValues;
	
	public FlagSpec (String name, String[] flagNames, int[] flagValues)
	{
		setName(name);
		this.flagNames = flagNames;
		// Both arrays are kept by reference, and the getters return those same arrays.
		this.flagValues = flagValues;
	}
	
	public void setName (String name)
	{
		this.name = name;
	}

	public final String getName()
	{
		return name;
	}

	public String[] getFlagNames ()
	{
		return flagNames;
	}
	
	public int[] getFlagValues ()
	{
		return flagValues;
	}
	
}
