/*
 * Draws a rectangle node as its outline. The constructor makes an empty line buffer, and each
 * paint rewrites four segments from the current bounds and renders them in the node colour with
 * the given alpha. A copy gets its own copied buffer, and release disposes of the buffer after the
 * superclass release.
 */
package com.nornetor.engine.gfx.g3d.nodes;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.scene.mesh.AbstractRenderer;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.mesh.VertexBuffer2;

/**
 * Outlined rectangle of the 3D renderer: the four edges of its bounds are drawn as line
 * segments in the node colour.
 */
public class ComplexNode extends RectNode
{
    private final int flags;
    private VertexBuffer2 lines;

    public ComplexNode( RenderFactory factory, int type, int kind, int flags )
    {
        super( factory, type, kind, flags );
        this.flags = flags;
        lines = new VertexBuffer2( factory, 0 );
    }

    protected ComplexNode( ComplexNode src )
    {
        super( src );
        flags = src.flags;
        lines = (VertexBuffer2) src.lines.copy();
    }

    @Override
    public Object copy()
    {
        return new ComplexNode( this );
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
        // The render state for these flags is fetched from the node's model on the first paint
        // only; later paints reuse it.
        if ( lines.getAppearance() == null )
        {
            lines.setAppearance( ((RenderFactory) getModel()).getBuffer( flags ) );
        }
        BoundingBox b = getBounds();
        // Four segments; setVariant also rewinds the write position.
        lines.setVariant( 4 );
        // Each call writes one segment, start then end. Bounds x 0..10, y 0..5 give (0,0)-(10,0),
        // (10,0)-(10,5), (10,5)-(0,5) and (0,5)-(0,0), which closes the loop.
        lines.putVertex( b.minX, b.minY, 0, b.maxX, b.minY, 0 );
        lines.putVertex( b.maxX, b.minY, 0, b.maxX, b.maxY, 0 );
        lines.putVertex( b.maxX, b.maxY, 0, b.minX, b.maxY, 0 );
        lines.putVertex( b.minX, b.maxY, 0, b.minX, b.minY, 0 );
        // The colour is set before rendering so that the segments take the node colour with this
        // alpha.
        renderer.setColorWithAlpha( computeValue(), alpha );
        lines.render( renderer, transform, alpha );
    }
}
