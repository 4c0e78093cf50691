/*
 * Abstract level scene that tunes layout properties, loads a font bitmap and an effects bitmap,
 * builds fonts and text styles, and maps scene ids to the game's own panels and sprites. Loading
 * happens in two phases. bindBank loads both bitmaps the first time, and onBankChanged then builds
 * fonts and text layouts from them exactly once, guarded by initialized; onDispose unloads the
 * bitmaps. createObject is the central factory: each recognised id builds or adjusts an object,
 * and unmatched ids go to the parent. Helper methods register story pages, tutorial pages and
 * purchase icons as tile groups.
 */
package com.game.scene;

import com.nornetor.engine.naming.FourCc;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.listeners.Holder;
import com.nornetor.text.font.BitmapFont;
import com.nornetor.text.font.FontManager;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.grid.RuleSet;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.ProductStore;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.l.d.actor.BaseLevel;
import com.nornetor.d.l.d.actor.DualIntState;
import com.nornetor.d.l.d.actor.SpriteLayerBase;
import com.nornetor.d.l.d.c.result.ButtonGroupView;
import com.nornetor.d.l.d.c.result.CellInfo;
import com.nornetor.d.l.d.c.result.LevelScene;
import com.nornetor.d.l.d.c.result.TileSprite;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.scene.entity.JointNode;
import com.nornetor.gameservices.PlayerProfile;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.aj.text.NameElement;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.a.scene.ProductPurchaseScene;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.al.a.scene.SceneTitle;
import com.nornetor.d.al.a.scene.TimerLabelView;
import com.game.main.NumberLabels;

public abstract class LevelSelectScene extends LevelScene {
    /**
     * One row of eleven increasing offsets, from 0 to 690, shared by every colour's number font in
     * setupTextStyles.
     */
    private static final float[][] stepOffsets = {new float[]{0.0f, 62.0f, 114.0f, 182.0f, 258.0f, 332.0f, 402.0f, 477.0f, 547.0f, 617.0f, 690.0f}};
    /**
     * Set after onBankChanged has built the fonts, so that setup runs only once even when the bank
     * changes again.
     */
    private boolean initialized;
    /**
     * Loaded in bindBank only while null, so rebinding never reloads it. Its presence is also what
     * lets onBankChanged run font setup.
     */
    private Bitmap2 fontMain;
    /**
     * Loaded together with fontMain. setupTextStyles cuts the per-colour number fonts from it.
     */
    private Bitmap2 effectsTexture;
    /**
     * Starts false, and only setEnabled changes it. While it is false, buildHintBar returns null.
     */
    private boolean enabled;

    public LevelSelectScene(GameEngine engine) {
        super(engine);
        // Registers this scene with LayoutNode as its renderer at construction time, before any
        // initialisation hooks run.
        LayoutNode.setRenderer(this);
    }

    protected void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    protected void onDispose() {
        super.onDispose();
        ResourceBank bank = getRenderState();
        // Releases the two bitmaps that bindBank loads into these fields.
        bank.unloadObject(this.fontMain, true);
        bank.unloadObject(this.effectsTexture, true);
    }

    @Override
    protected void initProperties(PropertySet set) {
        super.initProperties(set);
        set.setInt("listDirectionDefault", 0);
        putFloat(set, "listElementGapIdeal", 0, 51.2f);
        putFloat(set, "listElementGapIdeal", 1, 51.2f);
        putFloat(set, "listEdgeGapIdealMin", 0, 51.2f);
        putFloat(set, "listEdgeGapIdealMin", 1, 46.079998f);
        putFloat(set, "listEdgeGapIdealMax", 0, 51.2f);
        putFloat(set, "listEdgeGapIdealMax", 1, 261.12f);
        putFloat(set, "buttonGroupEdgeGapIdeal", 0, 25.6f);
        putFloat(set, "buttonGroupEdgeGapIdeal", 1, 25.6f);
        // -16777216 is 0xFF000000, opaque black as an ARGB int. In the text colours, -1 is opaque
        // white and -12303292 is 0xFF444444, a dark grey; the default text array holds seven
        // entries.
        set.setInt("colorBackgroundDefault", -16777216);
        set.set("colorTextDefault", new int[]{-1, -12303292, -1, -1, -12303292, -12303292, -12303292});
        set.setInt("colorTextTitleMinor", -1);
        set.setInt("colorTextTitleTitle", -1);
        set.setInt("colorTextTitleLabel", -1);
        setScrollBarColors(set, 0, 0, 0, 0);
        set.setFloat("underlayLeftThroughX", 0.18f);
        set.setFloat("underlayCenterThroughMinX", 0.25f);
        set.setFloat("underlayCenterThroughMaxX", 0.75f);
        set.setInt("sceneOpenerSubTypeOverlayDefault", 5);
        set.setInt("sceneOpenerSubTypeFullScreenDefault", 0);
        set.setInt("sceneDividerTypeDefault", 516);
        set.setInt("sceneDividerSubTypeDefault", 0);
        // The medium box runs from 0.2 to 0.8 in its first coordinate and the large box from 0.1
        // to 0.9, both spanning 0 to 1 in the other two. createObject case 535 shows the large box
        // by this key.
        putBox(set, "sceneOverlayBBoxMedium", new BoundingBox(0.2f, 0.0f, 0.0f, 0.8f, 1.0f, 1.0f));
        putBox(set, "sceneOverlayBBoxLarge", new BoundingBox(0.1f, 0.0f, 0.0f, 0.9f, 1.0f, 1.0f));
        set.setInt("sceneOverlayBBoxDir", 0);
        set.setFloat("gameElementToUIScale", 40.0f);
    }

    @Override
    protected void onInit() {
        super.onInit();
    }

    /**
     * Adds one tile group per index from start to end inclusive, keyed by id 588 and the index,
     * with names numbered 0 to 4 under the prefix and translated. An end below start adds nothing.
     * For i = 3 the prefix is UI/Story_3_.
     */
    protected void addStoryPages(int start, int end) {
        int i = start;
        while (i <= end) {
            String prefix = "UI/Story_" + i + "_";
            addTileGroup(new RuleSet(new int[]{588, i}, 2, translateAll(2, StringUtils.numbered(prefix, 0, 4))));
            i++;
        }
    }

    /**
     * Makes parent the current layer, then adds one tile sprite with id 587 per cell, using the
     * cell's position as the second value. A tag of -1 means the position itself is the index. The
     * texture is UI/Tutorials_ followed by index / sets, and the sub-grid is index % sets. For
     * example, sets = 4 and index 6 give UI/Tutorials_1 and sub-grid 2. A sets value of 0 throws
     * ArithmeticException.
     */
    protected void addTutorialPages(SpriteLayerBase parent, CellInfo[] cells, Grid tileGrid, int cols, int sets) {
        super.setLayer(parent);
        int size = cells.length;
        for (int i = 0; i < size; i++) {
            CellInfo info = cells[i];
            int index = info.tag;
            if (index == -1) {
                index = i;
            }
            Grid subGrid = tileGrid.subGrid(index % sets, 1);
            addTileGroup(new TileSprite(587, i + 0, translate("UI/Tutorials_" + (index / sets)), new ImageFragment(subGrid, cols), info));
        }
    }

    @Override
    public void setPurchaseManager(PurchaseManager pm) {
        super.setPurchaseManager(pm);
    }

    /**
     * The array is sized to the whole product table, so it can hold every product that
     * collectProducts matches for levelset_key_open. The k-th collected product takes grid cell k
     * * seriesLength + start; for example, start 2 and seriesLength 3 give cells 2, 5 and 8. An
     * empty match adds no icons.
     */
    public void addPurchaseIcons(PurchaseManager pm, String textureName, ImageFragment gridFragment, int start, int seriesLength) {
        ProductStore table = pm.getProductTable();
        ObjectArray objectArray = new ObjectArray(table.getProductCount(), 0);
        table.collectProducts("levelset_key_open", 1, objectArray);
        int seriesIndex = 0;
        for (int i = 0; i < objectArray.getSize(); i++) {
            addProductIcon((Product) objectArray.elementAt(i), textureName, gridFragment.cell((seriesIndex * seriesLength) + start));
            seriesIndex++;
        }
    }

    /**
     * Null products are skipped silently. Otherwise the product's getX and getY become the tile
     * group's first two arguments, and the texture name is translated here.
     */
    protected void addProductIcon(Product product, String textureName, ImageFragment elements) {
        if (product != null) {
            addTileGroup(new TileGroup(product.getX(), product.getY(), translate(textureName), elements));
        }
    }

    // Builds the objects this game customises by id; anything left null falls back to the parent factory.
    @Override
    protected Object createObject(int sceneId, int virtualType, Object creationData) {
        Object ret = null;
        switch (sceneId) {
            case 22:
                ret = new PanelSprite(this, sceneId, virtualType, (ViewConfig) creationData, getCanvas());
                break;
            case 508: {
                Binding config = (Binding) creationData;
                // The binding is copied before its source is pointed at node 8, so the caller's
                // Binding stays unchanged and the parent builds from the copy. Virtual types other
                // than 59 and 133 leave ret null and fall back at the end.
                if (virtualType == 59) {
                    Binding copy = (Binding) config.copy();
                    copy.source = getNode(8);
                    ret = super.createObject(sceneId, virtualType, copy);
                } else if (virtualType == 133) {
                    SceneNode contentNode = (SceneNode) config.value;
                    GameScene gameScene = new GameScene(this, sceneId, virtualType, config);
                    ret = gameScene;
                    // The view has to exist before it can be installed as root, so createView runs
                    // on the fully constructed scene.
                    gameScene.setRoot(gameScene.createView());
                }
                break;
            }
            case 535: {
                // The parent builds the overlay and this case only adjusts it. The
                // sceneOverlayBBoxLarge key it shows was written in initProperties.
                SceneTitle overlay = (SceneTitle) super.createObject(sceneId, virtualType, creationData);
                ret = overlay;
                overlay.addFlagsAt(3, 8);
                overlay.setBackgroundCover(1);
                overlay.setOpenerType(3);
                overlay.showBoundingBox("sceneOverlayBBoxLarge");
                break;
            }
            case 536:
                ret = new BannerPanel(this, sceneId, virtualType, (ViewConfig) creationData);
                break;
            case 542:
                ret = new FlashEffectPanel(this, sceneId, virtualType, (ViewConfig) creationData);
                break;
            case 543: {
                // Both casts require the host to be a BaseLevel whose current level set is a
                // DualIntState; otherwise a ClassCastException is thrown.
                DualIntState dis = (DualIntState) ((BaseLevel) getHost()).getCurrentLevelSet();
                ret = new LayoutPanel(this, sceneId, virtualType, (ViewConfig) creationData, dis.getMainValue(), dis.getSubValue());
                break;
            }
            case 544:
                ret = new SpinWheel(this, sceneId, virtualType, (ViewConfig) creationData);
                break;
            case 545: {
                SceneTitle title = (SceneTitle) super.createObject(sceneId, virtualType, creationData);
                ret = title;
                title.showMediumBBox();
                break;
            }
            case 568:
                ret = new TwinPaddle(this, sceneId, virtualType, (ViewConfig) creationData);
                break;
            case 585:
                ret = new ResultPanel(this, sceneId, virtualType, (ViewConfig) creationData);
                break;
            case 586: {
                // The tag is the config's value when that value is an Integer, and 0 otherwise. It
                // selects a name from the string table. If no name is found, ret stays null and
                // the parent builds the object instead.
                int tag = 0;
                ViewConfig vc = (ViewConfig) creationData;
                if (vc.value instanceof Integer) {
                    tag = ((Integer) vc.value).intValue();
                }
                String texName = getStringTable().getName(FourCc.packWithIndex(1869951024, tag));
                if (texName != null) {
                    ret = new ResultPanel(this, sceneId, virtualType, vc, tag, texName);
                }
                break;
            }
            case 588:
                ret = ScoreBoard.create(this, sceneId, virtualType);
                break;
            case 589:
                ret = new ButtonGroupView(this, sceneId, virtualType, (ViewConfig) creationData);
                break;
            case 590:
                ret = new ScoreBadge(this, sceneId, virtualType, true, true, false);
                break;
            case 591: {
                // Expects a Holder that wraps an Integer, plus a tile group registered under this
                // id. The spread group is built from that group's first bitmap and its tiles 0 and
                // 1.
                int points = ((Integer) ((Holder) creationData).value).intValue();
                TileGroup tiles2 = getTileGroup(sceneId, virtualType);
                SpreadGroup g = new SpreadGroup(this, sceneId, virtualType);
                g.setContent(g.build(tiles2.getFirstBitmap(), tiles2.getTile(0), tiles2.getTile(1), points));
                ret = g;
                break;
            }
            case 592:
            case 593: {
                SimpleHost ng = new SimpleHost(this, sceneId, virtualType);
                FontManager fm = getFontManager();
                NameElement style;
                TextLayout panelTitle;
                TextLayout panelText;
                // Both ids build the same panel and differ only in layout ref and text sizes. Id
                // 592 uses 138.24 and 199.68, which are 2.7 and 3.9 times 51.2; id 593 uses 61.44
                // and 107.52, which are 1.2 and 2.1 times 51.2.
                if (sceneId == 592) {
                    style = newLayoutRef(1935896434, 2);
                    panelText = createRef(fm.loadGlyphDefault("P2DLTextDefault"), -4, 138.24f);
                    panelTitle = createRef(fm.loadGlyphDefault("P2DLTitle"), -4, 199.68f);
                } else {
                    style = newLayoutRef(1935894633, 2);
                    panelText = createRef(fm.loadGlyphDefault("P2DLTextDefault"), -4, 61.44f);
                    panelTitle = createRef(fm.loadGlyphDefault("P2DLTitle"), -4, 107.520004f);
                }
                // The layouts are brought up to date before build uses them.
                panelText.ensureUpdated();
                panelTitle.ensureUpdated();
                TileGroup tiles3 = getTileGroup(sceneId, virtualType);
                // Without a tile group for this id, the panel is built with no bitmap or tile.
                if (tiles3 == null) {
                    ng.setContent(ng.build(style, panelText, panelTitle));
                } else {
                    ng.setContent(ng.build(style, panelText, panelTitle, tiles3.getFirstBitmap(), tiles3.getFirstTile()));
                }
                ret = ng;
                break;
            }
            case 595: {
                TileGroup tiles = getTileGroup(sceneId, virtualType);
                // Builds a joint node holding five sprites, each made from the same first bitmap
                // and tile at the average scale.
                JointNode node = (JointNode) newObjectOfType(23);
                node.initChildrenWithFlag(5, false);
                node.setGap(0, 0.0f, 36);
                for (int i = 0; i < 5; i++) {
                    node.addChild(createSprite(tiles.getFirstBitmap(), tiles.getFirstTile(), getAverageScale()));
                }
                ret = node;
                break;
            }
            case 598: {
                // The Holder must carry a PlayerProfile. The card's content is built only after
                // the card object exists, then set as its child.
                PlayerProfile profile = (PlayerProfile) ((Holder) creationData).value;
                NameplateCard nc = new NameplateCard(this, sceneId, virtualType, profile);
                ret = nc;
                nc.setChild(nc.buildCard());
                break;
            }
            case 601:
                ret = createPath(getTileGroup(sceneId, virtualType), getScale(1));
                break;
            case 605:
                ret = new ChartWidget(this, sceneId, virtualType);
                break;
            case 606:
            case 608: {
                // Builds the same path sprite as id 607, and additionally stores the Integer index
                // carried by the Holder.
                SpriteLayer lc = createPath(getTileGroup(sceneId, virtualType), getAverageScale());
                ret = lc;
                lc.setIndex(((Integer) ((Holder) creationData).value).intValue());
                break;
            }
            case 607:
                ret = createPath(getTileGroup(sceneId, virtualType), getAverageScale());
                break;
            case 510:
                // Only virtual type 2 builds a spinning icon here; any other type leaves ret null
                // and falls back.
                if (virtualType == 2) {
                    ret = new SpinningIcon(this, sceneId, virtualType, getTileGroup(sceneId, virtualType));
                }
                break;
            case 521:
                ret = new ButtonGroupPanel(this, sceneId, virtualType, (ViewConfig) creationData);
                break;
            case 524:
                // Types 5, 6 and 7 get the game's HUD, score and label panels, and any other type
                // is built by the parent at once.
                if (virtualType == 5) {
                    ret = new HudPanel(this, sceneId, virtualType);
                } else if (virtualType == 6) {
                    ret = new ScorePanel(this, sceneId, virtualType, true);
                } else if (virtualType == 7) {
                    ret = new LabelPanel(this, sceneId, virtualType);
                } else {
                    ret = super.createObject(sceneId, virtualType, creationData);
                }
                break;
            case 527: {
                BaseScene scene = (BaseScene) super.createObject(sceneId, virtualType, creationData);
                ret = scene;
                scene.addFlagsAt(3, 8);
                break;
            }
            case 530: {
                // The parent may return null here, so the cancel flag is only cleared on a scene
                // that was actually built.
                ProductPurchaseScene purchaseScene = (ProductPurchaseScene) super.createObject(sceneId, virtualType, creationData);
                ret = purchaseScene;
                if (ret != null) {
                    purchaseScene.setCancelable(false);
                }
                break;
            }
            case 556:
                ret = new SlotPanel(this, sceneId, virtualType, (ViewConfig) creationData);
                break;
            case 566:
                ret = new AttachedOverlay(this, sceneId, virtualType, toTitleScene(creationData));
                break;
        }
        return ret == null ? super.createObject(sceneId, virtualType, creationData) : ret;
    }

    @Override
    public void bindBank(ResourceBank bank, PairSet recycleBin) {
        super.bindBank(bank, recycleBin);
        // Both bitmaps load together on the first bind, so a null fontMain alone marks that
        // loading has not happened yet.
        if (this.fontMain == null) {
            this.fontMain = (Bitmap2) bank.loadObject(translate("Font/FontMain"), 2, 1);
            this.effectsTexture = (Bitmap2) bank.loadObject(translate("Game/Effects"), 2, 1);
        }
    }

    @Override
    public void onBankChanged(ResourceBank bank) {
        super.onBankChanged(bank);
        // Needs fontMain from bindBank first. setupFonts has to run before the loadGlyphDefault
        // lookups, because it registers the P2DLTitle and P2DLTextDefault fonts those lookups
        // fetch.
        if (this.fontMain != null && !this.initialized) {
            FontManager fm = getFontManager();
            setupFonts(this.fontMain);
            setupTextStyles((BitmapFont) fm.loadGlyphDefault("P2DLTitle"), (BitmapFont) fm.loadGlyphDefault("P2DLTextDefault"));
            this.initialized = true;
        }
    }

    protected void setupFonts(Bitmap2 fontBitmap) {
        FontManager fm = getFontManager();
        // Both fonts are cut from the same bitmap: a regular font named P2DLTitle and a bold one
        // named P2DLTextDefault. The title font's name is also handed to setFontName.
        BitmapFont font = FontTables.createRegularFont(getFontManager(), "P2DLTitle", fontBitmap);
        fm.addGlyph(font);
        fm.setFontName(font.getName(), true);
        fm.addGlyph(FontTables.createBoldFont(fm, "P2DLTextDefault", fontBitmap));
    }

    protected void setupTextStyles(BitmapFont titleFont, BitmapFont textFont) {
        FontManager fm = getFontManager();
        // Fills text layout slots by index. Slots 0, 2 and 4 take the sizes of their nodes, and
        // the other slots use fixed sizes or fractions of a node's height.
        setTextLayout(0, createRef(titleFont, -3, getNode(0).getSize()));
        setTextLayout(2, createRef(textFont, -3, getNode(2).getSize()));
        setTextLayout(4, createRef(textFont, -3, getNode(4).getSize()));
        // One number font per color, cut from the effects texture.
        BitmapFont[] labels = new BitmapFont[NumberLabels.colorCount];
        for (int i = 0; i < labels.length; i++) {
            // The fourth numeric argument moves by 128 per colour starting at 175, giving 175, 303
            // and 431 for colours 0 to 2. All other arguments are identical for every colour.
            labels[i] = NumberLabels.createLabel(fm, NumberLabels.getColorName(i), this.effectsTexture, 1024, 64.0f + 1.0f, (i * 128) + 175, stepOffsets, 128.0f, 1.0f);
            fm.addGlyph(labels[i]);
        }
        setTextLayout(7, createRef(textFont, -3, 48.0f));
        setTextLayout(8, createRef(textFont, -3, 48.0f));
        GameScene.registerFonts(this, titleFont, textFont);
        setTextLayout(13, createRef(titleFont, -3, 102.0f));
        // Slots 18 and 19 scale with the height of node 503/2; for example, a height of 200 gives
        // sizes 30 and 22.
        float size = findNodeAt(503, 2).getHeight();
        setTextLayout(18, createRef(titleFont, -3, 0.15f * size));
        setTextLayout(19, createRef(textFont, -3, 0.11f * size));
        ResultPanel.registerFonts(this, titleFont, textFont);
        setTextLayout(32, createRef(textFont, -3, 128.0f));
        setTextLayout(25, createRef(textFont, -3, 76.0f));
        setTextLayout(26, createRef(textFont, -3, 38.0f));
        setTextLayout(27, createRef(textFont, -3, 48.0f));
        ImageFragment fragment = findNodeAt(508, 83);
        // Node 508/83 may be absent. In that case slots 28 and 29 stay unset and TimerLabelView is
        // not pointed at them. With a height of 100 the sizes would be 65 and 25.
        if (fragment != null) {
            float size2 = fragment.getHeight();
            setTextLayout(28, createRef(textFont, -3, 0.65f * size2));
            setTextLayout(29, createRef(textFont, -3, 0.25f * size2));
            TimerLabelView.setLayout(28, 29);
        }
    }

    protected TextNode buildHintBar() {
        // Returns null while the scene is disabled, so callers must handle a missing hint bar.
        if (!isEnabled()) {
            return null;
        }
        LiteralElement txt = newNamedRef(getStringTable().getNameAt(1634759785, 2));
        TextNode hb = createTextNode();
        hb.addFlagsAt(3, 16);
        hb.setFormat(txt, getNode(0), 36);
        return hb;
    }
}
