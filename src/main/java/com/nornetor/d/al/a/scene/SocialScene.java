/*
 * Turns layout scripts of (type, subType) pairs into scene nodes, views and whole sub-scenes for a
 * menu scene that also shows social buttons. onInit registers the tile groups that give the social
 * buttons their images, and onSetup installs the two pair scripts as caches 0 and 1. createObject
 * is the central dispatch: type 508 bindings get a default text target through copy-on-write
 * applyStyle and then a view, other types map to particular node or scene classes, and unknown
 * types go to the superclass. Helper methods build frame trees, progress-bar text and
 * splash-screen configs, and a background tied to the run of the host that setHost supplies.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.arrays.IntArray;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.ScreenParams;
import com.nornetor.engine.core.PreferenceStore;
import com.nornetor.engine.core.Sprite;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.c.scenes.GameplayState;
import com.nornetor.gameservices.ServiceBase;
import com.nornetor.d.listeners.Holder;
import com.nornetor.d.game.SaveGame;
import com.nornetor.d.game.GameSession;
import com.nornetor.d.game.LevelGame;
import com.nornetor.engine.game.ui.LevelMarker;
import com.nornetor.engine.game.ui.ScoreColumn;
import com.nornetor.d.l.d.c.result.BonusSettingsPanel;
import com.nornetor.d.l.a.techtree.TutorialGradeEditor;
import com.nornetor.d.l.a.techtree.PickInfoItem;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.url.UrlLoadListener;
import com.nornetor.engine.loading.LoadListener;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.ItemState;
import com.nornetor.d.ab.control.ItemGroupView;
import com.nornetor.d.ab.control.IconBarView;
import com.nornetor.d.ab.control.LabelSelectorView;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.gfx.SceneLayer;
import com.nornetor.scene.mesh.StereoNode;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.PositionedSprite;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.RoundRectNode;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.d.n.texture.TransformedTileGroup;
import com.nornetor.inapp.UnitOffer;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.aj.text.NameListElement;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.Limb;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.IndexedBinding;
import com.nornetor.d.al.animation.Anchor;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ParamViewConfig;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.Visitor;
import com.nornetor.d.al.animation.WidgetUtil;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.engine.naming.StringTable;

public class SocialScene extends ListScene

{
	/**
	 * Int keys packed from four-character codes by FourCc.packFourCc, computed once when the class
	 * loads.
	 */
	static final int socialButtonId = FourCc.packFourCc("sbid");
	static final int socialButtonAction = FourCc.packFourCc("sbac");
	static final int socialButtonDescription = FourCc.packFourCc("sbde");

	static final int socialViewId = FourCc.packFourCc("svid");
	static final int socialViewAction = FourCc.packFourCc("svac");
	static final int socialViewDescription = FourCc.packFourCc("svde");

	static final int userButtonId = FourCc.packFourCc("buid");
	static final int userButtonAction = FourCc.packFourCc("buac");
	static final int userButtonIconFrame = FourCc.packFourCc("buif");
	static final int userButtonActiveFrame = FourCc.packFourCc("buaf");
	static final int userButtonActiveValue = FourCc.packFourCc("buav");
	static final int userButtonDisabledValue = FourCc.packFourCc("budv");
	static final int userButtonUnused = FourCc.packFourCc("buun");
	static final int userButtonUnusedFrame = FourCc.packFourCc("buuf");

	static final int titleId = FourCc.packFourCc("titl");

	/**
	 * Used for both cell dimensions of smallFrame and for the cell height of largeFrame.
	 */
	private static final float SOCIAL_ICON_SIZE = 126;
	/**
	 * The two grids differ in their third and sixth arguments (126 against 254, 128 against 256)
	 * and in their fifth argument. Each ImageFragment in buildButtons receives the
	 * scaledByFactors(256, 256) copy together with the unscaled grid.
	 */
	private static final Grid smallFrame = new Grid(1.0f, 1.0f, SOCIAL_ICON_SIZE, SOCIAL_ICON_SIZE, 128, 128, 2, 2, 3 * 3 * 4);
	private static final Grid smallFrameScaled = smallFrame.scaledByFactors(256, 256);
	private static final Grid largeFrame = new Grid(1.0f, 1.0f, 254.0f, SOCIAL_ICON_SIZE, 256, 128, 1, 2, 3
			* 3 * 4);
	private static final Grid largeFrameScaled = largeFrame.scaledByFactors(256, 256);

	/**
	 * Read as (type, subType) pairs, each handled by a case in createObject. onSetup may append
	 * 511/0 to this script.
	 */
	private static final int[] mainLayoutOps = { 500, 0, 501, 0, 508, 0, 508, 3, 508, 7, 508, 65, 510, 0, 503, 2 };
	/**
	 * Installed as cache 1 by onSetup. In createObject, (503, 1) becomes a tile-group sprite when
	 * a group is registered under that key, otherwise a round rect filled with
	 * colorBackgroundDefault.
	 */
	private static final int[] subLayoutOps = { 503, 1 };

	/**
	 * Null until setHost is called. While it is null, createBackground returns null.
	 */
	private SaveGame sceneHost;

	/**
	 * A StereoNode layout node receives its camera parameters from the engine's render-pass
	 * collector here, before anything else can use it.
	 */
	protected SocialScene(GameEngine gameEngine, SceneLayer layer, LayoutNode node, int type, int subType)
	{
		super(gameEngine, layer, node, type, subType);
		if (node instanceof StereoNode)
		{
			((StereoNode) node).setCameraParams(gameEngine.getRenderPass().getCollector());
		}
	}

	/**
	 * Registers the new view as the static LayoutNode renderer. Bit value 2 of flags turns on UI
	 * animation registration: flags 3 registers the animations, flags 1 does not.
	 */
	public static SocialScene create(GameEngine gameEngine, SceneLayer sceneLayer, LayoutNode layoutNode, int viewType,
			int viewSubType, int flags)
	{
		SocialScene view = new SocialScene(gameEngine, sceneLayer, layoutNode, viewType, viewSubType);
		LayoutNode.setRenderer(view);
		if ((flags & 2) != 0)
		{
			UiAnimRegistrar.registerUiAnims(view, sceneLayer);
		}
		return view;
	}

	@Override
	protected void onInit()
	{
		super.onInit();
		// Runs after the base class init, so the tile groups for keys (508, 67..73) and (508, 13)
		// exist before createObject looks them up by the same keys.
		buildButtons();
	}

	@Override
	protected void onSetup()
	{
		super.onSetup();
		// Each scene instance builds its own PairSet from the static scripts. The touch-indicator
		// pair is added only when NUM_POINTERS_MAX is above 0, and createObject case 511 turns
		// that pair into a TouchIndicator.
		PairSet mainCache = new PairSet(mainLayoutOps);
		PairSet subCache = new PairSet(subLayoutOps);
		if (getContext().getInputManager().getSettings().getInt("NUM_POINTERS_MAX") > 0)
		{
			mainCache.add(511, 0);
		}
		// Cache slot 0 holds the main script and slot 1 the sub script.
		setCache(0, mainCache);
		setCache(1, subCache);
	}

	protected void buildButtons()
	{
		// Scales the icon height with getBase(1). A base of 480 gives 52.173916, and 960 gives
		// about 104.35. Each fragment divides this by its own grid's cellHeight, so small and
		// large frames come out at the same on-screen height.
		float iconSize = getBase(1) / 480.0f * 52.173916f;
		// Each group's key matches a createObject 508 subtype: 67 and 69 become ToggleButtonNodes,
		// 68, 70 and 72 toggle buttons with a two-name text target, and 71 and 73 styled labels.
		// In buildProgressBar, a TransformedTileGroup's transform makes the bar animated, and its
		// layer (4 here) selects getNode(4) as text when the binding has no source.
		addTileGroup(new TransformedTileGroup(508, 67, "Social/social_0",
				new ImageFragment(smallFrameScaled, smallFrame, 0, 1).scaled(iconSize / smallFrame.cellHeight))
				.setTransform(new BoundingBox(0.05f, 0.0f, 0.95f, 1.0f)));
		addTileGroup(new TransformedTileGroup(508, 68, "Social/social_0",
				new ImageFragment(largeFrameScaled, largeFrame, 1, 1).scaled(iconSize / largeFrame.cellHeight))
				.setTransform(new BoundingBox(0.3f, 0.0f, 0.95f, 1.0f)).setLayer(4));
		// A plain TileGroup with no transform, so buildProgressBar given this group returns null.
		addTileGroup(new TileGroup(508, 69, "Social/social_0", new ImageFragment(
				smallFrameScaled, smallFrame, 1, 1).scaled(iconSize / smallFrame.cellHeight)));

		// The int[] form registers one group under two keys, here (508, 70) and (508, 71), so both
		// elements share one image.
		addTileGroup(new TransformedTileGroup(new int[] { 508, 70, 508, 71 }, "Social/social_1", new ImageFragment(
				largeFrameScaled, largeFrame, 0, 1).scaled(iconSize / largeFrame.cellHeight))
				.setTransform(new BoundingBox(0.3f, 0.0f, 0.95f, 1.0f)).setLayer(4));
		addTileGroup(new TransformedTileGroup(new int[] { 508, 72, 508, 73 }, "Social/social_1", new ImageFragment(
				largeFrameScaled, largeFrame, 1, 1).scaled(iconSize / largeFrame.cellHeight))
				.setTransform(new BoundingBox(0.3f, 0.0f, 0.95f, 1.0f)).setLayer(4));

		addTileGroup(new TransformedTileGroup(508, 13, "Social/social_2", new ImageFragment(
				largeFrameScaled, largeFrame, 1, 1).scaled(iconSize / largeFrame.cellHeight))
				.setTransform(new BoundingBox(0.05f, 0.0f, 0.95f, 1.0f)));
	}

	/**
	 * Batches the same key sets that buildButtons registers, keeping 70/71 and 72/73 together as
	 * the shared tile groups do.
	 */
	protected void buildButtonTouchAreas()
	{
		addAllToBatch(new PairSet(new int[] { 508, 67 }));
		addAllToBatch(new PairSet(new int[] { 508, 68 }));
		addAllToBatch(new PairSet(new int[] { 508, 69 }));
		addAllToBatch(new PairSet(new int[] { 508, 70, 508, 71 }));
		addAllToBatch(new PairSet(new int[] { 508, 72, 508, 73 }));

		addAllToBatch(new PairSet(new int[] { 508, 13 }));
	}

	@Override
	protected Object createObject(int eltType, int eltSubType, Object eltValue)
	{
		// view is set only in the 508 branch; all other branches leave it null. node can still be
		// null on return: from 503 subtype 5 when createBackground yields null, and from 599 when
		// no tile group exists.
		SelectorView view = null;
		Object node = null;
		switch (eltType)
		{
		case 500:
		{
			// Cases 500 and 501 differ only in the wrapper class; applyTo runs on the wrapper and
			// round rect before the rect is attached as the child.
			RoundRectNode roundRectNode = createRoundRect(520);
			SplitHandle handle = new SplitHandle(this);
			node = handle;
			applyTo(handle, roundRectNode);
			handle.setChild(roundRectNode);
			break;
		}
		case 501:
		{
			RoundRectNode roundRectNode = createRoundRect(520);
			FixedPane pane = new FixedPane(this);
			node = pane;
			applyTo(pane, roundRectNode);
			pane.setChild(roundRectNode);
			break;
		}
		case 502:
		{
			node = new SplitContainer(this, eltSubType);
			break;
		}
		case 503:
		{
			// Subtype 5 returns whatever createBackground gives, including null when there is no
			// active run.
			if (eltSubType == 5)
			{
				node = createBackground(eltType, eltSubType);
				break;
			}
			TileGroup sg;
			SpriteLayer sprite;
			// Subtype 4 never looks up a tile group, so it always takes the round-rect path and is
			// then recolored below.
			if (eltSubType != 4 && (sg = getTileGroup(eltType, eltSubType)) != null)
			{
				ImageFragment f = sg.getFirstTile();
				sprite = getSpriteLayer();
				sprite.setTextureRegion(sg.getFirstBitmap(), f.getRotation(), f.getPrimaryRegion(), f.getStartIndex(), null,
						f.getAlpha(), 0.0f, 0.0f);
				sprite.setFitMode(4);
				sprite.addFlagsAt(2, 16);
			}
			else
			{
				sprite = null;
			}
			PositionedSprite background;
			if (sprite == null)
			{
				RoundRectNode rect = getRect();
				// This sets colorBackgroundDefault on the fallback rect. Subtype 4 calls onResize
				// again below with the scaled white.
				rect.onResize(0, getBuffer().getInt("colorBackgroundDefault"));
				rect.addFlagsAt(2, 16);
				background = rect;
			}
			else
			{
				background = sprite;
			}

			node = background;
			if (eltSubType == 4)
			{
				background.onResize(0, PixelUtil.scaleColor(0xffffffff, 0.5f));
			}
			break;
		}
		case 504:
			node = new BasicView(this, eltSubType);
			break;
		case 505:
			node = new BoxListView(this);
			break;
		case 506:
		{
			// A null Anchor falls back to the style's default list direction, a start value of 0
			// and the ideal gap scaled along that direction. Otherwise the anchor's x, y and scale
			// are used unchanged.
			Anchor params = (Anchor) eltValue;
			if (params == null)
			{
				int direction = getBuffer().getInt("listDirectionDefault");
				node = new ListWidget(this, eltSubType, 0, direction, getScaledValue("listElementGapIdeal", direction));
				break;
			}
			node = new ListWidget(this, eltSubType, params.x, params.y, params.scale);
			break;
		}
		case 508:
		{
			// nv must not be null: applyStyle dereferences it and nv.enabled is read after the
			// switch. Subtype 16 also needs nv to be a LevelMarker, and 23 an IndexedBinding.
			Binding nv = (Binding) eltValue;
			// the int keys are packed four-character text ids
			switch (eltSubType)
			{
			case 3:
				nv = applyStyle(nv, 1869308281);
				break;
			case 8:
				nv = applyStyle(nv, 1667329635);
				break;
			case 14:
				nv = applyStyle(nv, 1836020327);
				break;
			case 16:
				view = new LevelSetNode(this, eltType, eltSubType, (LevelMarker) nv);
				node = view;
				break;
			case 23:
			{
				IndexedBinding indexed = (IndexedBinding) nv;
				Product product = indexed.getNode();
				int index = indexed.getIndex();
				// Each missing field is filled on a copy, so the caller's binding is never
				// changed. If both target and source are null, two copies are made, and the second
				// copies the first, so the filled target survives.
				if (nv.target == null)
				{
					nv = (Binding) nv.copy();
					nv.target = HeaderNode.createHeaderList(this, product, index);
				}
				if (nv.source == null)
				{
					nv = (Binding) nv.copy();
					nv.source = getNode(11);
				}
				view = new HeaderNode(this, eltType, eltSubType, nv, getContext().getPurchases(), product, index);
				node = view;
				break;
			}
			case 19:
			case 20:
			case 21:
			case 46:
			{
				PreferenceStore settings = getContext().getBaseScene().getController().getListeners();
				String[] dependentKeys;
				// Subtypes 19 and 46 depend on both volume keys, 20 only on SOUND_VOLUME, and 21
				// only on SOUND_VOLUME_BACKGROUND.
				if (eltSubType == 19 || eltSubType == 46)
				{
					dependentKeys = new String[] { "SOUND_VOLUME", "SOUND_VOLUME_BACKGROUND" };
				}
				else if (eltSubType == 20)
				{
					dependentKeys = new String[] { "SOUND_VOLUME" };
				}
				else
				{
					dependentKeys = new String[] { "SOUND_VOLUME_BACKGROUND" };
				}
				view = new ValueNode(this, eltType, eltSubType, nv, settings, dependentKeys);
				node = view;
				break;
			}
			case 57:
				// Only the source is filled here; node stays null, so the SelectorView fallback
				// below builds the view.
				if (nv.source == null)
				{
					nv = (Binding) nv.copy();
					nv.source = getNode(11);
				}
				break;
			case 85:
				view = new ChildCountNode(this, eltType, eltSubType, nv);
				node = view;
				break;
			case 87:
				view = new ItemSelectorView(this, eltType, eltSubType, nv);
				node = view;
				break;
			case 18:
				view = new EventNode(this, eltType, eltSubType, nv);
				node = view;
				break;
			case 33:
				nv = applyStyle(nv, 1818583396);
				view = new InventoryNode(this, eltType, eltSubType, nv);
				node = view;
				break;
			case 34:
				nv = applyStyle(nv, 1633904745);
				view = new AwardSelectorView(this, eltType, eltSubType, nv);
				node = view;
				break;
			case 35:
				nv = applyStyle(nv, 1818324583);
				view = new CounterNode(this, eltType, eltSubType, nv);
				node = view;
				break;
			case 60:
				nv = applyStyle(nv, 1886741359);
				view = new TimerNode(this, eltType, eltSubType, nv);
				node = view;
				break;
			case 61:
				nv = applyStyle(nv, 1818326117);
				break;
			case 62:
				nv = applyStyle(nv, 1852143201);
				break;
			case 64:
				nv = applyStyle(nv, 1918989413);
				break;
			case 65:
				nv = applyStyle(nv, 1936220530);
				view = new AdNode(this, eltType, eltSubType, nv);
				node = view;
				break;
			case 66:
				nv = applyStyle(nv, 1768846953);
				view = new AdStatusNode(this, eltType, eltSubType, nv);
				node = view;
				break;
			case 67:
			case 69:
			case 74:
				// nv.value must be a ServiceBase, or the cast throws ClassCastException.
				view = new ToggleButtonNode(this, eltType, eltSubType, nv, (ServiceBase) nv.value);
				node = view;
				break;
			case 68:
			case 70:
			case 72:
				// Without a target, these three subtypes get a copy carrying a two-entry
				// NameListElement built from the string table.
				if (nv.target == null)
				{
					nv = (Binding) nv.copy();
					nv.target = new NameListElement(getStringTable(), new int[] { 1936158313, 1936158319 });
				}
				view = new ToggleButtonNode(this, eltType, eltSubType, nv, (ServiceBase) nv.value);
				node = view;
				break;
			case 71:
			case 73:
				nv = applyStyle(nv, 1936028788);
				break;
			case 75:
				// The SourceView receives the product table's "IAC_DEFAULT" offer, which must be a
				// UnitOffer for the cast to succeed.
				if (nv.source == null)
				{
					nv = (Binding) nv.copy();
					nv.source = getNode(3);
				}
				view = new SourceView(this, eltType, eltSubType, nv, (UnitOffer) getContext().getPurchases()
						.getProductTable().findOffer("IAC_DEFAULT"));
				node = view;
				break;
			case 79:
				if (nv.target == null)
				{
					StringTable table = getStringTable();
					// The first description is used as a format string, and the second is passed
					// as its single argument.
					String text = StringUtils.format(table.getDescription(1936419192), (Object) table.getDescription(1818588780));
					nv = (Binding) nv.copy();
					nv.target = newNamedRef(text);
				}
				break;
			case 80:
				nv = applyStyle(nv, 1633972345);
				break;
			case 81:
				nv = applyStyle(nv, 1633972334);
				break;
			case 82:
				nv = applyStyle(nv, 1633972338);
				break;
			case 83:
				// The base scene's controller must be a GameplayState; the current level is read
				// once, when the node is built.
				view = new LevelNameNode(this, eltType, eltSubType, nv, ((GameplayState) getContext().getBaseScene()
						.getController()).getCurrentLevel());
				node = view;
				break;
			case 101:
				nv = applyStyle(nv, 1701079412);
				break;
			case 102:
				nv = applyStyle(nv, 1684368499);
				break;
			case 103:
				nv = applyStyle(nv, 1668247673);
				break;
			case 104:
				nv = applyStyle(nv, 1885434740);
				break;
			case 105:
				nv = applyStyle(nv, 1936026738);
				break;
			case 106:
				nv = applyStyle(nv, 1936026739);
				break;
			case 107:
				nv = applyStyle(nv, 1918985017);
				break;
			case 108:
				nv = applyStyle(nv, 1918985075);
				break;
			case 109:
				nv = applyStyle(nv, 1919118393);
				break;
			case 110:
				nv = applyStyle(nv, 1919118451);
				break;
			case 111:
				nv = applyStyle(nv, 1718382712);
				break;
			case 112:
				nv = applyStyle(nv, 1886741089);
				break;
			case 113:
				nv = applyStyle(nv, 1886742127);
				break;
			case 114:
				nv = applyStyle(nv, 1986618743);
				break;
			default:
				break;
			}
			// Subtypes that only restyle the binding (3, 8, 57, 61, 71 and others) and unlisted
			// subtypes end up here as plain SelectorViews.
			if (node == null)
			{
				view = new SelectorView(this, eltType, eltSubType, nv);
				node = view;
			}
			// A disabled binding still yields its view, but attachElement is skipped, so no root
			// is set on it here.
			if (nv.enabled)
			{
				attachElement(view);
			}
			break;
		}
		case 509:
		{
			Limb group = new BarChartNode(this, eltType, eltSubType);
			node = group;
			float horizontalGap;
			float verticalGap;
			// Subtype 3 reads the scene-main edge-gap key and every other subtype the generic one;
			// index 0 gives the horizontal gap and 1 the vertical.
			if (eltSubType == 3)
			{
				horizontalGap = getScaledValue("buttonGroupSceneMainEdgeGapIdeal", 0);
				verticalGap = getScaledValue("buttonGroupSceneMainEdgeGapIdeal", 1);
			}
			else
			{
				horizontalGap = getScaledValue("buttonGroupEdgeGapIdeal", 0);
				verticalGap = getScaledValue("buttonGroupEdgeGapIdeal", 1);
			}
			// The same gaps are passed for both opposite edges, so the bounds are symmetric.
			group.setBounds(horizontalGap, verticalGap, horizontalGap, verticalGap);
			// The group gap is scaled by the average scale: a buttonGroupGapIdeal of 10 at average
			// scale 2 gives 20.
			group.setAngle(getBuffer().getFloat("buttonGroupGapIdeal") * getAverageScale());
			break;
		}
		case 510:
		{
			TextNode textNode = createTextNode();
			SlotHolderNode holderNode = new SlotHolderNode(this, eltType, eltSubType);
			node = holderNode;
			holderNode.setChild(textNode);
			break;
		}
		case 511:
		{
			TileGroup tg = getTileGroup(eltType, eltSubType);
			// A path sprite is built only when both the tile group and its first bitmap exist;
			// otherwise a round rect stands in.
			PositionedSprite sprite = tg != null && tg.getFirstBitmap() != null ? createPath(tg, getAverageScale())
					: createRoundRect(520);
			node = new TouchIndicator(this, eltType, eltSubType, sprite);
			break;
		}
		case 512:
		{
			PropertySet style = getBuffer();
			AnchoredGroup group = new AnchoredGroup(this, eltType, eltSubType, intAt(eltValue, 0,
					style.getInt("itemFrameFlags")));
			// Subtype 3 uses fixed anchor vectors and passes null for both negative anchors; other
			// subtypes read all four anchors from the style.
			if (eltSubType == 3)
			{
				group.layoutPair(true, new Vector3(1.0f, 0.0f, 0.0f), null, new Vector3(1.0f, 0.5f, 0.0f), null);
			}
			else
			{
				group.layoutPair(true, readColor(style, "buttonGroupAnchorIdealPositive"), readColor(style,
						"buttonGroupAnchorIdealNegative"), readColor(style, "buttonGroupLineAnchorIdealPositive"),
						readColor(style, "buttonGroupLineAnchorIdealNegative"));
			}
			node = group;
			break;
		}
		case 516:
			node = new SceneTitle(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 517:
		{
			SceneTitle overlay = new SceneTitle(this, eltType, eltSubType, (ViewConfig) eltValue);
			node = overlay;
			// The default component is switched off and the flags are added before updateState,
			// which applies them all at once.
			overlay.getDefaultComponent().setFlagState(false);
			overlay.addFlagsAt(3, 704);
			overlay.addFlagsAt(3, 8388608);
			overlay.updateState();
			break;
		}
		case 518:
			node = new SceneTitle(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 519:
			node = new SceneTitle(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 520:
			node = new SceneTitle(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 521:
			node = new MainScene(this, eltType, eltSubType, (ViewConfig) eltValue, false);
			break;
		case 522:
			node = new MultiTouchScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		// Any sub-type other than 1, 2, 4 or 8, including the 0 used by resolveElement's fallback,
		// gives a plain ReelNode.
		case 524:
			if (eltSubType == 1)
			{
				node = new ReelLayoutNode(this, eltType, eltSubType);
				break;
			}
			if (eltSubType == 2)
			{
				node = new ScaledReelNode(this, eltType, eltSubType);
				break;
			}
			if (eltSubType == 4)
			{
				// Reads getHost().getLives(), so setHost must already have been given a non-null
				// host before this subtype is created.
				node = new TimerLabelView(this, eltType, eltSubType, getHost().getLives());
				break;
			}
			if (eltSubType == 8)
			{
				node = new CounterView(this, eltType, eltSubType);
				break;
			}
			node = new ReelNode(this, eltType, eltSubType);
			break;
		case 526:
			node = new PurchaseMenuScene(this, eltType, eltSubType, (ViewConfig) eltValue, true);
			break;
		case 527:
			node = new FrameScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 529:
			node = new RateAppScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 530:
		{
			ProductPurchaseScene scroll = new ProductPurchaseScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			node = scroll;
			// Animation is turned off before the node is returned to the caller.
			scroll.setAnimated(false);
			break;
		}
		case 531:
			node = new ItemScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 532:
			node = new MoreGamesScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 533:
			node = new LivesScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 535:
			node = new AppLanguageScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 536:
			node = new PauseMenuScene(this, eltType, eltSubType, (ViewConfig) eltValue, true);
			break;
		case 537:
			node = new WorldExitScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 538:
			node = new WorldRestartScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 539:
			node = new WorldFailedScene(this, eltType, eltSubType, (ViewConfig) eltValue, getNode(4));
			break;
		case 540:
			node = new ScoreCountScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 541:
			node = new GameCompletedScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 542:
			node = new LevelSelectScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 543:
			node = new LevelSetSelectScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 544:
			node = new PurchaseMenuScene(this, eltType, eltSubType, (ViewConfig) eltValue, false);
			break;
		case 545:
			node = new AboutAllScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 546:
			node = new AppExitScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 547:
			node = new EulaScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 548:
			node = new DescriptionScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 549:
			node = new HelpMenuScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 550:
			node = new HelpInstructionsScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 551:
			node = new OptionsScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 552:
			node = new LoadingScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 553:
		{
			ViewConfig params = (ViewConfig) eltValue;
			node = new PromptScene(this, eltType, eltSubType, params);
			break;
		}
		case 555:
			node = new AdvertScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 558:
			node = new ImageScene(this, eltType, eltSubType, (ParamViewConfig) eltValue);
			break;
		case 559:
			node = new ImageTopBottomScene(this, eltType, eltSubType, (ParamViewConfig) eltValue);
			break;
		case 561:
			node = new AdvertPrivacyScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 564:
			// Cases 564 to 566 accept any value. Anything that is not a ParamViewConfig, null
			// included, is replaced by a default config from the matching to...Scene helper.
			node = new ImageScene(this, eltType, eltSubType, toPublisherScene(eltValue));
			break;
		case 565:
			node = new ImageScene(this, eltType, eltSubType, toDeveloperScene(eltValue));
			break;
		case 566:
			node = new ImageTopBottomScene(this, eltType, eltSubType, toTitleScene(eltValue));
			break;
		case 567:
			node = new GameModeScene(this, eltType, eltSubType, (ViewConfig) eltValue);
			break;
		case 575:
			node = new LabelSelectorView(this, eltType, eltSubType, (ItemState) eltValue);
			break;
		case 576:
			node = new IconBarView(this, eltType, eltSubType, (ItemState) eltValue);
			break;
		case 577:
			node = new TutorialGradeEditor(this, eltType, eltSubType, (ItemState) eltValue);
			break;
		case 578:
			node = new ItemGroupView(this, eltType, eltSubType, (ItemState) eltValue);
			break;
		case 579:
			node = new PickInfoItem(this, eltType, eltSubType, (ItemState) eltValue);
			break;
		case 580:
			node = new BonusSettingsPanel(this, eltType, eltSubType, (ItemState) eltValue);
			break;
		case 590:
			// The column gets the value 100 and the nodes in slots 2 to 5.
			node = new ScoreColumn(this, eltType, eltSubType, 100, getNode(2), getNode(3),
					getNode(4), getNode(5));
			break;
		case 591:
		{
			Holder message = (Holder) eltValue;
			ProgressNode progressNode = new ProgressNode(this, eltType, eltSubType);
			TileGroup tg = getTileGroup(eltType, eltSubType);
			// Both the tile group for this key and an Integer in message.value are required;
			// either missing throws.
			progressNode.setContent(progressNode.build(tg.getFirstBitmap(), tg.getTile(0), tg.getTile(1), null,
					((Integer) message.value).intValue()));
			node = progressNode;
			break;
		}
		case 594:
		{
			TextLineNode textLine = new TextLineNode(this, eltType, eltSubType);
			node = textLine;
			TileGroup tg = getTileGroup(eltType, eltSubType);
			// The tile group for this key must exist, since tg is dereferenced without a check.
			textLine.setChild(textLine.createText(tg.getFirstBitmap(), tg.getFirstTile()));
			break;
		}
		case 599:
		{
			Product product = (Product) eltValue;
			// The product's x and y serve as the tile-group key. If no group is registered, node
			// stays null and null is returned.
			TileGroup tg = getTileGroup(product.getX(), product.getY());
			if (tg != null)
			{
				node = createSprite(tg.getFirstBitmap(), tg.getFirstTile(), getAverageScale());
			}
			break;
		}
		default:
			// Any type not handled above is passed to the superclass unchanged.
			node = super.createObject(eltType, eltSubType, eltValue);
			break;
		}
		return node;
	}

	@Override
	public StateNode addNode(int elt, Binding nv)
	{
		StateNode node = super.addNode(elt, nv);
		// Only bindings that carry a label get the URL listener, and it is the label (the URL)
		// that is passed on.
		if (nv.label != null)
		{
			addLabel(node, nv.label);
		}
		return node;
	}

	@Override
	public StateNode createElement(int slot, TextLayout titleText, LoadListener tc)
	{
		PurchaseManager pm = getContext().getPurchases();
		StateNode titleNode;
		// Returns null when there is no purchase manager, no items, or the VISIBLE property is
		// false; callers must handle the null.
		if (pm == null || pm.getItemCount() <= 0 || !pm.getProperties().getBoolean("VISIBLE"))
		{
			titleNode = null;
		}
		else
		{
			titleNode = addNodeOf(slot, 1886745187, titleText);
			// Requests screen 544, which createObject builds as a PurchaseMenuScene with its final
			// argument false. tc is attached only when given.
			BaseScene.sendScreenRequest(titleNode.peekComponent(), 2, 544, 0);
			if (tc != null)
			{
				titleNode.onAction(tc);
			}
		}
		return titleNode;
	}

	/**
	 * Copy-on-write: a binding that already has a target comes back as the same object. Otherwise
	 * a copy gets the reference for valueId, and the original stays untouched.
	 */
	protected Binding applyStyle(Binding nv, int valueId)
	{
		if (nv.target == null)
		{
			nv = (Binding) nv.copy();
			nv.target = newRefAt(valueId);
		}
		return nv;
	}

	void applyPanelStyle(StateNode node, Binding nv)
	{
		// Button kinds (getY) that WidgetUtil does not treat as interactive get the extra state
		// flag. Kind 3 additionally gets input flag 16.
		if (!WidgetUtil.isInteractiveState(node.getY()))
		{
			node.addFlags(8388608);
		}
		Node valueNode = node.peekComponent();
		if (node.getY() == 3)
		{
			valueNode.addFlagsAt(1, 16);
		}
		valueNode.setLayer(7167);
		valueNode.setMode(65540);
		valueNode.setFlagFromBool(true);
	}

	protected void attachElement(SelectorView view)
	{
		// The view's createView output passes through applyChain before attachElementTo installs
		// it as the root; subclasses can override attachElementTo to change the last step.
		attachElementTo(view, applyChain((SceneNode) view, view.createView()));
	}

	protected void attachElementTo(SelectorView view, SceneNode node)
	{
		view.setRoot(node);
	}

	public SceneNode resolveElement(int type, int subType, Binding nv)
	{
		SceneNode valueNode = null;
		int widgetType;
		int widgetSubType;
		TileGroup group = getTileGroup(type, subType);
		// A missing group, or one whose first value is -1, falls back to (524, 0), which
		// createObject builds as a plain ReelNode. apply then receives the possibly null group.
		if (group != null && group.getFirst() != -1)
		{
			widgetType = group.getFirst();
			widgetSubType = group.getSecond();
		}
		else
		{
			widgetType = 524;
			widgetSubType = 0;
		}
		valueNode = (SceneNode) newObjectNoData(widgetType, widgetSubType);
		if (valueNode instanceof Visitor)
		{
			((Visitor) valueNode).apply(group, nv);
		}
		return valueNode;
	}

	/**
	 * Builds n frames and gives each frame one sprite per entry in widths. An entry is a tile
	 * offset from the frame's start index, and that start advances by tg.getOffset(j). For
	 * example, n = 2, widths {0, 1} and offsets 3, 3 give tiles 0 and 1 for frame 0 and tiles 3
	 * and 4 for frame 1. One width gives a bare sprite per frame, and n = 1 returns that frame
	 * unwrapped. n = 0 returns null.
	 */
	protected SceneNode buildFrameTree(TileGroup tg, int n, IntArray widths)
	{
		Bitmap2 bitmap = tg.getFirstBitmap();
		float sc = getScale(tg.getActiveIndex());
		SceneNode tree = null;
		int index = 0;
		for (int j = 0; j < n; j++)
		{
			int localCount = tg.getOffset(j);
			SceneNode subTree;
			int splitCount = widths.getSize();
			if (splitCount == 1)
			{
				subTree = createSprite(bitmap, tg.getTile(widths.firstElement() + index), sc);
			}
			else
			{
				subTree = createDefault(splitCount);
				subTree.addFlagsAt(2, 128);
				for (int k = 0; k < splitCount; k++)
				{
					subTree.setChild(k, createSprite(bitmap, tg.getTile(index + widths.get(k)), sc));
				}
			}
			if (n == 1)
			{
				tree = subTree;
			}
			else
			{
				if (tree == null)
				{
					tree = createDefault(n);
					tree.addFlagsAt(2, 128);
				}
				tree.setChild(j, subTree);
			}
			index += localCount;
		}
		return tree;
	}

	protected SceneNode buildFrames(TileGroup tg, int n, int widthsCount)
	{
		// Fills widths through addSequence and delegates to buildFrameTree; a widthsCount of 1
		// takes that method's single-sprite path.
		IntArray widths = new IntArray(widthsCount, 0);
		widths.addSequence(0, widthsCount, 0, 1);
		return buildFrameTree(tg, n, widths);
	}

	protected TextNode buildProgressBar(TileGroup barInfo, Binding nv)
	{
		TextLayout text = nv.source;
		boolean animated;
		// A null barInfo counts as animated, and a plain TileGroup as not animated. A
		// TransformedTileGroup is animated only if it has a transform, and when the binding lacks
		// a source its layer, unless -1, picks the text node.
		if (barInfo != null)
		{
			if (!(barInfo instanceof TransformedTileGroup))
			{
				animated = false;
			}
			else
			{
				TransformedTileGroup ttg = (TransformedTileGroup) barInfo;
				animated = ttg.hasTransform();
				if (text == null)
				{
					int layer = ttg.getLayer();
					if (layer != -1)
					{
						text = getNode(layer);
					}
				}
			}
		}
		else
		{
			animated = true;
		}
		TextNode barText;
		// Text is created only for an animated bar with a target or text. With no text found it
		// falls back to getNode(7): for example, barInfo null, target set and source null gives
		// getNode(7).
		if (animated && (nv.target != null || text != null))
		{
			barText = createTextNode();
			barText.setEntry(text == null ? getNode(7) : text);
			barText.setAnchorFromIndex(36);
			barText.addFlagsAt(3, 32);
		}
		else
		{
			barText = null;
		}
		return barText;
	}

	protected void addLabel(SceneNode node, String url)
	{
		// The URL is wrapped in a UrlLoadListener with the scene's textures and 2 and attached as
		// the node's action.
		node.onAction(new UrlLoadListener(getTextures(), url, 2));
	}

	@Override
	protected void initProperties(PropertySet clip)
	{
		// These values are written after the base class and app defaults, so for the same keys
		// this scene's settings are the last ones set.
		super.initProperties(clip);
		setDefaultAppFlags(clip);
		// Seven text colors, in order of the entries.
		clip.set("colorTextDefault", new int[] { 0xFF444444, 0xFF888888, 0xFFCCCCCC, 0xFFFFFFFF, 0xFFFFFF00,
				0xFF444444, 0xFF444444 });
		setScrollBarColors(clip, 0, 0xFF444444, 0, 0xFFCCCCCC);
		clip.setInt("activatingDuration", 100);
		clip.setInt("deactivatingDuration", 0);
		clip.setInt("scrollBarDeactivatingDuration", 1000);
		clip.setInt("buttonActiveDuration", 0);
		clip.setInt("sceneDividerTypeDefault", -1);
		clip.setInt("sceneDividerSubTypeDefault", -1);
		clip.setInt("sceneBGSubTypeOverlayDefault", 2);
		clip.setInt("sceneBGSubTypeFullScreenDefault", 3);
		clip.setBoolean("sceneOpenerNullAll", false);
		clip.setInt("sceneOpenerSubTypeOverlayDefault", 5);
		clip.setInt("sceneOpenerSubTypeFullScreenDefault", 3);
		// Read back by toPublisherScene and toDeveloperScene for the first key, and by
		// toTitleScene for the second, when they build default configs.
		clip.setInt("APP_DEVELOPER_SCENE_DURATION", 4000);
		clip.setInt("APP_TITLE_SCENE_DURATION", 4000);
	}

	/**
	 * i1 and i2 become colorScrollBar, and i3 and i4 become colorScrollBarVisibleRegion, each as a
	 * two-entry array.
	 */
	protected void setScrollBarColors(PropertySet clip, int i1, int i2, int i3, int i4)
	{
		int[] colorScrollBar = new int[2];
		int[] colorScrollBarVisibleRegion = new int[2];
		colorScrollBar[0] = i1;
		colorScrollBar[1] = i2;
		clip.set("colorScrollBar", colorScrollBar);
		colorScrollBarVisibleRegion[0] = i3;
		colorScrollBarVisibleRegion[1] = i4;
		clip.set("colorScrollBarVisibleRegion", colorScrollBarVisibleRegion);
	}

	protected ParamViewConfig toPublisherScene(Object showInfo)
	{
		ParamViewConfig p;
		if (showInfo instanceof ParamViewConfig)
		{
			p = (ParamViewConfig) showInfo;
		}
		else
		{
			// Shares APP_DEVELOPER_SCENE_DURATION with toDeveloperScene but builds its
			// ScreenParams from 565 and uses the publisher image.
			p = new ParamViewConfig(getBuffer().getInt("APP_DEVELOPER_SCENE_DURATION"), new Sprite(1,
					new ScreenParams(565)), "UI/PublisherScreen");
		}
		return p;
	}

	protected ParamViewConfig toDeveloperScene(Object showInfo)
	{
		ParamViewConfig p;
		if (showInfo instanceof ParamViewConfig)
		{
			p = (ParamViewConfig) showInfo;
		}
		else
		{
			p = new ParamViewConfig(getBuffer().getInt("APP_DEVELOPER_SCENE_DURATION"), new Sprite(1,
					new ScreenParams(521)), "UI/DeveloperScreen");
		}
		return p;
	}

	protected ParamViewConfig toTitleScene(Object showInfo)
	{
		ParamViewConfig p;
		if (showInfo instanceof ParamViewConfig)
		{
			p = (ParamViewConfig) showInfo;
		}
		else
		{
			// The title default names three images, passed as one array, where the other two
			// helpers pass a single path.
			p = new ParamViewConfig(getBuffer().getInt("APP_TITLE_SCENE_DURATION"), new Sprite(1,
					new ScreenParams(521)), new String[] { "UI/TitleScreen", "UI/TitleScreenTop", "UI/TitleScreenBottom" });
		}
		return p;
	}

	public void setHost(SaveGame host)
	{
		// The host is read by createBackground and by createObject type 524 subtype 4.
		this.sceneHost = host;
	}

	protected final SaveGame getHost()
	{
		return sceneHost;
	}

	@Override
	public final LevelGame getLevelGame()
	{
		// Throws ClassCastException unless the base scene is a BaseGameScreen whose HUD manager is
		// a LevelGame.
		return (LevelGame) ((BaseGameScreen) getContext().getBaseScene()).getHudManager();
	}

	protected BackgroundNode createBackground(int eltType, int eltSubType)
	{
		BackgroundNode nv;
		SaveGame host = sceneHost;
		// Returns null when there is no host, the host has no run, or the run's state is 0.
		// createObject's 503 subtype 5 then returns that null as its node.
		if (host != null)
		{
			GameSession session = host.getRun();
			if (session == null || session.getState() == 0)
			{
				nv = null;
			}
			else
			{
				nv = new BackgroundNode(this, eltType, eltSubType);
				// Goes through getLevelGame, so the current screen must be a BaseGameScreen whose
				// HUD manager is a LevelGame.
				nv.bind(session, getLevelGame().getContext().getBaseFrameRate());
				// The extra flag is added only when the run lacks flags (3, 16) and the screen last
				// left is not the level (556): a screen opened from the level shows it still.
				if (!session.hasFlagWord(3, 16)
						&& getContext().getBaseScene().getCurrentSceneId() != 556)
				{
					nv.addFlags(2097152);
				}
			}
		}
		else
		{
			nv = null;
		}
		return nv;
	}
}
