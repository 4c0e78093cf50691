package com.nornetor.scene.mesh;

import com.nornetor.d.node.PoolableNode;
import com.nornetor.d.n.texture.Bitmap2;

public abstract
class RenderState
extends PoolableNode
{
private Bitmap2 frame;
/* Usage count of the frame when it was last seen. */
private short frameKey;
private byte cropX, cropY;
private byte offsetX, offsetY, offsetZ;
private boolean visible;

protected RenderState( RenderFactory m )
{
	super( m, 415 );
	addFlags( 16 );
}

void
setFrame( Bitmap2 image )
{
	this.frame = image;
	// The preservation key is the frame's usage count
	this.frameKey = (short)image.getUsage();
}

public final Bitmap2
getFrame()
{
	return( frame );
}

protected void
setCrop( int x, int y )
{
	// Values are stored as bytes, so anything outside -128..127 wraps, and matches then fails
	// against the original int.
	this.cropX = (byte)x;
	this.cropY = (byte)y;
}

public final int
getCropX()
{
	return( cropX );
}

public final int
getCropY()
{
	return( cropY );
}

void
setOffsets( int x, int y, int z )
{
	this.offsetX = (byte)x;
	this.offsetY = (byte)y;
	this.offsetZ = (byte)z;
}

public final int
getOffsetX()
{
	return( offsetX );
}

public final int
getOffsetY()
{
	return( offsetY );
}

public final int
getOffsetZ()
{
	return( offsetZ );
}

/*** Basic properties *****************************************************************/

public void
setVisible( boolean visible )
{
	this.visible = visible;
}

public final boolean
isVisible()
{
	return( visible );
}

public boolean
matches
( Bitmap2 bmi, int x, int y, int xo, int yo, int zo, boolean visible )
{
	return( this.frame == bmi && this.cropX == x && this.cropY == y
		&& this.offsetX == xo && this.offsetY == yo && this.offsetZ == zo
		&& this.visible == visible );
}

/**
 * A frame must be set. Flag 32 is set here but not cleared, so after one change this stays true
 * until something else clears it.
 */
public final boolean
refresh()
{
	final short cIx = (short)frame.getUsage();

	if (this.frameKey != cIx)
	{
		this.frameKey = cIx;
		addFlags( 32 );
	}

	/* Reports whether the frame changed since the flag was last cleared. */
	return( hasFlag( 32 ) );
}

} /* end: RenderState class definition */
