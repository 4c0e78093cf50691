package com.nornetor.d.listeners;

import com.nornetor.d.flags.FlagHolder;

/**
 * Base for dispatch targets; begin and end are optional hooks that do nothing unless overridden.
 */
public abstract class Subscriber extends FlagHolder
{
	protected Subscriber()
	{
	}

	/**
	 * Returns null by default.
	 */
	public Object getOutput()
	{
		return null;
	}

	public void begin()
	{
	}

	public void end()
	{
	}

	/**
	 * Handles one dispatched object.
	 */
	public abstract int accept(Object p);
}
