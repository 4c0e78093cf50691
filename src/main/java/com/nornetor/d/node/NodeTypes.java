/*
 * Shared static instances, created once when the class loads: a pooled string value, a coordinate
 * matcher and a node sorter.
 */
package com.nornetor.d.node;

import com.nornetor.d.grid.CoordinateMatcher;
import com.nornetor.d.listeners.PooledValue;

public abstract class NodeTypes {

	public static final PooledValue			STRINGS = new PooledValue( );
	
	public static final CoordinateMatcher	HANDLERS = new CoordinateMatcher( );
	
	public static final NodeSorter			NODE_SORTER = new NodeSorter( );
}
