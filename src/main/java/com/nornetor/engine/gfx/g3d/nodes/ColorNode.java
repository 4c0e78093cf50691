package com.nornetor.engine.gfx.g3d.nodes;

import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.n.texture.StrokedPolyline;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.scene.mesh.AbstractRenderer;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.mesh.VertexBuffer2;

/**
 * Line node of the 3D renderer (type 116): the segments of the 2D StrokedPolyline are drawn as
 * line segments of a mesh in the node colour, since the 2D paint would call the renderer's line
 * method, which draws through these nodes.
 */
public class ColorNode extends StrokedPolyline
{
    private final int flags;
    private VertexBuffer2 lines;

    public ColorNode( RenderFactory factory, int type, int kind, int flags )
    {
        super( factory, type, kind, flags );
        this.flags = flags;
        lines = new VertexBuffer2( factory, 0 );
    }

    protected ColorNode( ColorNode src )
    {
        super( src );
        flags = src.flags;
        lines = (VertexBuffer2) src.lines.copy();
    }

    @Override
    public Object copy()
    {
        return new ColorNode( this );
    }

    @Override
    protected void onRelease()
    {
        super.onRelease();
        lines.dispose();
    }

    @Override
    public void paint( Gfx g, Transform transform, int alpha )
    {
        AbstractRenderer renderer = (AbstractRenderer) g;
        if ( lines.getAppearance() == null )
        {
            lines.setAppearance( ((RenderFactory) getModel()).getBuffer( flags ) );
        }
        final float[] points = this.points;
        final int segmentCount = segmentCount( points.length );
        // setVariant also rewinds the write position.
        lines.setVariant( segmentCount );
        for ( int i = 0, prev = 0; i < segmentCount; ++i, prev += 2 )
        {
            lines.putVertex( points[ prev ], points[ prev + 1 ], 0, points[ prev + 2 ], points[ prev + 3 ], 0 );
        }
        renderer.setColorWithAlpha( computeValue(), alpha );
        lines.render( renderer, transform, alpha );
    }
}
