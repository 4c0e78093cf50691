/*
 * A level-select cell node that builds its view from the level node held in its config. It looks
 * up an optional sprite frame for the level's coordinates in a shared slot table, scales the level
 * node to fit a target box, then adds a peg sprite and a title. The static addScoreElements
 * registers the tile group, fills the slot table and sets the scaleX and scaleY placement
 * fractions. It must therefore run before computeTransform for lookups and placement to use those
 * values. All static fields are shared by every instance.
 */
package com.game.scene;

import com.nornetor.d.grid.TripleSet;
import com.nornetor.d.l.d.c.result.CountedNode;
import com.nornetor.d.l.d.c.result.LevelScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.text.font.Glyph;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.a.scene.SocialScene;

public class GameScene extends CountedNode {
	private static float unitScale = 1f;
	private static float scaleX;
	private static float scaleY;
	private static float baseScale = unitScale;
	private static BoundingBox transform = new BoundingBox();
	private static final TripleSet slotMap = new TripleSet(8, 16);
	
	public GameScene(SocialScene p, int holderIndex, int side, Binding binding) {
		super(p, holderIndex, side, binding);
		setPending(-1);
	}

	@Override
	public void setRoot(SceneNode n) {
		super.setRoot(n);
		// The config value is cast to SceneNode, so the config must hold one; createView reads the
		// same value.
		setFirstChild((SceneNode)getConfig().value);
	}

	@Override
	public SceneNode createView() {
		return computeTransform((SceneNode)getConfig().value);
	}

	protected SceneNode computeTransform(SceneNode levelNode) {
		LevelSelectScene parent = (LevelSelectScene)getStage();
		int i = getX();
		int j = getY();
		TileGroup layer = parent.getTileGroup(i, j);
		Bitmap2 map = layer.getFirstBitmap();
		ImageFragment background = layer.getTile(0);
		float thumbScale = parent.getAverageScale()*unitScale;
		SpriteLayer background2 = null;
		// A result of -1 leaves background2 null, which later selects the fitted-scale branch.
		int n = lookupSlot(levelNode.getX(), levelNode.getY());
		if (n != -1) {
			background2 = parent.createSprite(map, background, n, 1, thumbScale);
			background2.setFitMode(-1);
		}
		BoundingBox newBox = new BoundingBox();
		// Starts from the shared transform box scaled by the parent's average scale. If that box
		// has zero width, the level node's own transformed bounds, with Z flattened, are used
		// instead.
		applyScaleMatrix(parent, newBox);
		if (newBox.getWidth() == 0f) {
			newBox.begin();
			newBox.setTransformed(levelNode.getBounds(), levelNode.getTransform());
			newBox.setFlatZ();
		}
		// Sprite-backed slots use the base scale; otherwise the node is fitted along its dominant axis
		float computedScale;
		if (background2 != null) {
			computedScale = baseScale;
		}
		else {
			BoundingBox box = new BoundingBox();
			box.begin();
			box.setTransformed(levelNode.getBounds(), levelNode.getTransform());
			// An aspect above 1.25 fits by width, otherwise by height. For example, a target width
			// of 200 over a node width of 400 gives a scale of 0.5.
			if (box.getAspect()>5/4f) {
				computedScale = newBox.getWidth()/box.getWidth();
			}
			else {
				computedScale = newBox.getHeight()/box.getHeight();
			}
		}
		// Scales the level node in place, using the same factor on both axes.
		levelNode.getValidTransform().scaleVector(1, computedScale, computedScale, 1);
		ImageFragment pegIcon = layer.getTile(1);
		SpriteLayer peg = (pegIcon != null) ? parent.createSprite(map, pegIcon, thumbScale) : null;
		TextNode title = parent.createTextNode();
		title.setEntry(parent.getNode(12));
		title.setAnchorFromIndex(36);
		// The placement point lies at fractions scaleX and scaleY of the box, 0.85 each once
		// addScoreElements has run.
		float x = newBox.pointAtX(scaleX);
		float y = newBox.pointAtY(scaleY);
		return buildChildren(background2, peg, title, x, y);
	}

	private int lookupSlot(int gameCode, int levelCode) {
		int n = slotMap.thirdOf(gameCode, levelCode);
		return n;
	}
	
	/**
	 * Overwrites newBox with the shared transform box, then scales X and Y by the parent's average
	 * scale and leaves Z unchanged.
	 */
	public static void applyScaleMatrix(ListScene parent, BoundingBox newBox) {
		float uniformScale = parent.getAverageScale();
		newBox.set(transform);
		newBox.scale(uniformScale, uniformScale, 1);
	}

	public static void addScoreElements(LevelScene owner, String baseName) {
		String fileName = owner.translate(baseName+"UIElementsGame_0");
		Grid numFrames = new Grid(0f, 0f, 150f, 150f, 150f, 150f, 3, 3, 7, 36, 0);
		// Each grid is rescaled by 512, and each ImageFragment pairs the scaled grid with its
		// original.
		Grid scaledNumFrames = numFrames.scaled(512);
		Grid starFrame = new Grid(450f, 0f, 62f, 62f, 62f, 65f, 1, 2, 36);
		Grid scaledStarFrame = starFrame.scaled(512);
		TileGroup tiles =  new TileGroup(0x1fc, 0x85, fileName, new ImageFragment[] {
			new ImageFragment(scaledNumFrames, numFrames),
			new ImageFragment(scaledStarFrame, starFrame)});
		owner.addTileGroup(tiles);
		scaleX = 0.85f;
		scaleY = 0.85f;
		// Slot frame table, filled only once
		TripleSet map = slotMap;
		// The size check stops repeated calls from adding duplicate entries. Each add maps a pair
		// of keys to the frame index that lookupSlot returns.
		if (map.getSize() == 0) {
			int e = -2;
			map.add(20032, e, 0);
			map.add(20024, e, 1);
			map.add(20025, 2, 1);
			map.add(20025, e, 5);
			map.add(20027, e, 2);
			map.add(20023, e, 3);
			map.add(20033, e, 3);
			map.add(20022, e, 4);
			map.add(20028, e, 4);
			map.add(20029, e, 5);
			map.add(20026, 1, 4);
			map.add(20026, e, 5);
			map.add(20034, e, 4);
		}
	}
	
	public static void registerFonts(LevelSelectScene owner, Glyph glyph1, Glyph glyph2) {
		// Does nothing when tile 1 of group 0x1fc/0x85 is absent; otherwise text layout 12 is
		// sized from that tile's height.
		ImageFragment background = owner.findNode(0x1fc, 0x85, 1);
		if (background != null) {
			float formatWidth = background.getHeight()*unitScale;
			owner.setTextLayout(12, owner.createRef(glyph1, -3, formatWidth));
		}
	}
}
