/*
 * Holds the render settings of a surface: a Bitmap2 frame, five blend bytes, a layer, a flags
 * word, a two-sided switch and an optional Transform animated through sample. The setters for
 * frame, blends, layer and flags raise dirty. getState then asks the renderer for a matching
 * RenderState only when none is held or dirty is set, and it releases the old one if it is unused.
 * onRelease detaches the frame and releases the state.
 */
package com.nornetor.scene.mesh;

import com.nornetor.d.attach.Attachments;
import com.nornetor.d.log.Logger;
import com.nornetor.d.listeners.Hasher;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.n.animation.AnimFactory;
import com.nornetor.d.n.texture.Bitmap2;

public class Material
extends BaseRenderNode implements Hasher
{
/**
 * defaultA is left at 0, so new materials start with blend C, D, E of 0, 2, 2, the values
 * resetBlendB writes.
 */
private static byte defaultA, defaultB = (byte)2, defaultC = (byte)2;

protected float[] matrix;
private boolean twoSided;
protected Bitmap2 frame;
	protected RenderState state;
private boolean dirty;
	protected byte blendA, blendB;
	protected byte blendC, blendD, blendE;
	protected byte layer;
	protected int flags;
	protected Transform texture;

protected
Material( RenderFactory m )
{
	super( m, 404 );
	addFlags( 32 );
	setBlendAB( 0, 0 );
	setBlendCDE( getDefaultBlendA(), getDefaultBlendB(), getDefaultBlendC() );
	setLayer(3);
	setFlags(0);
}

protected
Material( Material other )
{
	super( other );
	// Attaches the source's frame to this copy; the null third argument means there is no previous
	// frame to detach.
	frame = (Bitmap2)Attachments.replaceAttached( this, other.frame, null );
	state = other.state;

	if ( state != null )
		state.onAttach();

	dirty = other.dirty;
	twoSided = other.twoSided;
	blendA = other.blendA;
	blendB = other.blendB;
	blendC = other.blendC;
	blendD = other.blendD;
	blendE = other.blendE;
	layer = other.layer;
	flags = other.flags;
	texture = (Transform)ObjectArrayUtil.copy( other.texture );
}

@Override
public Object copy()
	{ return( new Material(this) ); }

@Override
protected void
onRelease()
{
	super.onRelease();

	if ( frame != null )
		frame = (Bitmap2)Attachments.replaceAttached( this, null, frame );

	if ( state != null )
		getRenderer().releaseIfUnused( state );
}

public boolean
isSameAs( Material other )
{
	// hasTextures is true when this material has no texture, so the check returns false when
	// exactly one of the two has one.
	boolean hasTextures = this.texture == null;

	if ( hasTextures != (other.texture == null) )
		return( false );

	// When both have a texture their contents are not compared, only logged. Frames are compared
	// by reference, and matrix and state play no part.
	if ( this.texture != null && other.texture != null )
	Logger.unimplemented( "Tex2D", "isEqual" );

	// That leaves us with the frames and settings
	boolean equal = this.frame == other.frame
		&& this.blendA == other.blendA
		&& this.blendB == other.blendB
		&& this.blendC == other.blendC
		&& this.blendD == other.blendD
		&& this.blendE == other.blendE
		&& this.layer == other.layer
		&& this.flags == other.flags
		&& this.twoSided == other.twoSided;

	return( equal );
}

@Override
public int
hash( Object other )
{
	// Returns 0 for a Material that matches under isSameAs and -1 for anything else, null
	// included, since instanceof is false for null.
	return( other instanceof Material && isSameAs((Material)other) ? 0 : -1 );
}

public void
setFrame( Bitmap2 texture )
{
	// texture must not be null: it is attached first and then queried. Flag 64 forces one-sided;
	// otherwise the renderer's premultiplied-alpha setting decides.
	this.frame = (Bitmap2)Attachments.replaceAttached( this, texture, this.frame );

	if( texture.hasFlag( 64 ) )
	setTwoSided( false );
	else
	setTwoSided( getRenderer().isAlphaPremultiplied() );
	dirty = true;
}

public final Bitmap2
getFrame()
{
	return( frame );
}

public void
setBlendAB( int a, int b )
{
	this.blendA = (byte)a;
	this.blendB = (byte)b;
	dirty = true;
}

public static int
getDefaultBlendA()
	{ return( defaultA ); }

public static int
getDefaultBlendB()
	{ return( defaultB ); }

public static int
getDefaultBlendC()
	{ return( defaultC ); }

public void
setBlendCDE( int c, int d, int e )
{
	this.blendC = (byte)c;
	this.blendD = (byte)d;
	this.blendE = (byte)e;
	dirty = true;
}

public final void
resetBlendA()
	{ setBlendCDE( 2, 2, 2 ); }

public final void
resetBlendB()
	{ setBlendCDE( 0, 2, 2 ); }

public void
setLayer( int value )
{
	this.layer = (byte)value;
	this.dirty = true;
}

public final int
getLayer()
	{ return( layer ); }

public void
setFlags( int flags )
{
	this.flags = flags;
	this.dirty = true;
}

public final int
getFlags2()
	{ return( flags ); }

public void
setMatrix( float[] matrix )
	{ this.matrix = matrix; }

public final float[]
getMatrix()
	{ return( matrix ); }

public final RenderState
getState()
{
	// dirty is cleared even when acquire returns the same state or null; a null result leaves
	// state null, so the next call tries again.
	if(state == null || dirty)
	{
		final RenderPass ec = getRenderer();
		final RenderState animated = ec.acquire( frame, blendA, blendB, blendC, blendD, blendE, twoSided, 1 );

		if ( animated != state )
		{
			if(state != null)
			ec.releaseIfUnused( state );

			state = animated;

			if ( state != null )
				state.onAttach();
		}

		dirty = false;
	}

	return( state );
}

public final Transform
getTexture()
	{ return( texture ); }

/**
 * Leaves dirty unchanged, so getState picks up a direct change only after another setter or
 * setFrame raises dirty.
 */
public void
setTwoSided( boolean sided )
	{ twoSided = sided; }

public final boolean
isTwoSided()
	{ return( twoSided ); }

@Override
public boolean
sample( int label, float[] data )
{
	boolean success = super.sample( label, data );

	if ( !success )
	{
		success = texture == null ? false :
            AnimFactory.applyValue( this.texture, label, data );

		if(!success && label == 18)
		{
			// Reached only when neither the base class nor the texture took label 18. The
			// converted color is OR-ed with the current top byte of flags, e.g. 0x7F000000 and
			// 0x00336699 give 0x7F336699.
			setFlags( PixelUtil.floatsToColor( 0, data, 0 ) | ( flags & 0xFF000000 ) );
			success = true;
		}
	}

	return( success );
}

public static boolean
isNonZero( int value )
	{ return( value != 0 ); }

} /* end: Material class definition */
