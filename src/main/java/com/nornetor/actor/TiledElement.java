package com.nornetor.actor;

import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.Bounds;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.QuadSprite;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.scene.SceneNode;

/**
 * This element fills its bounds with tiles repeated along the horizontal axis,
 * or builds a single layer when the layout mode is 3. 
 */
public abstract class TiledElement extends MeterElement
{
	private final int layoutMode;
	private final float baseSize;
	private float gapX;
	private float gapY;

	/**
	 * Base constructor
	 * 
	 * @param name
	 * @param width
	 * @param height
	 * @param scale
	 * @param layoutMode 0 always uses the first tile, 2 picks tiles at random,
	 *            3 builds a single layer, any other value cycles through the tiles
	 * @param baseSize
	 */
	public TiledElement(String name, float width, float height, float scale, 
		int layoutMode, float baseSize)
	{
		super(name, width, height, scale);
		this.layoutMode = layoutMode;
		this.baseSize = baseSize;
	}

	/**
	 * Method called during image setup to determine the inverse texture scale
	 */
	protected final float getInverseTextureScale() {
		// Inverse texture scale: a baseSize of 32 over a cell width of 64 gives 0.5.
		return baseSize / getTile(0).cellWidth;
	}

	protected final float getGapX() {
		return gapX;
	}

	protected final float getGapY() {
		return gapY;
	}

	@Override
	public SceneNode createNode(GameEntityFactory factory) {
		return createDefaultNode(factory);
	}

	@Override
	public void attachNodes(GameEntityFactory factory, SceneNode node, 
		BoundingBox bounds, float masterScale) 
	{
		// With no first tile nothing is attached, and the node stays empty.
		if (getTile(0) != null) {
			SceneNode content = null;
			if (layoutMode == 3)
				content = buildNode(factory, bounds, masterScale);
			else 
				content = buildTiles(factory, bounds, masterScale);
			if (!hasAnyFlag(1))
				content.removeFlags(65536);
			if (!hasAnyFlag(2))
				content.removeFlags(131072);
			node.addChild(content);
		}
	}

	/**
	 * Method to repeat tiles along a horizontal axis
	 * 
	 * @param factory factory hooks
	 * @param bounds bounding box to fill
	 * @param masterScale extra scale multiplier
	 */
	protected SceneNode buildTiles(GameEntityFactory factory, BoundingBox bounds, float masterScale) {
		QuadSprite npc = factory.newTriangle(648);
		Grid[] tiles = getTiles();
		Bounds mb = new Bounds(tiles);
		int n = mb.count;
		int index = n - 1;
		// The index holder is needed only when there are several tiles to choose from.
		int[] tileIndex = n <= 1 ? null : new int[1];
		float drawScale = getInverseTextureScale();
		float gapX = getGapX() * masterScale;
		float gapY =  getGapY() * masterScale;
		float inc = mb.minX * drawScale * masterScale + gapX;
		float ws = bounds.minX;
		float max = bounds.maxX;
		// Estimated quad count for sizing. A width of 100 and an increment of 30 give 4, and
		// setMode receives 8.
		int count = (int)Math.ceil(bounds.getWidth() / inc);
		npc.placeTexture(createTileSet(factory), 0, 0);
		npc.setMode(count * 2);
		while (ws < max) {
			int tileIndex2;
			int frame;
			// With one tile, or in layout mode 0, frame 0 of the first grid is always drawn.
			if (n > 1 && layoutMode != 0) {
				if (layoutMode == 2) {
					index = MathUtil.randomInt(n);
				} else {
					index++;
					index = MathUtil.wrapRange(index, 0, n);
				}
				tileIndex2 = Grid.findCellIndex(tiles, index, tileIndex);
				frame = tileIndex[0];
			} else {
				tileIndex2 = 0;
				frame = 0;
			}
			Grid grid = tiles[tileIndex2];
			float scale = grid.getCellWidth() * drawScale * masterScale;
			float length = grid.getInverseAspectRatio() * scale;
			npc.drawQuad(ws, bounds.minY, ws + scale, bounds.minY + length, grid.getX(frame), 
				grid.getBottom(frame), grid.getRight(frame), grid.getY(frame));
			// Each step is the quad width plus gapX plus a random share of gapY. The step must
			// stay positive or the loop never ends.
			ws += scale + (gapX + MathUtil.randomFloat() * gapY);
		}
		return npc;
	}

	protected BoundingBox2 computeBounds(Bitmap2 bmp, Grid grid, BoundingBox bounds) {
		float maxY;
		// When neither side of the bitmap is 2, the height follows the width. A width of 10 and a
		// cell span of 0.5 give maxY = minY + 5.
		if (bmp.getHeight() != 2 && bmp.getWidth() != 2) {
			maxY = bounds.minY + bounds.getWidth() * grid.getInverseAspectRatio();
		} else {
			maxY = bounds.getMaxY();
		}
		return new BoundingBox2(bounds.minX, bounds.minY, bounds.maxX, maxY);
	}

	/**
	 * Builds the node used by layout mode 3 instead of repeated tiles
	 * 
	 * @param factory factory hooks
	 * @param bounds bounding box to fill
	 * @param masterScale extra scale multiplier
	 */
	protected abstract SceneNode buildNode(GameEntityFactory factory, BoundingBox bounds, 
		float masterScale);

	/**
	 * @param which
	 * @return the tile grid at the given index
	 */
	protected abstract Grid getTile(int which);

	protected abstract Bitmap2 createTileSet(GameEntityFactory factory);

	public abstract Grid[] getTiles();
}
