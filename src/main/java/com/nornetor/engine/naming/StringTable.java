/*
 * Indexed lookup of names, labels and descriptions, with variants taking a maxSize argument.
 */
package com.nornetor.engine.naming;

public interface StringTable
{
	int size();

	String getName( int index );

	String getNameAt( int index, int maxSize );

	String getLabel( int index );

	String getLabelAt( int index, int maxSize );

	String getDescription( int index );
}
