/*
 * A level-select entry row that shows a score-panel background with labels and entry pairs placed
 * relative to it. addPanel registers the tile group, optionally narrowed to one page, and
 * updatePanel sizes three text layouts from that group. apply builds the entries, then onAction
 * moves each child by fractions of the background's width and height.
 */
package com.game.scene;

import com.nornetor.engine.game.ui.LevelMarker;
import com.nornetor.d.l.d.actor.DualIntState;
import com.nornetor.d.l.d.c.result.EntryRowBase;
import com.nornetor.d.l.d.c.result.LevelScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.graph.layout.PairLayout;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.listeners.Holder;
import com.nornetor.text.font.Glyph;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.TileGroup;

public class ScorePanel extends EntryRowBase {
	// Offsets are fractions of the background's width (x) and height (y)
	protected static float lowerOffsetY = 0f;
	protected static float spareOffset;
	protected static float topRowOffsetY = -0.38f;
	protected static float midRowOffsetY = -0.35f;
	protected static float leftOffsetX = 0;
	protected static float leftOffsetY = 0.195f;
	protected static float rightOffsetX = 0;
	protected static float rightOffsetY = 0.31f;
	protected static float scoreSpacing = 0.09f;
	protected static float bottomRowOffsetY = 0.35f;
	/**
	 * Copied from the right-pair values at class load, so later changes to rightOffsetX or
	 * rightOffsetY do not reach them.
	 */
	protected static float bottomOffsetX = rightOffsetX;
	protected static float bottomOffsetY = rightOffsetY;
	
	public ScorePanel(LevelSelectScene parent, int currentLevel, int arg2, boolean bypass) {
		super(parent, currentLevel, arg2, bypass);
	}

	@Override
	public void apply(TileGroup layouts, Holder listener) {
		LevelMarker marker = (LevelMarker)listener;
		DualIntState selection = (DualIntState)marker.getHost();
		LevelSelectScene parent2 = (LevelSelectScene)getStage();
		buildEntries(selection, marker.levelState, layouts, layouts.getTile(0), null, layouts.getTile(2), layouts.getTile(3), null, true);
	}
	
	public static void addPanel(LevelScene owner, String baseName, int languageID, int pageID) {
		Grid scorePanelFrames = new Grid(0f, 0f, 460f, 630f, 4, 2, 36);
			// A pageID of -1 keeps the full grid; any other value narrows it through subGrid.
			if (pageID != -1) scorePanelFrames = scorePanelFrames.subGrid(pageID, 1);
		Grid starFrames = new Grid(835f, 1565f, 85f, 85f, 4, 2, 36);
		Grid lineFrames = new Grid(1603f, 1565f, 230f, 315f, 1, 1, 36);
		Grid circleFrames = new Grid(1393f, 1565f, 210f, 255f, 1, 1, 36);
		TileGroup tiles =  new TileGroup(0x1fc, 0x10, baseName, new ImageFragment[] {
			new ImageFragment(scorePanelFrames, languageID).scaled(1.2f),
			new ImageFragment(starFrames, languageID).scaled(2.1000001f),
			new ImageFragment(lineFrames, languageID).scaled(2.4f),
			new ImageFragment(circleFrames, languageID)});
		tiles.setRange(0x20c, 6);
		owner.addTileGroup(tiles);
	}

	public static void updatePanel(LevelSelectScene owner, Glyph glyph1, Glyph glyph2) {
		// Taken from the tile's height despite the name. A height of 600, for example, gives a
		// spacing of 54 for all three layouts.
		float width = owner.findNodeAt(0x1fc, 0x10).getHeight();
		owner.setTextLayout(14, owner.createRef(glyph1, -3, scoreSpacing*width));
		owner.setTextLayout(15, owner.createRef(glyph2, -3, scoreSpacing*width));
		owner.setTextLayout(16, owner.createRef(glyph2, -3, scoreSpacing*width));
	}
	
	@Override
	protected void onAction(BoundingBox seed) {
		// Child 0 must exist, since its bounds are read directly.
		SceneNode back = getChild(0);
		float sx = back.getBounds().getWidth();
		float sy = back.getBounds().getHeight();
		TextLayout spaceChar = getLabelStyle();
		float spaceWidth = spaceChar.measureChar(' ');
	
		SceneNode label1 = getChild(5);
		// For example, a 500x700 background moves child 5 by -165 in X and -266 in Y.
		if (label1 != null) label1.getValidTransform().translateVector(1, -0.33f*sx, topRowOffsetY*sy, 0);
		SceneNode label2 = getChild(1);
		if (label2 != null) label2.getValidTransform().translateVector(1, 0, midRowOffsetY*sy, 0);
		SceneNode label3b = getChild(2);
		if (label3b != null) {
			SceneNode label3c = getChild(3);
			// Only the left pair also gets an extra argument of 60% of the background width.
			PairLayout.positionPair(label3b, label3c, leftOffsetX*sx, leftOffsetY*sy, spaceWidth, sx*0.6f);
		}
		SceneNode label4d = getChild(4);
		// When child 4 exists, it pairs with child 8 at the right offsets. Otherwise child 7 is
		// shifted by lowerOffsetY, and child 8 pairs with child 9 at the bottom offsets, which
		// equal the right ones by default.
		if (label4d != null) {
			PairLayout.positionPair(getChild(8), label4d, rightOffsetX*sx, rightOffsetY*sy, spaceWidth);
		}
		else {
			SceneNode entry2 = getChild(7);
			SceneNode entry3 = getChild(9);
			entry2.getValidTransform().translateVector(1, 0, lowerOffsetY*sy, 0);
			PairLayout.positionPair(getChild(8), entry3, bottomOffsetX*sx, bottomOffsetY*sy, spaceWidth);
		}
		SceneNode label4 = getChild(10);
		if (label4 != null) {
			label4.getValidTransform().translateVector(1, 0, bottomRowOffsetY*sy, 0);
		}
	}
}
