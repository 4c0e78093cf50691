/*
 * Supplies a layout node's overlay shape: while flag 32 is set, buildOverlay returns the node's
 * bounds rectangle, otherwise null. The constructor adds flags 96, which include 32, so the
 * overlay starts on.
 */
package com.nornetor.d.n.texture;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.Rect2D;
import com.nornetor.bounds.Shape3D;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.gfx.SceneLayer;
import com.nornetor.d.scene.SceneNode;

/**
 * 
 * Layout node that supplies its own rectangle as the overlay shape while flag 32 is set.
 *
 */
public class ClipNode extends LayoutNode 
{
    private BoundingBox overlayBox = new BoundingBox( );

    protected ClipNode( SceneLayer layer )
    {
        super( layer );
        addFlags( 96 );
    }
    
    @Override
    protected Shape3D buildOverlay( Gfx g, SceneNode source, int alpha )
    {
        final Rect2D    bounds = getBounds();
        // The same box is reused on every call, so the next call overwrites an overlay that was
        // returned earlier. For bounds x 10, y 20, width 30, height 5 it is set to 10, 20, 40, 25.
        BoundingBox overlay = overlayBox;
        if ( hasFlag( 32 ) )
        {
            overlay.setRect( bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height );
        }
        else
        {
            overlay = null;
        }
        return overlay;
    }
    
}
