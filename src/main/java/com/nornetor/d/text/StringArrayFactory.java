/*
 * Singleton ArrayFactory whose newArray creates String arrays, so its Object[] results can be cast
 * to String[].
 */
package com.nornetor.d.text;

import com.nornetor.arrays.ArrayFactory;

public class StringArrayFactory implements ArrayFactory
{
	private static final StringArrayFactory instance = new StringArrayFactory();

	@Override
	public Object[] newArray(int size) {
		return new String[size];
	}


	public static final StringArrayFactory getInstance() {
		return instance;
	}
}
