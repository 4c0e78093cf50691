/*
 * A level-select row that places a frame sprite beside itself and stacks one item per player
 * profile down that sprite. stateToIndex picks the sprite frame from the level's slot position,
 * and onEvent builds the sprite and the profile items. The static addPanel and updatePanel
 * register the tile group and text layout that the row draws on.
 */
package com.game.scene;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.Level;
import com.nornetor.d.l.d.actor.DualIntState;
import com.nornetor.d.l.d.c.result.LevelScene;
import com.nornetor.d.l.d.c.result.SceneRowBase;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.listeners.Holder;
import com.nornetor.text.font.FontManager;
import com.nornetor.text.font.Glyph;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.gameservices.PlayerProfile;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.ListScene;

public class HudPanel extends SceneRowBase {
	/**
	 * Gives the frame for each row j outside the last column; only rows 0 to 2 have entries.
	 */
	private static final int[] frameOrder = {1, 0, 3};

	public HudPanel(LevelSelectScene p, int arg1, int arg2) {
		super(p, arg1, arg2);
	}
	
	@Override
	protected int stateToIndex(Level level) {
		DualIntState state = (DualIntState)level.getLevelSet();
		int maxCount = state.getMainValue();
		int slotCount = state.getSubValue();
		int code = Campaign.getLayout().toSlotIndex(level.getKind());
		// The slot code wraps over the maxCount*slotCount grid and splits into column i and row j.
		// For example, maxCount 4, slotCount 3 and code 13 give index 1, i 1, j 0, and so frame 1.
		// Row j must stay below 3.
		int index = code%(maxCount*slotCount);
		int i = index%maxCount;
		int j = index/maxCount;
		// The last column always uses frame 2
		int n = (i == maxCount-1) ? 2 : frameOrder[j];
		return n;
	}

	@Override
	public void onEvent(ObjectArray target) {
		ListScene parent2 = (ListScene)getStage();
		SpriteLayer hoverboard = parent2.createSprite(getTitle(), getShapeNode(), stateToIndex(getLevel()), 1, parent2.getAverageScale());
		// Both bounds are refreshed before they are read for placement.
		refreshBounds();
		hoverboard.refreshBounds();

		BoundingBox me = getBounds();
		BoundingBox board = hoverboard.getBounds();
		float dx = me.maxX-board.minX;
		float dy = 0;
		// Moves the sprite so its left edge sits at this row's right edge, then back by 30% of the
		// sprite's width so the two overlap.
		float sx = dx-board.getWidth()*0.30f;
		float sy = dy;
		hoverboard.getValidTransform().translateVector(1, sx, sy, 0);
		setChild(0, hoverboard);

		int n = target.getSize();
		SceneNode container = parent2.createDefault(n);
		Holder holder = new Holder();
		container.addFlagsAt(2, 128);
		float countdownY = 0;
		float timerY = countdownY;
		float signX = 0;
		for (int i=0; i<n; i++) {
			holder.value = (PlayerProfile)target.elementAt(i);
			SceneNode d = (SceneNode)parent2.newObjectWithSubtype(0x256, 1, holder);
			if (i == 0) {
				// Item placement is derived from the first item's bounds
				d.refreshBounds();
				BoundingBox sensor = d.getBounds();
				// Measured only from the first item and reused for the rest. The point at 45% of
				// the item's width meets the sprite's right edge, the item's min Y meets 7.5% of
				// the sprite height, and the last item's max Y meets 92.5%.
				signX = sx+board.pointAtX(1f)-sensor.pointAtX(9/20f);
				countdownY = dy+board.pointAtY(0.075f)-sensor.minY;
				timerY = dy+board.pointAtY(0.925f)-sensor.maxY;
			}
			// Spreads the items evenly between the two Y limits; with 3 items, i=1 gives t=0.5. A
			// single item sits halfway, which also avoids dividing by zero.
			float y = MathUtil.lerp(countdownY, timerY, (n == 1) ? 0.5f : i/(n-1f));
			d.getValidTransform().translateVector(1, signX, y, 0);
			container.addChild(d);
		}
		setChild(6, container);
	}

	@Override
	protected void onLayout(TileGroup tiles, Binding binding) {
		String timerFormat = binding.target.textAt(0);
		buildRow(timerFormat,
			tiles.getFirstBitmap(), tiles.getTile(0), tiles.getTile(1), tiles.getTile(2),
			tiles.getTile(3), tiles.getTile(4), -0.1f, 0.28f, 0f); 
	}

	public static void addPanel(LevelScene owner, String baseName, int languageID) {
		Grid digitFrames = new Grid(1846f, 4f, 178f, 250f, 190f, 255f, 1, 5, 36);
		Grid numberFrames = new Grid(1846f, 1024f, 178f, 250f, 190f, 255f, 1, 5, 36);
		Grid lineFrames = new Grid(1603f, 1565f, 230f, 315f, 1, 1, 36);
		Grid moneyFrames = new Grid(0f, 1965f, 55f, 55f, 2, 1, 36);
		Grid locationFrames = new Grid(1093f, 1805f, 38f, 243f, 45f, 243f, 4, 1, 36);
		TileGroup tiles =  new TileGroup(0x1fc, 0x12, baseName, new ImageFragment[] {
			new ImageFragment(digitFrames, languageID),
			new ImageFragment(numberFrames, languageID),
			new ImageFragment(moneyFrames, languageID),
			new ImageFragment(lineFrames, languageID).scaled(0.8f),
			new ImageFragment(locationFrames, languageID)});
		tiles.setRange(0x20c, 5);
		owner.addTileGroup(tiles);
	}
	
	public static void updatePanel(LevelSelectScene owner, Glyph glyph1, Glyph glyph2) {
		SceneRowBase.addLegend(owner, glyph1, glyph2);
		FontManager fonts = owner.getFontManager();
		// Requires group 0x1fc/0x12 to be registered by addPanel first, because the result is used
		// directly. Layout 17 uses 65% of that tile's height.
		ImageFragment countdownLabel = owner.findNodeAt(0x1fc, 0x12);
		float size = countdownLabel.getHeight();
		owner.setTextLayout(17, owner.createRef(fonts.loadGlyphDefault("NumbersBlue"), -4, size*0.65f));
	}
}
