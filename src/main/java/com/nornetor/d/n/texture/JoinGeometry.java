/*
 * Computes the corner points where a stroke turns from one segment into the next. setSegment
 * records the joint point, the offset direction, and unit vectors of the incoming and outgoing
 * segments, then calls computeOffsets. computeOffsets places two offset points along the direction
 * and two control points along the segments. The four getters then choose among these points by
 * whether the turn counts as convex.
 */
package com.nornetor.d.n.texture;

import com.nornetor.bounds.Polygon2D;
import com.nornetor.d.q.vecmath.Vector2;
import com.nornetor.math.MathUtil;

/**
 * Offset and control points for the joint between two stroke segments.
 */
class JoinGeometry
{
    float startX;
    float startY;
    float dirX;
    float dirY;
    float unitDirX;
    float unitDirY;
    float nextUnitDirX;
    float nextUnitDirY;
    
    float pt0X;
    float pt0Y;
    float pt1X;
    float pt1Y;
    
    float ctrl0X;
    float ctrl0Y;
    float ctrl1X;
    float ctrl1Y;

    boolean intersects;
    boolean enabled = true;
    
    public void setSegment(float prevX, float prevY, float pt0x, float pt0y, float pt1x, float pt1y,
            float dirx, float diry, float nnextX, float nnextY, float hw0, float hw1 )
    {
        startX = pt0x;
        startY = pt0y;
        dirX = dirx;
        dirY = diry;
        
        float dx0 = pt0x - prevX;
        float dy0 = pt0y - prevY;
        
        float dx1 = pt1x - pt0x;
        float dy1 = pt1y - pt0y;
        
        // Both segment lengths are used as divisors below. So prev, pt0 and pt1 must be distinct
        // points, or the unit components become NaN or infinite.
        float x0 = Vector2.length( dx0, dy0 );
        float y0 = Vector2.length( dx1, dy1 );
        unitDirX = dx0 / x0;
        unitDirY = dy0 / x0;
        nextUnitDirX = dx1 / y0;
        nextUnitDirY = dy1 / y0;
        computeOffsets(hw0, hw1 );
    }

    /**
     * Reads the fields set by setSegment, so it must follow that call. It can be called again to
     * redo the points for new half widths.
     */
    public void computeOffsets( float hw0, float hw1 )
    {
        float   miterAdjust = StrokeBuilder.miterScale( unitDirX, unitDirY, dirX, dirY );
        float   dw = hw1 - hw0;
        pt0X = startX + dirX * miterAdjust * hw1;
        pt0Y = startY + dirY * miterAdjust * hw1;
        // pt1 sits at the width difference: with hw0 1 and hw1 3 it lies 2 miter-scaled units
        // along the direction, and pt0 lies 3 units along it.
        pt1X = startX + dirX * miterAdjust * dw;
        pt1Y = startY + dirY * miterAdjust * dw;

        float   turnDotProduct = unitDirX * dirX + unitDirY * dirY;
        intersects = Polygon2D.isConvexTurn( unitDirX, unitDirY, nextUnitDirX, nextUnitDirY );
        if ( intersects )
        {
            // The control distance here is hw0 divided by the tangent of the turn angle. A
            // direction perpendicular to the incoming segment gives acos(0), a right angle, and
            // its huge tangent pulls both control points onto pt1.
            final float turnAngle = (float)MathUtil.acos( (double)( -unitDirX * dirX - unitDirY * dirY ) );
            final double tanValue = Math.tan( turnAngle );
            float   intersectionScalar = miterAdjust * hw0 / (float)tanValue; 
            ctrl0X = pt1X - unitDirX * intersectionScalar;
            ctrl0Y = pt1Y - unitDirY * intersectionScalar;
            ctrl1X = pt1X + nextUnitDirX * intersectionScalar;
            ctrl1Y = pt1Y + nextUnitDirY * intersectionScalar;
        }
        else
        {
            // For the other kind of turn the control points are placed around pt0 instead. Their
            // distance is scaled by the cosine between the incoming unit vector and the direction.
            float   intersectionScalar = miterAdjust * hw0 * turnDotProduct;
            ctrl0X = pt0X - unitDirX * intersectionScalar;
            ctrl0Y = pt0Y - unitDirY * intersectionScalar;
            ctrl1X = pt0X + nextUnitDirX * intersectionScalar;
            ctrl1Y = pt0Y + nextUnitDirY * intersectionScalar;
        }
    }
    
    public final float getLeftPoint( int coordinate )
    {
        // In each getter, coordinate 0 selects x and any other value selects y.
        if ( coordinate == 0 )
        {
            return intersects ? ctrl0X : pt1X;
        }
        else
        {
            return intersects ? ctrl0Y : pt1Y;
        }
    }

    public final float getRightPoint( int coordinate )
    {
        if ( coordinate == 0 )
        {
            return intersects ? pt0X : ctrl0X;
        }
        else
        {
            return intersects ? pt0Y : ctrl0Y;
        }
    }
    
    public final float getOuterPoint( int coordinate )
    {
        if ( coordinate == 0 )
        {
            return intersects ? ctrl1X : pt1X;
        }
        else
        {
            return intersects ? ctrl1Y : pt1Y;
        }
    }
    
    public final float getEdgePoint( int coordinate)
    {
        if ( coordinate == 0 )
        {
            return intersects ? pt0X : ctrl1X;
        }
        else
        {
            return intersects ? pt0Y : ctrl1Y;
        }
    }
}
