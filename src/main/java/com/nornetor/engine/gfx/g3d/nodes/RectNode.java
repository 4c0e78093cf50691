package com.nornetor.engine.gfx.g3d.nodes;

import com.nornetor.d.n.texture.RoundRectNode;
import com.nornetor.scene.mesh.RenderFactory;

/**
 * Rectangle node of the 3D renderer (type 111). It keeps the bounds and colour of the 2D
 * RoundRectNode but draws them through a mesh, since the 2D paint would call the renderer's
 * rectangle methods, which draw through these nodes. Bit 2 of the flags chooses the outline
 * (ComplexNode) over the filled rectangle (SimpleNode).
 */
public abstract class RectNode extends RoundRectNode
{
    protected RectNode( RenderFactory factory, int type, int kind, int flags )
    {
        super( factory, type, kind, flags );
    }

    protected RectNode( RectNode src )
    {
        super( src );
    }
}
