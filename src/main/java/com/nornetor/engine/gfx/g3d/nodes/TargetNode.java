package com.nornetor.engine.gfx.g3d.nodes;

import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.scene.mesh.QuadMesh;
import com.nornetor.scene.mesh.RenderFactory;

/**
 * Quad mesh that holds a fixed number of quads (the target count) and takes a rectangle, or a
 * texture region placed in a rectangle. Sprite keeps its frame in one of these.
 */
public class TargetNode extends QuadMesh
{
    public TargetNode( RenderFactory factory, int target, int flags )
    {
        super( factory, flags );
        setMode( target );
    }

    protected TargetNode( TargetNode src )
    {
        super( src );
    }

    @Override
    public Object copy()
    {
        return new TargetNode( this );
    }

    /**
     * Writes the rectangle from (left, top) to (right, bottom) as the next quad.
     */
    public void setRect( float left, float top, float right, float bottom )
    {
        float halfWidth = ( right - left ) / 2;
        float halfHeight = ( bottom - top ) / 2;
        addSegment( left + halfWidth, top + halfHeight, 0, halfWidth, halfHeight, Vector3.UNIT_X, Vector3.UNIT_Y );
    }

    /**
     * Writes the texel region srcX, srcY, srcWidth, srcHeight of the texture, turned by corner (0
     * to 7), into the rectangle destX, destY, destWidth, destHeight. The anchors move the rectangle
     * by that share of its size, and a non-null transform is applied to the written positions.
     * The texture is bound once the quad has its render state.
     */
    public void setRegion( Bitmap2 texture, int srcX, int srcY, int srcWidth, int srcHeight, int corner,
            int destX, int destY, int destWidth, int destHeight, float anchorX, float anchorY, Transform transform )
    {
        if ( getAppearance() != null )
        {
            bindTransform( texture );
        }
        float left = destX - anchorX * destWidth;
        float top = destY - anchorY * destHeight;
        int start = writePos;
        int count = getKind();
        setRect( left, top, left + destWidth, top + destHeight );
        if ( transform != null )
        {
            applyTransform( transform, start, getKind() - count );
        }
        // Texture coordinates are given as fractions of the texture size.
        float width = texture.getWidth();
        float height = texture.getHeight();
        drawRepeated( srcX / width, srcY / height, srcWidth / width, srcHeight / height, corner );
    }
}
