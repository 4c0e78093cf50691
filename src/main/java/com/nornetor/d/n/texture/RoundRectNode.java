/*
 * Paints a node's bounds as a rectangle in the colour of the current value. paint shifts the box
 * by the transform's first two components. It draws either an outline via drawRect or a frame via
 * drawFrame, chosen by bit 2 of flag word 4. The corner radius is stored on the node and carried
 * over by the copy constructor.
 */
package com.nornetor.d.n.texture;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.Painter;
import com.nornetor.d.q.stack.Transform;

/**
 * 
 * Draws its bounds as an outlined or filled rectangle, depending on its flags. Also holds a corner radius.
 *
 */
public class RoundRectNode extends PositionedSprite implements Painter
{
    private float cornerRadius;
    
    protected RoundRectNode( ImageLoader imageFactory, int factoryId, int hashcode, int actorId )
    {
        super( imageFactory, factoryId, hashcode, actorId );
        addFlagsAt( 2, 256 );
    }
    
    protected RoundRectNode( RoundRectNode src )
    {
        super( src );
        cornerRadius = src.cornerRadius;
    }

    @Override
    public Object copy()
    {
        return new RoundRectNode( this );
    }

    public void setCornerRadius( float radius )
    {
        cornerRadius = radius;
    }
    
    public final float getCornerRadius()
    {
        return cornerRadius;
    }

    @Override
    public void paint( Gfx g, Transform transform, int alpha )
    {
        BoundingBox bounds = getBounds();
        float    x = transform.getComponent( 0 ) + bounds.minX;
        float    y = transform.getComponent( 1 ) + bounds.minY;
        float    w = bounds.maxX - bounds.minX;
        float    h = bounds.maxY - bounds.minY;
        g.setColorWithAlpha( computeValue(), alpha );
        if ( hasFlagWord(4, 2) )
        {
            // The outline is drawn one unit smaller in each size: bounds 5 to 15 on x with a
            // transform x of 100 give x 105, width 10 and a drawn width of 9.
            g.drawRect( x, y, w - 1, h - 1 );
        }
        else
        {
            g.drawFrame( x, y, w, h );
        }
    }
}
