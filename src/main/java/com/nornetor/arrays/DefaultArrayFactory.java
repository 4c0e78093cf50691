/*
 * Shared stateless factory that returns plain Object arrays; ObjectArray uses it when no factory
 * is given.
 */
package com.nornetor.arrays;

public class DefaultArrayFactory implements ArrayFactory
{
	private static final DefaultArrayFactory INSTANCE = new DefaultArrayFactory();

	@Override
	public final Object[] newArray(int length)
	{
		return new Object[length];
	}

	public static DefaultArrayFactory getInstance()
	{
		return INSTANCE;
	}

}
