/*
 * Supplies TiledElement with tiles taken from the secondary region of each DecorStyle sprite, and
 * with a bitmap found by the name that the first sprite's draw shape resolves. Layout mode 3
 * instead yields one sprite sized by computeBounds.
 */
package com.nornetor.actor;

import com.nornetor.d.game.SpriteNode;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.scene.SceneNode;

/**
 * This tiled element takes its tiles from {@link DecorStyle} resources
 */
public class TiledRowElement extends TiledElement
{
	/**
	 * drawId and drawOrder are used only by buildNode when it asks the factory for the sprite.
	 */
	private int drawId = 2010;
	private int drawOrder = 0;
	private final DecorStyle[] sprites;

	/**
	 * Constructor taking one or more sprites
	 * 
	 * @param name
	 * @param height
	 * @param scale
	 * @param drawMode
	 * @param baseSize
	 * @param c
	 */
	public TiledRowElement(String name, float height, float scale, 
		int drawMode, float baseSize, DecorStyle[] c)
	{
		super(name, 0, height, scale, drawMode, baseSize);
		this.sprites = c;
	}

	public TiledRowElement(String name, float height, float scale, 
		int drawMode, float baseSize, DecorStyle c)
	{
		this(name, height, scale, drawMode, baseSize, new DecorStyle[] { c });
	}

	@Override
	protected final Bitmap2 createTileSet(GameEntityFactory factory) {
		// Only the first sprite names the bitmap, so every tile placed by buildTiles is drawn from
		// that one texture.
		return factory.findImageByName(sprites[0].getDrawShape().resolveName(sprites[0]));
	}

	@Override
	public Grid[] getTiles() {
		if (sprites == null)
			return null;
		// Grids keep the order of sprites, which TiledElement.buildTiles indexes when picking
		// tiles.
		Grid[] tiles = new Grid[sprites.length];
		for (int i = 0; i < sprites.length; i++)
			tiles[i] = getTile(i);
		return tiles;
	}

	@Override
	public final Grid getTile(int which) {
		if (sprites == null)
			return null;
		return sprites[which].getNode().getSecondaryRegion();
	}

	@Override
	protected SceneNode buildNode(GameEntityFactory factory, BoundingBox bounds,
		float masterScale)
	{
		Bitmap2 bmp = createTileSet(factory);
		DecorStyle aspects = sprites[0];
		Grid grid = aspects.getNode().getSecondaryRegion();
		// computeBounds keeps the given width and, unless the bitmap has width or height 2, sets
		// height from the grid's inverse aspect ratio, e.g. width 10 and ratio 0.5 give height 5.
		BoundingBox2 r = computeBounds(bmp, grid, bounds);
		SpriteState m = new SpriteState(aspects, r);
		m.flags = 128;
		return factory.createSprite(
			drawId, drawOrder, (SpriteNode)m);
	}
}
