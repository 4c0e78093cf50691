/*
 * Pairs a short index array with an int order array that Sorter permutes in step with it, so order
 * records where each index came from. Two TransformSRT values travel along, and addTarget
 * accumulates into primary.
 */
package com.nornetor.scene.mesh;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.stack.TransformSRT;
import com.nornetor.engine.sort.Sorter;
import com.nornetor.engine.sort.Swappable;

public class VertexIndexList implements Swappable
{
	private int[] order;
	private short[] indices;
	TransformSRT primary;
	TransformSRT secondary;
	private boolean dirty;


	public VertexIndexList()
	{
		primary = new Matrix4();
		secondary = new Matrix4();
	}


	public VertexIndexList( VertexIndexList original )
	{
		primary = ( TransformSRT ) ObjectArrayUtil.copy( original.primary );
		secondary = ( TransformSRT ) ObjectArrayUtil.copy( original.secondary );
		// The copy gets its own index and order arrays and transforms.
		indices = ( short[] ) ArrayUtils.copyTo( original.indices, indices );
		order = ArrayUtils.copyExact( original.order, order );
		dirty = original.dirty;
	}


	public static VertexIndexList copyOf( VertexIndexList original )
	{
		return original == null ? null : new VertexIndexList( original );
	}


	public final short[] getIndices()
	{
		return indices;
	}


	public final int[] getOrder()
	{
		return order;
	}


	public void sort()
	{
		// Sorting runs only while dirty is set, and clears it afterwards.
		if ( dirty )
		{
			Sorter.sort( indices, indices.length, this );
			dirty = false;
		}
	}

	@Override
	public final void swap( int i, int j )
	{
		// Sorter reorders the indices itself and calls swap so that order follows the same moves.
		int tmp = order[j];
		order[j] = order[i];
		order[i] = tmp;
	}

	public void addTarget( TransformSRT transform )
	{
		// Concatenates into primary; secondary is left unchanged.
		primary.concat( transform );
	}


	public final TransformSRT getTarget()
	{
		return primary;
	}
}
