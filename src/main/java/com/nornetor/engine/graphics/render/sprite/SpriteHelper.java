package com.nornetor.engine.graphics.render.sprite;

/**
 * Mesh settings of SpriteNode geometry.
 */
public final class SpriteHelper
{
	private SpriteHelper()
	{
	}

	/**
	 * BufferedMesh flags of a sprite's Geometry: two-float positions with both texture pairs, 16
	 * for the image and 32 for the layer box (addQuad and drawMapped write the second), and 0x100
	 * for a strip instead of a triangle list. The sprite's own flags choose its render state
	 * (RenderFactory.createBuffer), not the mesh layout.
	 */
	public static int geometryType(int flags, boolean strip)
	{
		return 16 | 32 | (strip ? 0x100 : 0);
	}
}
