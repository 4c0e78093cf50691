/*
 * Exposes a char array as a CharSet, mapping positions to elements and finding characters through
 * ArrayUtils.indexOf.
 */
package com.nornetor.charset;

import com.nornetor.arrays.ArrayUtils;

public class CharArraySet extends CharSet
{
	private	final char[]	chars;
	
	public CharArraySet( char[] chars )
	{
		super();
		
		// The array is kept as given, so later edits to it show through.
		this.chars = chars;
	}
	
	public int length()
	{
		return chars.length;
	}
	
	public final char charAt( int index )
	{
		return chars[index];
	}
	
	public final int indexOf( char c )
	{
		return ArrayUtils.indexOf( chars, c );
	}
}
