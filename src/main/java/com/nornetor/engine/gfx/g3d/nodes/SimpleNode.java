package com.nornetor.engine.gfx.g3d.nodes;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.scene.mesh.AbstractRenderer;
import com.nornetor.scene.mesh.QuadMesh;
import com.nornetor.scene.mesh.RenderFactory;

/**
 * Filled rectangle of the 3D renderer: its bounds become one quad of a mesh, drawn in the node
 * colour.
 */
public class SimpleNode extends RectNode
{
    private final int flags;
    private QuadMesh mesh;

    public SimpleNode( RenderFactory factory, int type, int kind, int flags )
    {
        super( factory, type, kind, flags );
        this.flags = flags;
        mesh = new QuadMesh( factory, 0 );
    }

    protected SimpleNode( SimpleNode src )
    {
        super( src );
        flags = src.flags;
        mesh = (QuadMesh) src.mesh.copy();
    }

    @Override
    public Object copy()
    {
        return new SimpleNode( this );
    }

    @Override
    protected void onRelease()
    {
        super.onRelease();
        mesh.dispose();
    }

    @Override
    public void paint( Gfx g, Transform transform, int alpha )
    {
        AbstractRenderer renderer = (AbstractRenderer) g;
        // The shared render state for these flags exists once the factory is attached.
        if ( mesh.getAppearance() == null )
        {
            mesh.setAppearance( ((RenderFactory) getModel()).getBuffer( flags ) );
        }
        BoundingBox bounds = getBounds();
        float halfWidth = ( bounds.maxX - bounds.minX ) / 2;
        float halfHeight = ( bounds.maxY - bounds.minY ) / 2;
        // One quad; setting the same mode again only rewinds the mesh.
        mesh.setMode( 1 );
        mesh.addSegment( bounds.minX + halfWidth, bounds.minY + halfHeight, 0, halfWidth, halfHeight, Vector3.UNIT_X, Vector3.UNIT_Y );
        renderer.setColorWithAlpha( computeValue(), alpha );
        mesh.draw( renderer, transform, alpha );
    }
}
