package com.nornetor.engine.gfx.g3d.nodes;

import com.nornetor.d.n.texture.TextNode;
import com.nornetor.scene.mesh.RenderFactory;

/**
 * Text node of the 3D renderer (type 112). The 2D TextNode draws its glyphs through the
 * renderer's image method, which the 3D renderer turns into textured quads, so the text is
 * drawn as it is.
 */
public class BatchNode extends TextNode
{
    public BatchNode( RenderFactory factory, int type, int kind, int flags )
    {
        super( factory, type, kind, flags );
    }

    protected BatchNode( BatchNode src )
    {
        super( src );
    }

    @Override
    public Object copy()
    {
        return new BatchNode( this );
    }
}
