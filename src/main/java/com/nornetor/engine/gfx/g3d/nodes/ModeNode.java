package com.nornetor.engine.gfx.g3d.nodes;

import com.nornetor.d.n.texture.TileSelector;
import com.nornetor.scene.mesh.RenderFactory;

/**
 * Animation player node of the 3D renderer (type 114). The 2D TileSelector draws the selected
 * frame's cells through the renderer's image method, which the 3D renderer turns into textured
 * quads, so the frame is drawn as it is.
 */
public class ModeNode extends TileSelector
{
    public ModeNode( RenderFactory factory, int type, int kind, int flags )
    {
        super( factory, type, kind, flags );
    }
}
