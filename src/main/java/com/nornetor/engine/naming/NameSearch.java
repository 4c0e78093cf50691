/*
 * Linear searches over Named items, each testing a name with StringUtils.matchesMode against a
 * keyword and mode id. Array scans skip null slots and ObjectArray scans skip anything not Named.
 * The index finders return the first match or -1, which the find variants turn into the item or
 * null.
 */
package com.nornetor.engine.naming;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.text.StringUtils;

public abstract class NameSearch
{
	/**
	 * Scans from index 0, so the lowest matching index wins when names repeat.
	 */
	public static int indexOfName( final Named[] items, final String name, final int id )
	{
		for ( int index = 0; index < items.length; ++index )
			if ( ( items[index] != null ) &&
				( StringUtils.matchesMode( items[index].getName(), name, id ) ) )
				return index;
		return -1;
	}

	public static Named findName( final Named[] items, final String name, final int id )
	{
		final int index = indexOfName( items, name, id );
		if ( index == -1 )
			return null;
		else
			return items[ index ];
	}

	public static int indexOfNameIn( final ObjectArray items, final String name, final int id )
	{
		final int length = items.getSize();
		
		for ( int index = 0; index < length; ++index )
			if ( ( items.elementAt( index ) instanceof Named ) &&
				 ( StringUtils.matchesMode( (
					( Named ) items.elementAt( index ) ).getName(), name, id ) ) )
					return index;
		return -1;
	}
	
	public static Named findNameIn( final ObjectArray items, final String name, final int id )
	{
		final int index = indexOfNameIn( items, name, id );
		if ( index == -1 )
			return null;
		else
			return ( Named ) items.elementAt( index );
	}
	
	/**
	 * Appends every match in list order to result without clearing it first, so earlier contents
	 * stay.
	 */
	public static void collectNamed( final ObjectArray items, final String name, final int id, final ObjectArray result )
	{
		final int length = items.getSize();
		
		for ( int index = 0; index < length; ++index )
			if ( ( items.elementAt( index ) instanceof Named ) &&
				 ( StringUtils.matchesMode( (
					( Named ) items.elementAt( index ) ).getName(), name, id ) ) )
					result.add( items.elementAt( index ) );
	}
	
	/**
	 * Keeps the same items NamedFilter accepts: Named ones with a non-null name.
	 */
	public static void collectAllNamed( final ObjectArray items, final ObjectArray result )
	{
		final int length = items.getSize();
		
		for ( int index = 0; index < length; ++index )
			if ( ( items.elementAt( index ) instanceof Named ) &&
				( (
					( Named ) items.elementAt( index ) ).getName() != null ) )
					result.add( items.elementAt( index ) );
	}
	
}
