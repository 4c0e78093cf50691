/*
 * Packs short ASCII tags into an int, one character per byte with the first character in the high
 * byte, and unpacks them again. The other helpers share that layout, so charAt(code, 0) reads what
 * packChars took as ch0. The search helpers return the first Identified whose getKind equals a
 * packed code, or -1 or null when none matches.
 */
package com.nornetor.engine.naming;

import com.nornetor.arrays.ObjectArray;

public abstract class FourCc
{
	public static int packFourCc( String value )
	{
		// Shorter strings get leading spaces, so "AB" packs as "  AB"; characters past the fourth
		// are ignored.
		for ( int L = value.length(); L < 4; ++L )
			value = " " + value;
		return ( value.charAt( 0 ) << 24 ) |
			( value.charAt( 1 ) << 16 ) |
			( value.charAt( 2 ) << 8 ) |
			value.charAt( 3 );
	}
	
	/**
	 * Each byte becomes one char, so a round trip through packFourCc holds only for characters up
	 * to 0xff.
	 */
	public static String unpackFourCc( final int code )
	{
		return "" +
			(char) ( ( code >>> 24 ) & 0xff ) +
			(char) ( ( code >>> 16 ) & 0xff ) +
			(char) ( ( code >>> 8 ) & 0xff ) +
			(char) ( code & 0xff );
	}
	
	public static int packWithNumber( final char ch0, final char ch1, final int num )
	{
		// Appends num as two ASCII digits, e.g. 7 gives '0','7'; this holds only for num from 0 to
		// 99.
		return packChars( ch0, ch1, (char) ( ( num / 10 ) + 48 ), (char) ( ( num % 10 ) + 48 ) );
	}
	
	public static int packWithIndex( final int preface, final int idx )
	{
		return packWithNumber( charAt( preface, 0 ), charAt( preface, 1 ), idx );
	}
	
	public static int[] fillPacked( final int preface, final int startingIndex, final int[] result )
	{
		for ( int i = 0; i < result.length; ++i )
			result[i] = packWithIndex( preface, startingIndex + i );
		return result;
	}
	
	public static int indexOfCode( final Identified[] items, final int fourCC, int index )
	{
		for ( ; index < items.length; ++index )
			if ( ( items[index] != null ) && ( items[index].getKind() == fourCC ) )
				return index;
		return -1;
	}
	
	public static Identified findByCode( final Identified[] items, final int fourCC )
	{
		final int index = indexOfCode( items, fourCC, 0 );
		if ( index == -1 )
			return null;
		else
			return items[ index ];
	}
	
	public static int indexOfCodeIn( final ObjectArray items, final int fourCC )
	{
		final int length = items.getSize();
		
		for ( int index = 0; index < length; ++index )
			if ( ( ( Identified ) items.elementAt( index ) ) != null )
				if ( ( ( Identified ) items.elementAt( index ) ).getKind() == fourCC )
					return index;
		return -1;
	}

	public static Identified findCodeIn( final ObjectArray items, final int fourCC )
	{
		final int index = indexOfCodeIn( items, fourCC );
		if ( index == -1 )
			return null;
		else
			return ( Identified ) items.elementAt( index );
	}
	
	public static char charAt( final int code, final int index )
	{
		return (char) ( ( code >> ( ( 3 - index ) * 8 ) ) & 0xff );
	}
	
	public static int packChars( final char ch0, final char ch1, final char ch2, final char ch3 )
	{
		return ( ch0 << 24 ) | ( ch1 << 16 ) | ( ch2 << 8 ) | ch3;
	}
	
	public static int highWord( final int value )
	{
		return value >>> 16;
	}
	
	public static int packHalves( final int high, final int low )
	{
		// low is ORed in unmasked, so it must fit in 16 bits for lowWord to return it.
		return ( high << 16 ) | low;
	}
	
	public static int lowWord( final int value )
	{
		return ( value & 0xffff );
	}
	
}
