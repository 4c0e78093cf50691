package com.nornetor.engine.gfx.g3d.nodes;

import com.nornetor.scene.mesh.QuadMesh;
import com.nornetor.scene.mesh.RenderFactory;

/**
 * Quad mesh of the given layout flags sized for capacity quads from the start.
 */
public class BufferNode extends QuadMesh
{
    public BufferNode( RenderFactory factory, int type, int capacity )
    {
        super( factory, type );
        setMode( capacity );
    }

    protected BufferNode( BufferNode src )
    {
        super( src );
    }

    @Override
    public Object copy()
    {
        return new BufferNode( this );
    }
}
