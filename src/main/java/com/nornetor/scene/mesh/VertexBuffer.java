/*
 * Keeps a mesh's vertex attributes in one array ordered by slot, where several attributes in the
 * same slot are told apart by their position within that slot's run. It also holds an optional
 * primary TransformUniformScale, an array of sub-buffer transforms sized to the texture unit
 * count, a packed color and a chain of VertexNode listeners. Content-changing setters call
 * markDirty to bump revision. Attributes enter and leave the array only through
 * Attachments.replaceAttached(this, new, old). flush, getData and releaseBuffers apply the primary
 * transform to the slot 1 and 2 attributes, and the byte size methods multiply vertexCount by the
 * summed attribute strides.
 */
package com.nornetor.scene.mesh;

import com.nornetor.d.attach.Attachments;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.d.log.Logger;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.stack.TransformUniformScale;
import com.nornetor.d.gfx.PixelUtil;

public class VertexBuffer extends BaseRenderNode
{
	/**
	 * A short, so after 32767 increments it wraps to -32768.
	 */
	short revision;

	protected int vertexCount;
	protected TransformUniformScale primaryBuffer;

	protected VertexAttrib[] attributes;

	/**
	 * Allocated lazily by getValue with one entry per texture unit.
	 */
	protected TransformUniformScale[] subBuffers;
	protected int color;

	/**
	 * Number of sub-buffer entries whose pushCopy() returns false.
	 */
	protected short activeSubBuffers;
	private VertexNode listeners;


	protected VertexBuffer( RenderFactory context, int flags )
	{
		super( context, 406 );

		attributes = newAttributeArray( 0 );
		// Flag 32 is always added to the caller's flags.
		addFlags( flags | 32 );
		// -1 sets all 32 bits, so the alpha byte (the top byte, as sample treats it) and every
		// color byte start at 255.
		color = -1;
	}


	protected VertexBuffer( VertexBuffer original )
	{
		super( original );
		attributes = newAttributeArray( original.attributes.length );
		// The original's attributes are attached to this copy rather than duplicated; cloneDeep
		// swaps in copies afterwards.
		for ( int idx = 0; idx < attributes.length; ++idx )
			attributes[idx] =
					(VertexAttrib)Attachments.replaceAttached(
						this, original.attributes[idx], attributes[idx] );
		primaryBuffer = (TransformUniformScale)ObjectArrayUtil.copy( original.primaryBuffer );
		if ( original.subBuffers != null )
		{
			// Allocates a fresh subBuffers array and zeroes activeSubBuffers, which is restored
			// from the original below.
			getValue();
			for ( int idx = 0; idx < subBuffers.length; ++idx )
				subBuffers[idx] = (TransformUniformScale)ObjectArrayUtil.copy( original.subBuffers[idx] );
		}
		activeSubBuffers = original.activeSubBuffers;
		color = original.color;
		markDirty();
		vertexCount = original.vertexCount;
	}


	@Override
	public Object copy()
	{
		return new VertexBuffer( this );
	}


	protected final VertexBuffer cloneDeep( boolean node )
	{
		VertexBuffer clone = (VertexBuffer)copy();
		// copy shares the attribute objects, so cloneAttributes replaces each with its own copy.
		clone.cloneAttributes();
		return clone;
	}


	static VertexBuffer cloneIfNotNull( VertexBuffer original, boolean deep )
	{
		if ( original == null )
			return null;
		return original.cloneDeep( deep );
	}


	protected VertexAttrib[] newAttributeArray( int count )
	{
		return new VertexAttrib[count];
	}



	@Override
	protected void onRelease()
	{
		super.onRelease();
		clearAttributes();
	}


	protected void clearAttributes()
	{
		// Detaches every attribute before dropping the array.
		for ( int i = 0; i < attributes.length; i++ )
			attributes[i] = (VertexAttrib)Attachments.replaceAttached( this, null, attributes[i] );			
		attributes = newAttributeArray(0);
	}


	protected final int getMaxVertices()
	{
		return getRenderer().getTextureUnitCount();
	}


	public final void setAttribute( int slot, int idx, VertexAttrib buffer )
	{
		if ( buffer != null )
			buffer.setSlot( slot );

		// count is the position of attributes[i] within the run of entries that share its slot,
		// and prevslot is the slot of the entry before it.
		int i = 0, prevslot = -1, count = 0;
		markDirty();
		while ( true )
		{
			if ( i >= attributes.length )
			{
				//	 This may be setting the attribute beyond the end of our array
				if ( buffer != null )
				{
					int length = attributes.length;
					// The append path; a buffer already sitting last is not added twice.
					if ( length == 0 || attributes[length - 1] != buffer )
					{
						VertexAttrib[] temp = newAttributeArray( length + 1 ); 
						if ( length > 0 )
							System.arraycopy( attributes, 0, temp, 0, length );
						temp[length] = (VertexAttrib)Attachments
								.replaceAttached( this, buffer, null );
						attributes = temp;
						setFlagAt( 1, getElementSize( slot, idx == -1 ? 0 : idx ), buffer != null );
					}
				}
				return;
			}
			// Example: slots [1,2,2,3] with slot 2 and idx 1 match at i 2 (count 1); with idx 2,
			// slot 3 at i 3 stops the walk and the buffer is inserted at 3.
			int testslot = attributes[i].slot;
			if ( testslot == prevslot )
				++count;
			else
			{
				// The array is ordered by slot, so a higher slot means the requested position is
				// absent.
				if ( testslot > slot )
					break;
				count = 0;
			}
			if ( testslot == slot && count == idx )
			{
				if ( buffer != null )
				{
					if ( buffer != attributes[i] )
						attributes[i] = 
								(VertexAttrib)Attachments
										.replaceAttached( this, buffer, attributes[i] );
				}
				else
				{
					// A null buffer removes the entry: the array shrinks by one and the old
					// attribute is detached.
					VertexAttrib[] temp = newAttributeArray(
								attributes.length - 1 );
					System.arraycopy( attributes, 0, temp, 0, i );
					System.arraycopy( attributes, i + 1, temp, i,
									  attributes.length - i - 1 );
					Attachments.replaceAttached(
						this, null, attributes[i] );
					attributes = temp;
				}
				// getElementSize turns the slot and index into the value handed to setFlagAt,
				// which is cleared when the entry is removed.
				setFlagAt( 1, getElementSize( slot, idx == -1 ? i : idx ), buffer != null );
				return;
			}
			prevslot = testslot;
			++i;
		}
		if ( buffer != null )
		{
			VertexAttrib[] temp = newAttributeArray( attributes.length + 1 );
			System.arraycopy( attributes, 0, temp, 0, i );
			temp[i] = (VertexAttrib)Attachments.replaceAttached( this, buffer, null );
			System.arraycopy( attributes, i, temp, i + 1,
							  attributes.length - i );
			attributes = temp;
		}
		// Also reached with a null buffer, in which case nothing is inserted and the flag is
		// cleared.
		setFlagAt( 1, getElementSize( slot, idx == -1 ? count : idx ), buffer != null );
	}


	public final void setAttributeAt( int slot, VertexAttrib buffer )
	{
		setAttribute( slot, 0, buffer );
	}


	protected final int findAttributeIndex( int slot, int idx )
	{
		int count = 0;
		for ( int i = 0; i < attributes.length; ++i )
		{
			// The same run counting as setAttribute: count restarts at 0 whenever the slot changes
			// from the previous entry.
			if ( i > 0 && attributes[i].slot == attributes[i - 1].slot )
				++count;
			else
				count = 0;
			if ( attributes[i].slot == slot && count == idx )
				return i;
		}
		return -1;
	}


	public final VertexAttrib findAttribute( int slot, int idx )
	{
		int index = findAttributeIndex( slot, idx );
		if ( index == -1 )
			return null;
		return attributes[index];
	}


	public static int getElementSize( int slot, int index )
	{
		switch ( slot )
		{
			case 2: 			return 2;
			case 3: 			return 4;
			case 4: 			return 32;
			// Slot 5 scales with the index: index 2 gives 64 << 2 = 256. Unlisted slots give 1.
			case 5: 			return 64 << index;
			case 6: 			return 8;
			case 7: 			return 16;
		}
		return 1;
	}


	public final VertexAttrib getAttribute( int slot )
	{
		return findAttribute( slot, 0 );
	}


	public final VertexAttrib getFirstAttribute()
	{
		// Only an attribute at index 0 that is in slot 1 counts.
		if ( attributes.length == 0 || attributes[0] == null ||
			 attributes[0].slot != 1 )
			return null;
		return attributes[0];
	}


	public final int getCapacity()
	{
		if ( ( attributes.length <= 0 || attributes[0] == null ) )
			return 0;

		// Capacity is the vertex count of the first attribute, or 0 when there is none.
		return attributes[0].getCount();
	}


	private void getValue()
	{
		subBuffers = new TransformUniformScale[getMaxVertices()];
		activeSubBuffers = 0;
	}


	public void setPrimaryBuffer( TransformUniformScale value )
	{
		// Passing null or a value whose pushCopy() is true keeps the existing buffer and calls
		// push on it.
		primaryBuffer = mergeBuffer( primaryBuffer, value );
		markDirty();
	}


	public final TransformUniformScale getPrimaryBuffer()
	{
		return primaryBuffer;
	}


	public void setSubBuffer( int index, TransformUniformScale value )
	{
		if ( subBuffers == null )
			getValue();

		// The old entry's share of activeSubBuffers is taken off before the merge and the merged
		// entry's share is added back, so the counter follows replacements.
		if ( subBuffers[index] != null && !subBuffers[index].pushCopy() )
			--activeSubBuffers;
		subBuffers[index] = mergeBuffer( subBuffers[index], value );
		if ( !subBuffers[index].pushCopy() )
			++activeSubBuffers;
		markDirty();
	}


	private static TransformUniformScale mergeBuffer( TransformUniformScale target,
												 TransformUniformScale source )
	{
		// A null source or one whose pushCopy() is true leaves target unchanged apart from push();
		// otherwise source is concatenated into target, which is created if it was null.
		if ( source == null || source.pushCopy() )
		{
			if ( target != null )
				target.push();
			return target;
		}
		if ( target == null )
			target = new TransformUniformScale();
		target.concat( source );
		return target;
	}


	public void reset()
	{
		clearAttributes();
		// Primary and sub-buffers are reset through their setters with null so that push and the
		// activeSubBuffers count run as usual.
		if ( primaryBuffer != null )
			setPrimaryBuffer( (TransformUniformScale)null );
		if ( subBuffers != null )
			for ( int i = 0; i < subBuffers.length; i++ )
				if ( subBuffers[i] != null )
					setSubBuffer( i, (TransformUniformScale)null );
	}


	public void setColor( int value )
	{
		color = value;
		markDirty();
	}


	@Override
	public boolean sample( int animId, float[] value )
	{
		if ( !super.sample( animId, value ) )
		{
			switch ( animId )
			{
				case 18:
					// Keeps the current alpha byte and replaces the lower 24 bits with the color
					// built from value.
					setColor( ( color & 0xFF000000 ) | PixelUtil.floatsToColor( 0, value, 0 ) );
					return true;
				case 19:
					// Example: value[0] = 0.5 gives (int)127.5 = 127 in the top byte, and the RGB
					// bytes are kept.
					setColor( ( (int)( value[0] * 255 ) << 24 ) | ( color & 0xFFFFFF ) );
					return true;
			}
			return false;
		}
		return true;
	}


	static VertexBuffer cloneWithAttributeType( VertexBuffer buffer, int newType )
	{
		// Works on a deep clone, so the caller's buffer and its attributes are left unchanged.
		buffer = cloneIfNotNull( buffer, true );
		VertexAttrib attrib = buffer.getFirstAttribute();
		int oldType = attrib.type;

		// Type 4 attributes and those already of newType are left as they are.
		if ( oldType != 4 && oldType != newType )
			attrib.configure( newType, attrib.getSize(), attrib.getCount() );
		return buffer;
	}


	private void cloneAttributes()
	{
		for ( int idx = 0; idx < attributes.length; ++idx )
		{
			VertexAttrib attrib = attributes[idx];
			attributes[idx] = (VertexAttrib)Attachments.replaceAttached(
					this, (VertexAttrib)ObjectArrayUtil.copy( attrib ), attrib );
		}
	}


	public void flush( Transform transform )
	{
		for ( int i = 0; i < attributes.length; ++i )
		{
			VertexAttrib attrib = attributes[i];
			// Only slot 1 and 2 attributes are flushed.
			if ( attrib.slot == 1 ||
				 attrib.slot == 2 )
			{
				attrib.flushTo( transform );
			}
		}
		if ( primaryBuffer != null )
			primaryBuffer.applyDelta( 1, transform );
	}


	public int getVertexStride( boolean withPadding )
	{
		int size = 0;

		// Vertex stride is the sum of every attribute's stride.
		for ( int i = 0; i < attributes.length; ++i )
			size += attributes[i].computeByteStride( withPadding );
		return size;
	}


	public final void markDirty()
	{
		++revision;
	}


	public void setInterleaved()
	{
		Logger.failIllegalState( "VtxBuffer", "setInterleaved",
								 "Direct vertex buffer setting is not supported on this platform." );
	}


	public void setData( int slot, float[] data, int count, int offset )
	{
		Logger.failIllegalState( "VtxBuffer", "setData",
								 "Direct data setting is not supported by this VtxBuffer." );
	}


	public float[] getData( int slot )
	{
		VertexAttrib attrib = getAttribute( slot );
		float[] out = null;
		if ( attrib != null )
		{
			int dim = 1;
			TransformUniformScale transform = null;
			// Slot 1 gets the primary transform with dimension 1, slot 2 is untransformed with
			// dimension 0, and other slots are untransformed with dimension 1.
			if ( slot == 1 )
				transform = primaryBuffer;
			else if ( slot == 2 )
				dim = 0;
			out = attrib.extractFloats( transform, dim );
		}
		return out;
	}


	public void releaseBuffers()
	{
		if ( primaryBuffer != null )
		{
			// These uploads must run while primaryBuffer is still set, because getData applies it
			// to slot 1.
			uploadAttribute( 1 );
			uploadAttribute( 2 );
			setPrimaryBuffer( (TransformUniformScale)null );
			// setPrimaryBuffer(null) keeps the old object, so the field is cleared here
			// explicitly.
			primaryBuffer = null;
		}
	}


	protected void uploadAttribute( int slot )
	{
		VertexAttrib attrib = getAttribute( slot );
		if ( attrib != null )
		{
			float[] data = getData( slot );
			// Float attributes go through setData, which fails in this class; other types are
			// replaced by a new attribute built from the extracted floats.
			if ( attrib.getType() == 4 )
				setData( slot, data, getCapacity(), 0 );
			else
				setAttributeAt( slot, getRoot().createVertexAttribFromArray( slot, data, attrib.getSize(),
												 attrib.getName() ) );
		}
	}


	public void setListenerHead( VertexNode value )
	{
		listeners = value;
		// Flag 256 records whether the listener chain is non-empty.
		setFlag( 256, value != null );
	}


	public VertexNode findPredecessor( VertexNode listener )
	{
		// Returns null for the head of the chain or for a listener that is not in it.
		if ( listener != listeners )
			for ( VertexNode test = listeners; test != null; )
			{
				VertexNode tmp = test.getNext();
				if ( tmp == listener )
					return test;
				test = tmp;
			}
		return null;
	}


	private VertexNode findActiveListener()
	{
		// Walks from the head and returns the first listener whose isActive() is true.
		for ( VertexNode listener = listeners; listener != null; listener = listener.getNext() )
			if ( listener.isActive() )
				return listener;
		return null;
	}


	private boolean hasListener( VertexNode listener )
	{
		for ( VertexNode test = listeners; test != null; test = test.getNext() )
			if ( test == listener )
				return true;
		return false;
	}


	public void removeListener( VertexNode listener )
	{
		if ( hasListener( listener ) )
		{
			VertexNode predecessor = findPredecessor( listener );
			// Removing the active listener passes the active state to its predecessor, if it has
			// one.
			if ( listener.isActive() )
			{
				listener.setActive( false );
				if ( predecessor != null )
					predecessor.setActive( true );
			}

			if ( predecessor == null )
				listeners = listener.getNext();
			else
				predecessor.setNext( listener.getNext() );
			listener.setNext( null );
		}
	}


	public void addListener( VertexNode listener, boolean active )
	{
		if ( !hasListener( listener ) )
		{
			// The new listener is linked directly after the first active one, which is
			// deactivated; with no active listener it becomes the head, and in both cases it ends
			// up active with no successor.
			VertexNode activeListener = findActiveListener();
			if ( activeListener == null )
				listeners = listener;
			else
			{
				activeListener.setNext( listener );
				activeListener.setActive( false );
			}
			listener.setNext( null );
			listener.setActive( true );
		}
	}


	public final int addVertices( int count )
	{
		// Adds count with no capacity check and returns the new total.
		vertexCount += count;
		return vertexCount;
	}


	public final int getVertexCount()
	{
		return vertexCount;
	}


	public int getByteSize()
	{
		// Uses the padded stride, so getExtraPadding is included for every attribute.
		return vertexCount * getVertexStride( true );
	}


	public boolean isDirectMapped()
	{
		return false;
	}


	public void release()
	{
	}


	protected boolean isMapped()
	{
		return false;
	}


	public final int getByteSizeIfFits( int count )
	{
		// Example: 10 vertices, count 5 and capacity 16 give 15 <= 16, so the size of the current
		// 10 vertices is returned; at capacity 14 the result is -1.
		if ( vertexCount + count <= getCapacity() )
			return getByteSize();
		return -1;
	}


	@Override
	protected int defaultWordCount()
	{
		return 2;
	}
}
