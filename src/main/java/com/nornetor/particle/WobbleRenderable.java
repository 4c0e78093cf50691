/*
 * Particle system that draws each live particle as a textured quad into one QuadMesh batch,
 * oriented by axes taken from the view matrices. The constructor builds the batch and chooses
 * between one repeated cell and per-particle strokes. allocate sizes the optional phase and
 * amplitude arrays, reset reseeds them, and onKindSet advances a global phase that paint applies
 * to the view axes. paint and the static helpers share static scratch vectors, so only one system
 * can render at a time.
 */
package com.nornetor.particle;

import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.gfx.ValueNode;
import com.nornetor.d.gfx.SceneRenderer;
import com.nornetor.scene.mesh.AbstractRenderer;
import com.nornetor.scene.mesh.AbstractSlotNode;
import com.nornetor.scene.mesh.NodeBase;
import com.nornetor.scene.mesh.NodeProvider;
import com.nornetor.scene.mesh.QuadMesh;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.engine.gfx.mesh.pool.NodePool;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.stack.TransformSRT;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;

public abstract class WobbleRenderable extends ParticleSystem
implements NodeProvider
{
	/**
	 * Shared scratch state for every instance. paint overwrites these on each call, so
	 * two systems must not render at the same time.
	 */
	private static final Vector3 axisX = new Vector3();
	private static final Vector3 axisY = new Vector3();
	private static final Vector3 tempRotation = new Vector3();
	
	private static final TransformSRT rotator = new Matrix4();
	
	/**
	 * When true, randomizeAmplitudes flips each amplitude's sign at random.
	 */
	private boolean mirrored;
	/**
	 * Global rotation angle added to the view axes in paint; it grows by speed per second and is
	 * never wrapped.
	 */
	private float phase;
	private float speed;
	/**
	 * The default amplitude range is -2π to 2π until setRange changes it.
	 */
	private float minAngle = -( (float) ( Math.PI * 2.0f ) );
	private float maxAngle = ((float) ( Math.PI * 2.0f ));
	/**
	 * Per-particle angles, allocated only under flag 6/256; while null, paint keeps the shared
	 * axes for every particle.
	 */
	protected float[] phases;
	/**
	 * Per-particle rates, allocated only under flag 6/512, that advancePhases adds to phases.
	 */
	protected float[] amplitudes;
	
	private final WeightedModel[] parts;
	protected final Bitmap2 texture;

	private QuadMesh batch;

	protected WobbleRenderable(
		final SceneRenderer g, final int maxCount,
		final int prefix, final int suffix, final int extra,
		final WeightedModel[] parts, final Bitmap2 texture,
		final int baseVs, final int baseFs )
	{
		super( g, maxCount, prefix, suffix, extra, parts, baseVs, baseFs );
		this.parts = parts;
		this.texture = texture;
		
		final RenderFactory factory = ( RenderFactory ) g.getViewport();
		int addedFlags = 16;
		if ( ( suffix & 128 ) != 0 )
			addedFlags |= 64;
		// Flag 6/16 adds bit 8 (vertex colours) to the canvas flags and, in allocate, fills the batch
		// colours with lookupValue(0).
		batch = anyFlagWord( 6, 16 ) ?
			factory.createCanvas( addedFlags | 8 ):
			factory.createCanvas( addedFlags );
			
		// When flag 3/128 is set, allocate skips drawRepeated and paint takes the
		// per-particle stroke path.
		if ( ( getSourceCount() > 1 ) || ( getSourceFrames( 0 ) > 1 ) )
		{
			// presence of animation, or alternative texturing, precludes flat
			addFlagsAt( 3, 128 );
		}
		
		final AbstractSlotNode ap = getParams( factory );
		factory.load( ap );
		batch.setAppearance( ap );
		// parts must hold at least one entry, since the wrap flag comes from the first part's
		// grid.
		batch.setTexture( texture, parts[0].getModel().getSecondaryRegion().getWrapFlag() );
	}

	@Override
	protected void onRelease()
	{
		super.onRelease();
		batch.dispose();
	}
	
	//	Creates the node attached to the batch.
	protected AbstractSlotNode getParams( final RenderFactory factory )
	{
		return ( AbstractSlotNode ) factory.newObjectOfType( 412 );
	}
	
	public final ImageFragment getPart( final int which )
	{
		return parts[which].getModel();
	}

	@Override
	public void allocate( final int maxParticles )
	{
		super.allocate( maxParticles );
		// Both arrays are sized to maxParticles, the same bound the loops in randomizeAmplitudes
		// rely on.
		if ( anyFlagWord( 6, 256 ) )
			this.phases = new float[ maxParticles ];
		if ( anyFlagWord( 6, 512 ) )
			this.amplitudes = new float[ maxParticles ];
		batch.setMode( maxParticles );
		if ( ! anyFlagWord( 3, 128 ) )
		{
			//	With a single part and a single frame, the
			//	same cell can be drawn repeatedly.
			final ImageFragment p = getPart( 0 );
			final Grid g = p.getSecondaryRegion();
			final int cell = p.getStartIndex();
			// Fixes the cell once, from part 0's start index in its grid; paint then takes the
			// addSegment path for this case.
			batch.drawRepeated(
				g.getX( cell ), g.getY( cell ),
				g.cellWidth, g.cellHeight, 0 );
		}
		if ( anyFlagWord( 6, 16 ) )
			batch.setColor( lookupValue( 0 ) );
	}
	
	@Override
	public void reset()
	{
		super.reset();
		// onPrepare runs only when per-particle frames exist.
		if ( frames != null )
			onPrepare();
		// Phases are reseeded only when allocated; amplitudes also need their own array.
		if ( phases != null )
			reseedPhases();
	}
	
	protected void reseedPhases()
	{
		randomizePhases();
		if ( amplitudes != null )
			randomizeAmplitudes( minAngle, maxAngle, mirrored );
	}
	
	protected void randomizePhases()
	{
		// Each phase is a random fraction of a full turn, 2π.
		for ( int i = 0; i < phases.length; ++i )
			phases[i] = MathUtil.randomFloat() * ( (float) ( Math.PI * 2.0f ) );
	}
	
	/**
	 * Each amplitude is min plus range times a random fraction, e.g. min 0.5, max 1.5 and fraction
	 * 0.25 give 0.75; with negative set it becomes -0.75 whenever randomInt(2) returns 0. The
	 * loops run to phases.length, so both arrays must have equal length.
	 */
	protected void randomizeAmplitudes( final float min, final float max, final boolean negative )
	{
		final float range = max - min;
		if ( negative )
		{
			for ( int i = 0; i < phases.length; ++i )
			{
				float angle = min + ( range * MathUtil.randomFloat() );
				if ( MathUtil.randomInt( 2 ) == 0 )
					angle = -angle;
				amplitudes[i] = angle;
			}
		}
		else
		{
			for ( int i = 0; i < phases.length; ++i )
			{
				final float angle = min + ( range * MathUtil.randomFloat() );
				amplitudes[i] = angle;
			}
		}
	}

	/**
	 * Takes effect at the next reseed, not on amplitudes already drawn.
	 */
	public void setRange( final float initialAngle, final float finalAngle, final boolean negative )
	{
		this.minAngle = initialAngle;
		this.maxAngle = finalAngle;
		this.mirrored = negative;
	}
	
	public void setSpeed( final float amount )
	{
		this.speed = amount;
	}
	
	@Override
	protected void onKindSet( final int msElapsed )
	{
		// Example: speed 2 over 500 ms adds 1.0 to phase.
		this.phase += ( this.speed * msElapsed ) / 1000f;
		super.onKindSet( msElapsed );
	}
	
	@Override
	public void paint( final Gfx g, final Transform mat, final int flags )
	{
		final AbstractRenderer ar = (AbstractRenderer) g;
		// Fills the shared axisX and axisY from the view matrices combined with mat.
		applyRenderState( ar, mat, axisX, axisY );
		if ( phase != 0 )
			applyRotation( phase, axisX, axisY );
		final float[] positions = this.positions;
		final float[] sizes = this.sizes;
		final byte[] cols = colors;
		final boolean alphaPremultiplied = this.alphaPremultiplied;
		
		final Grid g0 = parts[0].model.getSecondaryRegion();
		final boolean multiPix;
		final float stretchFactor;
		// The segment path needs exactly one part, a grid with one cell, and flag 3/128 unset;
		// otherwise each particle becomes a stroke.
		if ( ( parts.length == 1 ) && ( g0.count == 1 ) &&
				( ! anyFlagWord( 3, 128 ) ) )
		{
			multiPix = false;
			stretchFactor = g0.getAspectRatio();
		}
		else
		{
			multiPix = true;
			stretchFactor = 0;
		}

		batch.markDirty();
		
		int v = 0;
		// id counts live particles drawn and p walks slots. v advances three floats per slot and c
		// advances vertexStride bytes per slot, so dead slots still move v and c. The loop stops
		// after count live slots.
		for ( int id = 0, p = 0, c = 0; id < count; ++p )
		{
			final int alive = lifetimes[p];
			if ( alive != Integer.MIN_VALUE )
			{
				final float[] phases = this.phases;
				// Overwrites the shared axes with a rotation in the XY plane, replacing the axes
				// set above.
				if ( phases != null )
					setRotation( phases[p], axisX, axisY );
				final float size = sizes[p];
				final float x = positions[v++];
				final float y = positions[v++];
				final float z = positions[v++];
				if ( multiPix )
				{
					final Grid g1;
					// alphas, when present, picks the part index for this particle.
					if ( alphas != null )
						g1 = parts[alphas[p]].model.getSecondaryRegion();
					else
						g1 = g0;
					final short top = ( frames != null ) ? frames[p] : 0;
					final byte m = ( this.flags != null ) ? this.flags[p] : 0;
					
					// The last argument scales the cell to the particle: size 8 with a cellWidth
					// of 32 gives 0.5.
					batch.addStroke(
						x, y, z,
						axisX, axisY,
						g1,
						top, m,
						size * 2f / g1.cellWidth );
				}
				else
				{					
					final float xradius = size;
					final float yradius = ( xradius * stretchFactor );
					batch.addSegment(
						x, y, z,
						xradius, yradius,
						axisX, axisY );
				}
				
				if ( cols != null )
				{
					// Premultiplied colours go through scratchBytes first, leaving the stored
					// colours unchanged.
					if ( alphaPremultiplied )
					{
						PixelUtil.premultiplyBytes(
							cols, c, scratchBytes, 0, 1 );
						batch.setBytes(
							scratchBytes, 0 );
					}
					else
					{
						batch.setBytes( cols, c );
					}
				}
				c += vertexStride;
				++id;
			}
			else
			{
				//	If the particle is dead, advance past it.
				v += 3;
				c += vertexStride;
			}
		}
		
		// The value from computeValue is set on the renderer before the batch draws.
		ar.setColor( computeValue() );
		batch.draw( ar, mat, flags );
	}

	protected static void applyRenderState( final AbstractRenderer ar,
		final Transform deltaTransform,
		final Vector3 axisX, final Vector3 axisY )
	{

		//	Transform to the render state used by the renderer.
		final Transform condition = ar.getViewMatrices();
		// obtain(0) and release(0) bracket the borrowed matrix; the release must follow the axis
		// extraction.
		final Matrix4 mat4 = ( Matrix4 ) condition.obtain( 0 );
		mat4.concat( condition );
		mat4.applyDelta( 0, deltaTransform );
		applyMatrix( mat4, WobbleRenderable.axisX, WobbleRenderable.axisY );
		condition.release( 0 );
	}

	protected static void applyMatrix( final Matrix4 matrix,
		final Vector3 axisX, final Vector3 axisY )
	{
		//	Sets up the rotation coordinates from the given matrix.
		//	The resulting axes can be used to offset points on the
		//	quad, assuming that the quad vertices are adjusted in XY space.
		matrix.getAxes( axisX, axisY, null, 1, true );
	}
	
	protected static void setRotation( final float angle,
		final Vector3 vAxisX, final Vector3 vAxisY )
	{
		// Builds perpendicular unit axes rotated by angle; an angle of π/2 gives X (0,1,0) and Y
		// (-1,0,0).
		final float x = ( float ) Math.cos( angle );
		final float y = ( float ) Math.sin( angle );

		vAxisX.x = x;
		vAxisX.y = y;
		vAxisX.z = 0f;

		vAxisY.x = -y;
		vAxisY.y = x;
		vAxisY.z = 0f;
	}

	protected static void applyRotation( final float angle,
		final Vector3 vAxisX, final Vector3 vAxisY )
	{
		// 	Now, apply phase rotation to the axes.
		tempRotation.setCross( vAxisX, vAxisY );

		rotator.setSRT(
			angle,
			tempRotation.x, tempRotation.y, tempRotation.z );

		rotator.addVector( vAxisX, 0 );
		rotator.addVector( vAxisY, 0 );
	}
	
	@Override
	protected void onAction( final BoundingBox box )
	{
		// Grows box by a square of half-width size around each live particle, flat at its z; dead
		// slots still skip three position floats.
		int index = 0;
		int v = 0;
		for ( int seen = 0; seen < count; ++index )
			if ( lifetimes[index] != Integer.MIN_VALUE )
			{
				seen ++;
				final float x = positions[v++];
				final float y = positions[v++];
				final float z = positions[v++];
				final float size = sizes[index];
				
				box.extendCorners(
					x - (size), y - (size), z,
					x + (size), y + (size), z );
			}
			else
				v += 3;
	}
	
	/**
	 * Adds amplitude times duration to each live particle's phase, e.g. amplitude 1.5 over 0.2
	 * gives 0.3; both phases and amplitudes must be allocated.
	 */
	protected void advancePhases( final float sectionDuration )
	{
		int index = 0;
		for ( int seen = 0; seen < count; ++index )
			if ( lifetimes[index] != Integer.MIN_VALUE )
			{
				seen ++;
				phases[index] +=
					amplitudes[index] *
						sectionDuration;
			}
	}
	
	@Override
	public final NodeBase getNode()
	{
		return batch;
	}

	@Override
	public boolean isAcceptable( final SceneNode n )
	{
		// Accepts n only if the superclass does, n is a NodeProvider, and NodeBase.areEquivalent
		// matches the two providers.
		if ( ! super.isAcceptable( n ) )
			return false;

		if ( ! ( n instanceof NodeProvider ) )
			return false;

		if ( ! NodeBase.areEquivalent( 
				this, ( NodeProvider ) n ) )
			return false;
		return true;
	}

	@Override
	public void onChildrenAdded( final SceneNode[] c )
	{
		// Throws if the array's runtime type is not ValueNode[].
		NodePool.release( ( ValueNode[] ) c );
	}
	
	/**
	 * Empty hook that reset calls when frames is non-null; subclasses override it.
	 */
	protected void onPrepare()
	{
	}

}
