/*
 * Draws a rectangle cut from a Bitmap2 through a TargetNode. setFrame, setRect and sample with
 * label 20 all end in applyFrame. It turns negative width or height into flip flags, clips each
 * axis to the frame with computeSpan, and hands the source region and centred destination to the
 * target. setSize sets the target's rectangle on its own, and paint only logs.
 */
package com.nornetor.scene.mesh;

import com.nornetor.d.attach.Attachments;
import com.nornetor.d.log.Logger;
import com.nornetor.math.MathUtil;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.Painter;
import com.nornetor.engine.gfx.g3d.nodes.TargetNode;
import com.nornetor.d.n.texture.Bitmap2;

public class Sprite extends SceneNode implements Painter
{
/**
 * Filled and read within one applyFrame call but shared by all instances, so calls must not
 * overlap.
 */
private static final int[] edgeScratch = new int[8];

private boolean flipped;
private Bitmap2 frame;
private int left, top;
private int width, height;
private TargetNode matrixState;

/*** CONSTRUCTORS *****************************************************/

public
Sprite( RenderFactory m, boolean vertFlip, Bitmap2 frame, AbstractSlotNode slots )
{
    super( m, 401 );
    this.flipped = vertFlip;

    matrixState = m.createDefaultTarget();

    // A null frame is skipped, but setRect then fails until a frame is set, since applyFrame reads
    // its size.
    if ( frame != null )
	 setFrame( frame );

    setMatrixState( slots );
}

protected
Sprite( RenderFactory m )
{
    this( m, false, null, null );
}

/**
   Copy constructor.
*/

public
Sprite( Sprite other )
{
    super( other );
    flipped = other.flipped;
    frame = other.frame;
    left = other.left;
    top = other.top;
    width = other.width;
    height = other.height;
    // Each copy gets its own target, while the frame reference is shared.
    matrixState = (TargetNode)other.matrixState.copy();
}

@Override
public Object
copy()
{
    return( new Sprite(this) );
}

/*** SETTERS **********************************************************/

public AbstractSlotNode
getMatrixState()
{
    return( matrixState.getAppearance() );
}

public void
setMatrixState( AbstractSlotNode slots )
{
    AbstractSlotNode old = matrixState.getAppearance();
    // Moves this sprite's attachment from the old appearance to slots, which may be null.
    matrixState.setAppearance( (AbstractSlotNode)Attachments.replaceAttached(this,slots,old) );
}

public void
setRect( int left, int top, int width, int height )
{
    applyFrame( this.frame, left, top, width, height );
}

public void
setFrame( Bitmap2 frame )
{
    applyFrame( frame, 0, 0, frame.getWidth(), frame.getHeight() );
}

private void
applyFrame( Bitmap2 frame, int left, int top, int width, int height )
{
    final boolean horizFlip, vertFlip;
    final int flipFlags;

    // Flag codes: 2 both axes flipped, 4 width only, 6 height only, 0 none.
    if ( width < 0 && height < 0 )
    {
	 horizFlip = true;
	 vertFlip = true;
	 flipFlags = 2;
    }
    else if ( width < 0 )
    {
	 horizFlip = true;
	 vertFlip = false;
	 flipFlags = 4;
    }
    else if ( height < 0 )
    {
	 horizFlip = false;
	 vertFlip = true;
	 flipFlags = 6;
    }
    else
    {
	 horizFlip = false;
	 vertFlip = false;
	 flipFlags = 0;
    }

    final int frameWidth = frame.getWidth();
    final int frameHeight = frame.getHeight();

    // flipped scales the destination lengths by frame length over span.
    computeSpan( frameWidth, left, width, horizFlip, this.flipped, edgeScratch, 0 );
    computeSpan( frameHeight, top, height, vertFlip, this.flipped, edgeScratch, 4 );
    /* Per axis (0..3 horizontal, 4..7 vertical):
	 origin offset, drawn length, clamped start in the frame, clamped length. */

    this.frame = (Bitmap2)Attachments.replaceAttached
	 ( this, frame, this.frame );
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;

    matrixState.markDirty();
    matrixState.setRegion( frame, edgeScratch[2], edgeScratch[6],
				   edgeScratch[3], edgeScratch[7],
				   flipFlags,
				   edgeScratch[0], edgeScratch[4],
				   edgeScratch[1], edgeScratch[5],
				   0F, 0F, null );
}

private static void
computeSpan( int frameLength, int sFrom, int sLength, boolean flipSrc, boolean flipDest, int[] edges, int base )
{
    final int span = Math.abs( sLength );
    // Starts centred; a clipped side moves the origin by the amount cut, from the start side when
    // unflipped and from the end side when flipped.
    int origin = -span / 2;
    int prepAdd, postAdd = 0;
    int clipLength;

    // e.g. frameLength 64, sFrom -8, sLength 32, unflipped: prepAdd 8, clipLength 24, origin -8,
    // edges -8, 24, 0, 24; with flipDest, length 48 and origin -16.
    if ( sFrom < 0 )
    {
	 prepAdd = 0 - sFrom;
	 clipLength = sFrom + span;
	 sFrom = 0;
    }
    else
    {
	 clipLength = span;
	 prepAdd = 0;
    }

    // A region wholly outside the frame leaves clipLength negative.
    if ( sFrom + clipLength > frameLength )
    {
	 postAdd = sFrom + clipLength - frameLength;
	 clipLength -= postAdd;
    }

    if ( prepAdd != 0 && !flipSrc )
	 origin += prepAdd;

    if ( postAdd != 0 && flipSrc )
	 origin += postAdd;

    int dLength;

    if ( flipDest )
    {
	 // A zero length here divides by zero and throws ArithmeticException.
	 dLength = clipLength * frameLength / span;
	 origin = origin * frameLength / span;
    }
    else
	 dLength = clipLength;

    edges[base + 0] = origin;
    edges[base + 1] = dLength;
    edges[base + 2] = sFrom;
    edges[base + 3] = clipLength;
}

public void
setSize( int width, int height )
{
    // The rectangle spans twice the given size: width 10 gives x from -10 to 10.
    final float xp = width * 2F;
    final float yp = height * 2F;

    matrixState.markDirty();
    matrixState.setRect( -xp / 2F, -yp / 2F, xp / 2F, yp / 2F );
}

@Override
public boolean
sample( int label, float[] data )
{
    boolean success = super.sample( label, data );

    if ( !success && label == 20 )
    {
    	final int l = (int)data[0];
    	final int t = (int)data[1];
    	int w = frame.getWidth();
    	int h = frame.getHeight();

    	/* Optional size, clamped to the frame */
    	if ( data.length == 4 )
    	{
    		// e.g. frame width 64 and data[2] of -100 give -64, a full-width horizontal flip;
    		// shorter data uses the whole frame.
    		w = MathUtil.clampInt( (int)data[2], -w, w );
    		h = MathUtil.clampInt( (int)data[3], -h, h );
    	}

    	setRect( l, t, w, h );

    	success = true;
    }

    return( success );
}

/*** Painter interface implementation ********************************/
@Override
public void
paint( Gfx g, Transform ts, int labels )
{
	Logger.log( "SpriteJMES", "draw",
    	"Added when VecF3D moved away from arrays.  This code is old and most likely broken!!" );
}
}
