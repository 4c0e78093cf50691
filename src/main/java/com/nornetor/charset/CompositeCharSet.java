/*
 * Chains several CharSets into one index space, where each part's positions follow the summed
 * lengths of the parts before it.
 */
package com.nornetor.charset;

public class CompositeCharSet extends CharSet
{
	private	final CharSet[]	parts;
	private	final int		total;
	
	public CompositeCharSet( CharSet[] charSetArray )
	{
		super();
		
		parts = charSetArray;
		// Cached once, so later length changes in a part are not reflected.
		total = CharSet.sumLengths( parts );
	}
	
	public final int length()
	{
		return total;
	}
	
	public char charAt( int i )
	{
		int low = 0;
		
		for( int next = 0; next < parts.length; next++ )
		{
			CharSet set = parts[next];
			int high = low + set.length();
			if( i >= low && i < high )
			{
				return set.charAt( i - low );
			}
			low = high;
		}
		
		// An index outside every part yields char 0 instead of throwing.
		return 0;
	}
	
	public int indexOf( char c )
	{
		int offset = 0;
		for( int next = 0; next < parts.length; next++ )
		{
			CharSet set = parts[next];
			int result = set.indexOf( c );
			if( result != -1 )
			{
				// The earliest part containing c wins, e.g. lengths 3 and 5 with c at 1 in the
				// second give 4.
				return offset + result;
			}
			offset += set.length();
		}
		
		return -1;
	}
}
