/*
 * Draws a line made of connected segments from a flat array of x, y pairs. The constructor
 * allocates four floats, which is one segment, and setPoints overwrites them before marking the
 * node dirty. combineBounds then rebuilds the bounds from every point, grown by the stroke width.
 * paint fills one rectangle per consecutive pair of points, shifted by the transform's
 * translation.
 */
package com.nornetor.d.n.texture;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.Painter;
import com.nornetor.d.gfx.ValueNode;
import com.nornetor.d.q.stack.Transform;

/**
 * 
 * Draws a polyline made of connected segments. The stroke width widens the computed bounds.
 *
 */
public class StrokedPolyline extends ValueNode implements Painter
{
    /**
     * Alternating x, y values: a length of 2n gives n points and n - 1 segments.
     */
    protected float[] points;
    private float strokeWidth;
    
    protected StrokedPolyline( ImageLoader imageFactory, int factoryId, int hashcode, int actorId )
    {
        super( imageFactory, factoryId, hashcode, actorId );
        addFlagsAt( 2, 4 );
        points = new float[ 4 ];
    }

    protected StrokedPolyline( StrokedPolyline src )
    {
        super( src );

        points = (float[])ArrayUtils.cloneArray( src.points );
        strokeWidth = src.strokeWidth;
    }
    
    /**
     * Cloneas the item.
     */
    @Override
    public Object copy()
    {
        return new StrokedPolyline( this );
    }

    public void onChanged( ){ }

    public void setStrokeWidth( float width )
    {
        strokeWidth = width;
    }
    
    public final float getStrokeWidth()
    {
        return strokeWidth;
    }

    /**
     * Changes the two end points to draw.
     */
    public void setPoints( float x0, float y0, float x1, float y1 )
    {
        // Writes only the first four slots, so the array must hold at least two points. Any
        // further points are left as they were.
        final float[]    points = this.points;
        points[ 0 ] = x0;
        points[ 1 ] = y0;
        points[ 2 ] = x1;
        points[ 3 ] = y1;
        markDirty();
    }

    @Override
    protected BoundingBox combineBounds( BoundingBox radiuses, BoundingBox bounds )
    {
        expandPoints( bounds, points, strokeWidth );
        if ( !hasFlagWord(4, 4) )
        {
            bounds.negate( );
        }
        return bounds;
    }

    protected static void expandPoints( BoundingBox b, float[] points, float width2 )
    {
        // The box is restarted here, so only points of the current array contribute to it.
        b.begin( );
        if ( width2 == 0 )
        {
            for ( int i = 0; i < points.length; i += 2 )
            {
                b.addPoint( points[ i + 0 ], points[ i + 1 ], 0 );
            }
        }
        else
        {
            for ( int i = 0; i < points.length; i += 2 )
            {
                float   x = points[ i + 0 ];
                float   y = points[ i + 1 ];
                // Each point adds the four corners of a square that reaches width2 out on every
                // side. Point 10, 5 with width 2 adds 8,3 then 12,3, 8,7 and 12,7. The full stroke
                // width is used, not half of it.
                float x0 = x - width2;
                float y0 = y - width2;
                b.addPoint( x0, y0, 0 );
                float x1 = x + width2;
                b.addPoint( x1, y0, 0 );
                float y1 = y + width2;
                b.addPoint( x0, y1, 0 );
                b.addPoint( x1, y1, 0 );
            }
        }
    }
    
    @Override
    public void paint( Gfx g, Transform transform, int alpha )
    {
        float tx = transform.getComponent( 0 );
        float ty = transform.getComponent( 1 );
        final float[] points = this.points;
        final int val = computeValue();
        g.setColorWithAlpha( val, alpha );
        final int    segmentCount = segmentCount( points.length );
        // prev and next advance by two together, so each segment starts where the last one ended.
        // For six floats the segments run from indices 0-1 to 2-3 and from 2-3 to 4-5.
        int prev = 0;
        int next = 2;
        for ( int i = 0; i < segmentCount; ++i )
        {
            final float x0 = points[ prev + 0 ];
            final float y0 = points[ prev + 1 ];
            final float x1 = points[ next + 0 ];
            final float y1 = points[ next + 1 ];
            g.fillRect( x0 + tx, y0 + ty, 
            		    x1 + tx, y1 + ty );
            prev = next;
            next += 2;
        }
    }
    
    protected static int segmentCount( int length )
    {
    	// Integer division drops a trailing odd float. Lengths of 0 or 2 give -1 or 0, so paint
    	// draws nothing.
    	return length / 2 - 1;
    }
}
