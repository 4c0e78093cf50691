package com.nornetor.engine.gfx.g3d.nodes;

import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.scene.mesh.AbstractRenderer;
import com.nornetor.scene.mesh.AbstractSlotNode;
import com.nornetor.scene.mesh.QuadMesh;
import com.nornetor.scene.mesh.RenderFactory;

/**
 * Image node of the 3D renderer (type 113): each region set on the 2D SpriteLayer is written as
 * one textured quad of a mesh, which paint draws, since the 2D paint would call the renderer's
 * image method, which draws through these nodes.
 */
public class QuadNode extends SpriteLayer
{
    private QuadMesh mesh;

    public QuadNode( RenderFactory factory, int type, int kind, int flags )
    {
        super( factory, type, kind, flags );
        // Flag 16 gives the mesh one set of texture coordinates. Each image node binds its own
        // texture, so it gets its own render state.
        mesh = new QuadMesh( factory, 16 );
        AbstractSlotNode state = factory.createBuffer( flags );
        factory.load( state );
        mesh.setAppearance( state );
    }

    protected QuadNode( QuadNode src )
    {
        super( src );
        mesh = (QuadMesh) src.mesh.copy();
    }

    @Override
    public Object copy()
    {
        return new QuadNode( this );
    }

    @Override
    protected void onRelease()
    {
        super.onRelease();
        mesh.dispose();
    }

    @Override
    public void setUvRegion( Bitmap2 aux, float uvX, float uvY, float uvWidth, float uvHeight, int frame,
            float destX, float destY, float destWidth, float destHeight, float width, float height )
    {
        super.setUvRegion( aux, uvX, uvY, uvWidth, uvHeight, frame, destX, destY, destWidth, destHeight, width, height );
        // The placed rectangle is the quad; the source region, in texels, is its texture area,
        // turned by the frame's transform.
        float halfWidth = ( transform.maxX - transform.minX ) / 2;
        float halfHeight = ( transform.maxY - transform.minY ) / 2;
        mesh.setMode( 1 );
        mesh.setTexture( aux, 1 );
        mesh.addSegment( transform.minX + halfWidth, transform.minY + halfHeight, 0, halfWidth, halfHeight, Vector3.UNIT_X, Vector3.UNIT_Y );
        mesh.drawRepeated( uvX, uvY, uvWidth, uvHeight, frame );
    }

    @Override
    public void paint( Gfx g, Transform local, int pass )
    {
        mesh.draw( (AbstractRenderer) g, local, pass );
    }
}
