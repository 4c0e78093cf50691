package com.nornetor.charset;

public abstract class CharSet
{
	/**
	 * Sums all the lengths in an array.
	 */
	public static int sumLengths(CharSet[] charSetArray)
	{
		int length = 0;
		// An empty array gives 0, and a null array or a null element throws NullPointerException.
		for( int i = 0; i < charSetArray.length; i++ )
		{
			length += charSetArray[i].length();
		}
		
		return length;
	}
	
	// INTERFACE
	public abstract int length();
	public abstract char charAt( int i );
	public abstract int indexOf( char c );
	
}
