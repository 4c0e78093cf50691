/*
 * Represents every character from start to end inclusive as a CharSet, deriving positions by
 * arithmetic offset from start.
 */
package com.nornetor.charset;

public class CharRange extends CharSet
{
	private	final char start;
	private final char end;
	private final int size;
	
	public CharRange( char start, char end )
	{
		super();
		
		this.start = start;
		this.end = end;
		// Inclusive count, e.g. 'a' to 'c' gives 3.
		size = end - start + 1;
	}
	
	public final int length()
	{
		return size;
	}
	
	public final char charAt( int i )
	{
		return (char)( start + i );
	}
	
	public final int indexOf( char c )
	{
		int result = c - start;
		// Rejects characters before start or after end.
		if( result < 0 || result >= size )
		{
			return -1;
		}
		
		return result;
	}
}
