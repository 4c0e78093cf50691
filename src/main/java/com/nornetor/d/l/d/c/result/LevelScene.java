package com.nornetor.d.l.d.c.result;

import com.nornetor.actor.BaseEffect;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.l.d.actor.SpeedLimitedBody;
import com.nornetor.d.l.d.actor.SpriteLayerBase;
import com.nornetor.actor.GameEntityFactory;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.gfx.SceneLayer;
import com.nornetor.scene.mesh.RenderPass;
import com.nornetor.scene.mesh.StereoNode;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.LevelHandler;
import com.nornetor.d.grid.PairSet;

/**
 * The game's own UI scene, the one on the engine's scene stack. It is laid out on the base that the
 * game's style values and art are made for, the engine's default 800x480 times 2.56 (its 2048-pixel
 * sheets are cut at scale 1), and in stereo when the engine has a render pass.
 */
public abstract class LevelScene extends SocialScene {
	private SpriteLayerBase tutorialLayer;
	private TileGroup buttonPlatform;

	public LevelScene(GameEngine engine) {
		this(engine, layerFor(engine));
	}

	private LevelScene(GameEngine engine, SceneLayer layer) {
		super(engine, layer, (LayoutNode) layer.newObjectOfType(105), 2048, 1229);
		if (getNode() instanceof StereoNode) {
			((StereoNode) getNode()).setMode(1, 2);
		}
	}

	/**
	 * Called once the engine has a purchase manager (BaseGameScreen.onInit); the game's scenes
	 * override it to add the artwork of the products on sale.
	 */
	public void setPurchaseManager(PurchaseManager pm) {
	}

	/**
	 * Called with the HUD's sprite layer (the game's entity factory) once it is built; the game's
	 * scenes override it to add the tutorial pages (587) of the layer's object types, the cells
	 * that getBackdropTexture lists.
	 */
	protected void setupLayer(SpriteLayerBase layer) {
	}

	/**
	 * The sprite layer whose object types the tutorial tiles describe (CellInfo column and row are
	 * a type and variant of it); set before the tiles are added.
	 */
	protected void setLayer(SpriteLayerBase layer) {
		tutorialLayer = layer;
	}

	/**
	 * The tiles that the buttons stand on (508/8); applyButtonPlatform registers them.
	 */
	protected final void setButtonPlatform(TileGroup platform) {
		buttonPlatform = platform;
	}

	protected final void applyButtonPlatform() {
		addTileGroup(buttonPlatform);
	}

	/**
	 * Adds the game's tutorial cells (CellInfo) to items; a scene adds its own after super's.
	 */
	protected void registerCells(ObjectArray items) {
	}

	/**
	 * The tutorial cells that registerCells lists, in its order.
	 */
	protected final CellInfo[] getBackdropTexture() {
		ObjectArray items = new ObjectArray(32, 8);
		registerCells(items);
		CellInfo[] cells = new CellInfo[items.getSize()];
		items.copyInto(cells);
		return cells;
	}

	/**
	 * The keys (587, i) of the tutorial tiles whose object (CellInfo column and row) the current
	 * level highlights (Campaign.getHighlightPath), in registration order; null when there is none.
	 * The info pages (528) page through them.
	 */
	public final PairSet getButtonFilter(boolean ignoreSaveState) {
		com.nornetor.d.c.scenes.BaseGameScreen screen = (com.nornetor.d.c.scenes.BaseGameScreen) getContext().getBaseScene();
		Campaign campaign = (Campaign) screen.getCurrentLevel();
		PairSet objects = campaign.getHighlightPath(getContext(), campaign.getCurrentLevel(), ignoreSaveState);
		PairSet keys = null;
		ObjectArray tiles = collectMatches(587, -2, new ObjectArray(8, 8));
		for (int i = tiles.getSize() - 1; objects != null && i >= 0; i--) {
			TileSprite tile = (TileSprite) tiles.elementAt(i);
			if (objects.contains(tile.getInfo().column, tile.getInfo().row)) {
				if (keys == null) {
					keys = new PairSet(4, 8);
				}
				keys.add(tile.getPairs().firstOf(0), tile.getPairs().secondOf(0));
			}
		}
		return keys;
	}

	/**
	 * The tutorial tile of an object (column, row) of the tutorial layer, matched as TileSprite.find
	 * matches: the one made for the selection's mode (CellInfo subtype) first, else the one for any
	 * mode (-1), each in registration order; null when there is none.
	 */
	public final TileSprite findTile(int column, int row, LevelHandler selection) {
		SpeedLimitedBody actor = (SpeedLimitedBody) tutorialLayer.getLevelObject(column, row);
		ObjectArray tiles = collectMatches(587, -2, new ObjectArray(8, 8));
		TileSprite any = null;
		for (int i = tiles.getSize() - 1; actor != null && i >= 0; i--) {
			TileSprite tile = (TileSprite) tiles.elementAt(i);
			if (tile.matches(actor, selection.getMode())) {
				return tile;
			}
			if (any == null && tile.matches(actor, -1)) {
				any = tile;
			}
		}
		return any;
	}

	/**
	 * The title of a level as the banner shows it, one-based "set.level" as LevelLabels writes a
	 * level's label: set 0, level 2 gives "1.3".
	 */
	public String getLevelName(int setIndex, int levelIndex) {
		return (setIndex + 1) + "." + (levelIndex + 1);
	}

	/**
	 * Builds this layer's own scenes; every other kind goes to SocialScene. 528 is the info pages
	 * of a button filter, 539 the failed screen with its taunts, 553 the story page of a level set,
	 * 556 the play screen, 600 the ammo tile bar of the play screen's button group and 603 the
	 * failed screen's taunt list, one frame a taunt of its tile group.
	 */
	@Override
	protected Object createObject(int eltType, int eltSubType, Object eltValue) {
		switch (eltType) {
		case 528:
			return new EntryList(this, eltType, eltSubType, (ViewConfig) eltValue);
		case 539:
			return new TauntFailure(this, eltType, eltSubType, (ViewConfig) eltValue, getNode(4));
		case 553:
			return new IntroOutroScreen(this, eltType, eltSubType, (ViewConfig) eltValue);
		case 556:
			return new TrajectoryScreen(this, eltType, eltSubType, (ViewConfig) eltValue);
		case 600:
			return new TileBoardPanel(this);
		case 603:
			return createPath(getTileGroup(eltType, eltSubType), getAverageScale());
		default:
			return super.createObject(eltType, eltSubType, eltValue);
		}
	}

	/**
	 * Builds a particle effect of the given entity kind from the game's entity factory (the
	 * sprite layer of the HUD), for the result panels to show over the UI.
	 */
	public BaseEffect createEffect(GameEntityFactory layer, int kind, int subType) {
		return (BaseEffect) layer.newObjectNoData(kind, subType);
	}

	private static SceneLayer layerFor(GameEngine engine) {
		RenderPass pass = engine.getRenderPass();
		return pass == null ? engine.getImageSurface().getLoader() : pass.getFrameState();
	}
}
