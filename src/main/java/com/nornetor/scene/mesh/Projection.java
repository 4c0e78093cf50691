/*
 * Turns the Smoother's progress value into a scale by linear interpolation from from to to, and
 * corrects that scale for other fields of view by the ratio of half-angle tangents.
 */
package com.nornetor.scene.mesh;

public class Projection
{
private final Smoother smoother;
private float current, from, to;
private float fovDefault, zoom;

public
Projection( Smoother owner )
{
	this.smoother = owner;
	fovDefault = (float)Math.PI / 2F;
	zoom = 300F;
	setRange( 0F, 0.13F, (float)Math.PI / 2F );
}

public void
setRange( float from, float to, float fovDefault )
{
	this.from = from;
	this.to = to;
	this.fovDefault = fovDefault;
	// current follows the smoother only when setRange or interpolate runs.
	interpolate( this.smoother.getValue() );
}

protected void
interpolate( float p )
{
	current = from + (to - from) * p;
}

public final float
scaleForFov( float fov )
{
	if( fov == fovDefault )
	return( current );
	else
	{
	// e.g. fovDefault π/2 and fov π/3 give tan(π/6)/tan(π/4) ≈ 0.577 times current.
	final float squashFactor = (float)( Math.tan( fov / 2F ) / Math.tan( fovDefault / 2F ) );
	return( current * squashFactor );
 }
}

public void
setZoom( float zoom )
{
	this.zoom = zoom;
}

public final float
getZoom()
{
	return( zoom );
}

public final float
getDepth()
{
	return( zoom );
}

public static float
computeHeight( float ratioScale, float focalLength, float halfFov )
{
	final float f = focalLength * (float)Math.tan( halfFov / 2F );

	return( f / (ratioScale / 2F) );
}

public static float
computeRatio( float ratioScale, float halfFov )
{
	return( halfFov / ratioScale );
}

} /* end: Projection class definition */
