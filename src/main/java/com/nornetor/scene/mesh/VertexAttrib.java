/*
 * Holds one vertex attribute's layout (element type, components per vertex, vertex count and slot)
 * and moves its data between typed Java arrays and subclass storage through abstract read and
 * write hooks. configure and setSlot both lead into reconfigure, which either rebuilds the layout
 * or converts the existing contents to a new element type, and setLayout then recomputes
 * byteStride. Reads and writes go through copyArray whenever the array types differ. extractFloats
 * turns any stored type into floats and can apply a Transform, and flushTo writes that result
 * back.
 */
package com.nornetor.scene.mesh;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.bitpack.ArrayUtil;
import com.nornetor.d.flags.FlagUtils;
import com.nornetor.d.log.Logger;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.node.PoolableNode;

public abstract class VertexAttrib extends PoolableNode
{
	/**
	 * Number of vertices; changed only through setLayout.
	 */
	private int count;

	/**
	 * type and slot stay at -1 until configured; type may carry flag bits, which
	 * ArrayUtil.stripFlags removes before type comparisons.
	 */
	protected short type = -1;
	protected short slot = -1;
	protected short size;
	protected short byteStride;
	/**
	 * Incremented by every reconfigure call.
	 */
	protected short dirtyCount;


	protected VertexAttrib( RenderFactory pool, int initialCapacity, int growth )
	{
		super( pool, initialCapacity, growth );
		// setSlot only acts when the current slot is 0 and size is positive, so slot stays -1 here
		// until configure maps -1 to slot 0.
		setSlot( 0 );
	}


	public VertexAttrib(VertexAttrib copy)
	{
		super(copy);
		slot = copy.slot;
		type = copy.type;
		size = copy.size;
		count = copy.count;
	}


	protected final RenderPass getContextState()
	{
		return ((RenderFactory)getModel()).owner;
	}


	public final void configure( int type, int size, int count )
	{
		// Nothing happens unless type, size or count differ from the current layout; an unset slot
		// of -1 is passed on as 0.
		if ( this.type != type || this.size != size || getCount() != count )
			reconfigure( type, size, count, slot == -1 ? 0 : slot );
	}


	protected void reconfigure( int type, int size, int count, int slot )
	{
		// The requested type is swapped for the format the render pass resolves for this slot, so
		// the stored type can differ from what configure was given.
		type = getContextState().resolveFormat( slot, type );
		this.slot = (short)slot;
		this.dirtyCount++;

		// Flag 32 marks integer data in the bone slots
		if ( this.size != size || getCount() != count )
		{
			// A size or count change only rebuilds the layout; the old contents are not converted
			// or written back on this path.
			setFlag( 32, isIntegerType( type, slot ) );
			setLayout( type, size, count );
		}
		else if ( ArrayUtil.stripFlags( type ) != ArrayUtil.stripFlags( this.type ) )
		{
			// Only the element type changed, so the current contents are read before setLayout
			// replaces this.type, converted into a new array of the new type, then written back.
			Object fromData = createBuffer();
			Object toData = ArrayUtil.newArray( type, size * count );
			setFlag( 32, isIntegerType( this.type, slot ) );
			copyArray( fromData, this.type, toData, type, getFlags() );
			setLayout( type, size, count );
			writeData( 0, toData, 0, count, type );
		}
		else
		{
			// The types match once flags are stripped, so only flag bits differ and no data
			// conversion is needed.
			if ( this.type != type )
				this.type = (short)type;
			setFlag( 32, isIntegerType( this.type, slot ) );
		}
	}


	protected void setLayout( int type, int size, int count )
	{
		this.type = (short)type;
		this.size = (short)size;
		this.count = count;
		// Example: an element size of 4 and a size of 3 give a 12 byte stride; padding is never
		// included here.
		byteStride = (short)computeByteStride( false );
	}


	public final void setSlot( int s )
	{
		if ( slot != s && slot == 0 && size > 0 )
			reconfigure( type, size, getCount(), s );
	}


	public final int getSlot()
	{
		return slot;
	}


	public final int getSize()
	{
		return size;
	}


	public final int getCount()
	{
		return count;
	}


	public final int getTotalLength()
	{
		return size * getCount();
	}


	private static boolean isIntegerType( int type, int slot )
	{
		// True only for stripped type 0 (bytes) in slot 2 or 3, the case reconfigure records as
		// flag 32.
		return ArrayUtil.stripFlags( type ) == 0 &&
			   (slot == 2 || slot == 3);
	}


	public final int getTypeSize()
	{
		return ArrayUtil.elementSizeOf( type );
	}


	public final int computeByteStride( boolean withPadding )
	{
		// Example: 4 byte elements with size 3 give 12, plus whatever getExtraPadding(12) adds
		// when padding is requested.
		int value = ArrayUtil.elementSizeOf( type ) * size;
		if ( withPadding )
			value += getExtraPadding( value );
		return value;
	}


	public final void writeData( int dstIndex, Object data, int srcIndex,
								 int count, int srcType )
	{
		int type = ArrayUtil.stripFlags( this.type );
		// Source data of another stripped type is first converted into a full-length array of this
		// attribute's type; stripped types other than 0, 1, 2 and 4 write nothing.
		if ( ArrayUtil.stripFlags( srcType ) != type )
		{
			int length = ArrayUtils.getLength( data );
			Object newData = ArrayUtil.newArray( this.type, length );
			copyArray( data, srcType, newData, this.type, 0 );
			data = newData;
		}

		// Element types: 0 byte, 1 short, 2 int, 4 float
		switch ( type )
		{
			case 0: writeByteData( dstIndex, (byte[])data, srcIndex, count ); break;
			case 1: writeShortData( dstIndex, (short[])data, srcIndex, count ); break;
			case 2: writeIntData( dstIndex, (int[])data, srcIndex, count ); break;
			case 4: writeFloatData( dstIndex, (float[])data, srcIndex, count ); break;
		}
	}


	public abstract void writeByteData( int dstIndex, byte[] data,
										int srcIndex, int count );
	public abstract void writeShortData( int dstIndex, short[] data,
										 int srcIndex, int count );
	public void writeIntData( int dstIndex, int[] data,
									 int srcIndex, int count )
	{
		// Subclasses that store int data override this; the default reports failure through
		// Logger.failIllegalState.
		Logger.failIllegalState( "VtxArray", "setData",
								 "Integer vertex attrib data is not supported on this platform." );
	}
	public abstract void writeFloatData( int dstIndex, float[] data,
										 int srcIndex, int count );


	protected int getExtraPadding( int currentStride )
	{
		// Extra bytes per vertex that computeByteStride(true) adds; none by default.
		return 0;
	}


	public int getPadding()
	{
		return 0;
	}


	public final void writeRaw( Object data, int srcType, int srcIndex, int count )
	{
		int type = ArrayUtil.stripFlags( this.type );
		// When the stored type differs from the caller's, the whole buffer is read and converted
		// into data, and srcIndex and count are not used on that path.
		if ( ArrayUtil.stripFlags( srcType ) != type )
		{
			// Need to convert so just copy via a temp array (ouch.)
			Object dstData = createBuffer();
			copyArray( dstData, this.type, data, srcType, getFlags() );
		}
		else
		{
			switch ( type )
			{
				case 0: readByteData( (byte[])data, srcIndex, count ); break;
				case 1: readShortData( (short[])data, srcIndex, count );break;
				case 2: readIntData( (int[])data, srcIndex, count ); break;
				case 4: readFloatData( (float[])data, srcIndex, count ); break;
			}
		}
	}


	public void readIntData( int[] out, int srcIndex, int count )
	{
		Logger.failIllegalState( "VtxArray", "getData",
								 "Integer vertex attrib data is not supported on this platform." );
	}


	public abstract void readByteData( byte[] out, int srcIndex, int count );
	public abstract void readShortData( short[] out, int srcIndex, int count );
	public abstract void readFloatData( float[] out, int srcIndex, int count );


	public Object readData( int srcIndex, int count )
	{
		// Allocates size * count elements of the stored type and fills them through writeRaw,
		// which then takes the same-type branch.
		Object out = ArrayUtil.newArray( type, size * count );
		writeRaw( out, type, srcIndex, count );
		return out;
	}


	public Object createBuffer()
	{
		// Snapshot of all count vertices in the stored type; reconfigure uses it as the source of
		// a type conversion.
		return readData( 0, getCount() );
	}


	private static void copyArray( Object src, int srcType, Object dest, int destType, int flags )
	{
		// Flag 32 forces a transformed copy through uniformPool; otherwise a plain copy is used
		// unless either side is type 66, which goes through vertexPool.
		if ( FlagUtils.hasAnyFlag( flags, 32 ) )
			ArrayUtils.copyTransformed( src, srcType, dest, destType, ViewportUtil.uniformPool );
		else if ( srcType != 66 && destType != 66 ) 
			ArrayUtils.copyTo( src, dest );
		else
			ArrayUtils.copyTransformed( src, srcType, dest, destType, ViewportUtil.vertexPool );
	}


	public final int getType()
	{
		return type;
	}


	public void flushTo( Transform transform )
	{
		// Slot 2 extracts with dimension 0 and every other slot with 1; the floats are written as
		// type 4, so non-float storage is converted back.
		writeData( 0, extractFloats( transform, getSlot() == 2 ? 0 : 1 ), 0, getCount(), 4 );
	}


	public float[] extractFloats( Transform transform, int dimension )
	{
		float[] out = null;
		int count = getCount();
		// Returns null, not an empty array, when there are no vertices.
		if ( count != 0 )
		{
			int length = count * size;
			int vertexType = getType();
			out = new float[length];

			// Bytes go through transformCopy with uniformPool and shorts through convertCopy; any
			// other type is read straight as floats.
			if ( vertexType == 0 )
			{
				byte[] temp = new byte[length];
				readByteData( temp, 0, count );
				ArrayUtils.transformCopy( temp, 0, out, 0, length,
										  ViewportUtil.uniformPool );
			}
			else if ( vertexType == 1 )
			{
				short[] temp = new short[length];
				readShortData( temp, 0, count );
				ArrayUtils.convertCopy( temp, 0, out, 0, length );
			}
			else
			{
				readFloatData( out, 0, count );
			}

			if ( transform != null )
			{
				// Only sizes 2, 3 and 4 are transformed; other sizes come back untransformed.
				switch ( size )
				{
					case 2: transform.offsetVertices2D( out, 0, count, dimension, size ); break;
					case 3: transform.offsetVertices3D( out, 0, count, dimension, size ); break;
					case 4: transform.offsetVertices( out, 0, count, size ); break;
				}
			}
		}
		return out;
	}
}
