package com.nornetor.d.l.d.actor;

import com.nornetor.engine.app.AppContext;
import com.nornetor.engine.asset.Asset;
import com.nornetor.engine.asset.AssetGroup;
import com.nornetor.engine.asset.AssetInfo;
import com.nornetor.engine.asset.image.TextureAsset;
import com.nornetor.engine.config.Settings;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.engine.font.Typeface;
import com.nornetor.engine.game.ActorConfig;
import com.nornetor.d.game.EntityDef;
import com.nornetor.engine.game.GameRegistry;
import com.nornetor.engine.game.LevelEntry;
import com.nornetor.engine.game.LevelItem;
import com.nornetor.engine.game.Placeable;
import com.nornetor.engine.game.panel.GridLayout;
import com.nornetor.engine.game.panel.GridPanel;
import com.nornetor.engine.game.world.Backdrop;
import com.nornetor.engine.game.world.Composite;
import com.nornetor.engine.game.world.DigitCounter;
import com.nornetor.actor.GameEntityFactory;
import com.nornetor.d.l.d.actor.LayeredSprite;
import com.nornetor.engine.game.world.MaterialBlock;
import com.nornetor.engine.game.world.Placement;
import com.nornetor.engine.game.world.Projection;
import com.nornetor.engine.game.world.Prop;
import com.nornetor.engine.game.world.ShapeInfo;
import com.nornetor.engine.game.world.Skin;
import com.nornetor.engine.game.world.SkinLibrary;
import com.nornetor.engine.game.world.TypeInfo;
import com.nornetor.engine.game.world.WorldBody;
import com.nornetor.engine.game.world.WorldView;
import com.nornetor.engine.math.geom.Point;
import com.nornetor.engine.math.geom.PointMapper;
import com.nornetor.engine.math.geom.Polygon;
import com.nornetor.engine.math.geom.Rect;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.engine.math.matrix.Matrix;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.engine.registry.TypeRegistry;
import com.nornetor.d.game.SpriteNode;
import com.nornetor.engine.render.Tint;
import com.nornetor.engine.render.effects.sky.rings.Ring;
import com.nornetor.engine.render.graphics.ImageNode;
import com.nornetor.engine.render.graphics.Material;
import com.nornetor.bounds.Mesh;
import com.nornetor.engine.render.graphics.MeshBuilder;
import com.nornetor.engine.render.graphics.Texture;
import com.nornetor.engine.render.graphics.TextureRegion;
import com.nornetor.engine.render.text.Font;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.ui.CharSet;
import com.nornetor.engine.ui.label.CompositeLabel;
import com.nornetor.engine.ui.label.StyledLabel;
import com.nornetor.engine.ui.label.TextLabel;

/**
 * Abstract factory that turns type ids and variants into this game's actors, assets, defs, layers
 * and stage entries; subclasses only supply createStageView.
 */
public abstract class SpriteLayerBase extends GameEntityFactory {
    protected static final String defaultShape = null;
    private int ammoFlags = 67174400;
    private Vector3 tempVector = new Vector3();

    /**
     * initSettings is overridable and runs here, so a subclass override executes before the
     * subclass's own field initializers have run.
     */
    public SpriteLayerBase(AppContext app) {
        super(app, new ActorCatalog(app.getDisplay().getMetrics()));
        initSettings(newSettings());
        setFont(0, getFontFactory().create(96, -2, 8.0F));
        Font font = getFont(0);
        // Slots 1 to 5 all hold the same Font instance as slot 0, so the digit counter built for
        // type 20007 gets one font five times.
        for (int index = 1; index <= 5; index++) {
            setFont(index, font);
        }
    }

    @Override
    protected void initSettings(Settings settings) {
        super.initSettings(settings);
        // The four qualifier keys are put after the defaults, so they are explicitly mapped to
        // null at this point.
        initDefaults(settings, false, true);
        settings.put("GROUND_SURFACE_SHAPE_QUALIFIERS", (Object) null);
        settings.put("HILL_SHAPE_QUALIFIERS", (Object) null);
        settings.put("PLANT_SHAPE_QUALIFIERS", (Object) null);
        settings.put("SKY_FOREGROUND_SHAPE_QUALIFIERS", (Object) null);
    }

    /**
     * Returns null until a String[] is stored under this key; storing any other type makes the
     * cast throw ClassCastException.
     */
    public final String[] getGroundSurfaceShapeQualifiers() {
        return (String[]) getSettings().get("GROUND_SURFACE_SHAPE_QUALIFIERS");
    }

    public final String[] getHillShapeQualifiers() {
        return (String[]) getSettings().get("HILL_SHAPE_QUALIFIERS");
    }

    public final String[] getPlantShapeQualifiers() {
        return (String[]) getSettings().get("PLANT_SHAPE_QUALIFIERS");
    }

    public final String[] getSkyForegroundShapeQualifiers() {
        return (String[]) getSettings().get("SKY_FOREGROUND_SHAPE_QUALIFIERS");
    }

    /**
     * Passed as the layer flags of every def made by defineAmmo.
     */
    protected final int getAmmoFlags() {
        return ammoFlags;
    }

    @Override
    protected void registerTypes(TypeRegistry registry) {
        super.registerTypes(registry);
        registry.setName(2001, "GAME_WORLD");
        registry.register(2001, 0, ActorTypes.WORLD);
        registry.registerDefault(20018, ActorTypes.DECOR);
        registry.register(2005, 0, ActorTypes.BACKDROP);
        registry.register(20025, 0, ActorTypes.PLATFORM);
        registry.register(20026, 0, ActorTypes.BONUS);
        registry.register(20024, 0, ActorTypes.HAZARD);
        // Registered between the hazard and prop types; subclasses can override the hook to change
        // or drop the banner type.
        registerBannerType(registry);
        registry.register(20010, 0, ActorTypes.PROP);
    }

    protected void registerBannerType(TypeRegistry registry) {
        // With no banner image, type 20036 gets no default registration at all.
        if (Banner.getImage() != null) {
            Grid grid = new Grid(2, 2);
            grid.add(Banner.getImage());
            GridLayout.apply(grid);
            registry.registerDefault(20036, new GridPanel(grid));
        }
    }

    @Override
    protected void initLayers() {
        super.initLayers();
        // Only the two 2008 layers have their priority forced to 0; every other layer keeps
        // whatever addLayer set.
        addLayer(2008, 2, -2147483647, 0, 196608).priority = 0;
        addLayer(2008, -2, -2147483647, 0, 196608).priority = 0;
        addLayer(2009, -2, -2147483647, 0, 196608);
        addLayer(2010, -2, 0, 0, 196608);
        addLayer(2005, 0, 0, 8, 196608);
        addLayer(2005, 1, 0, 8, 196608);
        addLayer(20000, 0, 0, 8, 196608);
        addLayer(20000, 2, 0, 8, 196608);
        addLayer(2007, 0, 0, 8, 196608);
        // Type 20037 gets five layers, variants 0 to 4, with zeros for the last two arguments,
        // unlike the layers above.
        addLayer(20037, 0, 0, 0, 0);
        addLayer(20037, 1, 0, 0, 0);
        addLayer(20037, 2, 0, 0, 0);
        addLayer(20037, 3, 0, 0, 0);
        addLayer(20037, 4, 0, 0, 0);
    }

    @Override
    protected Asset createAsset(int typeId, int variant, AssetInfo info) {
        // info must be a Skin, or the cast throws ClassCastException.
        return new ActorAsset(typeId, variant, (Skin) info);
    }

    @Override
    public EntityDef createDef(int typeId, int variant, int group, int order, int flags, int layerFlags) {
        return new ActorDef(typeId, variant, group, order, flags, layerFlags);
    }

    protected final ActorDef defineAmmo(int typeId, int variant, int group, int order, int flags, float value,
            ActorAsset asset, ActorBehavior behavior) {
        // Bits 0x40 and 0x80 are ORed in, so every ammo def carries both whatever the caller
        // passes in flags.
        ActorDef def = (ActorDef) defineActor(typeId, variant, group, order, flags | 0x40 | 0x80, getAmmoFlags(),
                "AMMO", asset, behavior);
        // The scale is fixed at 1.8 after creation, replacing whatever defineActor set.
        def.scale = 1.8F;
        def.value = value;
        return def;
    }

    @Override
    public String translate(int typeId, String text) {
        // typeId is ignored; only the text and the current locale decide the result.
        return Texts.localize(text, getLocale());
    }

    @Override
    protected final int getItemCount(int category) {
        // Only category 0 has items; every other category reports none.
        if (category == 0) {
            return Stage.getStageCount();
        }
        return 0;
    }

    @Override
    public int getSlotCount(int category, int stage, boolean doubled) {
        int count;
        if (category == 0) {
            // Columns times rows, doubled on request: 4 columns by 3 rows gives 12 slots, or 24
            // when doubled.
            count = Stage.getColumns(stage) * Stage.getRows(stage);
            if (doubled) {
                count *= 2;
            }
        } else {
            count = 0;
        }
        return count;
    }

    @Override
    protected LevelEntry createLevelEntry(int category, int stage, LevelItem[] items) {
        Typeface typeface = getTypeface();
        String title = Stage.getTitle(stage);
        // The label shows stage + 1, so stage 0 is displayed as "1"; bit 2 is added to the
        // typeface's existing style.
        CompositeLabel label = new CompositeLabel(new StyledLabel(typeface, 1818588024, typeface.getStyle() | 2),
                new TextLabel(Integer.toString(stage + 1)));
        StageEntry entry = new StageEntry(category, stage, title, label, items);
        entry.setGoal(Stage.getGoal(stage));
        // The limit takes no stage argument, so it is the same for every stage, while the goal and
        // grid size vary per stage.
        entry.setLimit(Stage.getLimit());
        entry.setGridSize(Stage.getColumns(stage), Stage.getRows(stage));
        return entry;
    }

    public final StageView getStageView() {
        // Throws ClassCastException if the root is not a StageView; the 20009 branch of
        // createObject depends on this.
        return (StageView) getRoot();
    }

    protected final ActorDef getActorDef(int typeId, int variant) {
        return (ActorDef) getDef(typeId, variant);
    }

    // Builds the scene object for the given type id and variant.
    @Override
    protected Object createObject(int typeId, int variant, Object source) {
        // Branches either return at once or store into node or result; the switch cases that break
        // (20019 and 20026) fall through to the assignment from node further down, and unknown ids
        // go to the superclass.
        Object result;
        if (typeId != 106) {
            // Used only by the 2005 backdrop tint, for every variant except 1.
            int red = -65536;
            if (typeId != 2005) {
                if (typeId != 2008) {
                    if (typeId != 2010) {
                        if (typeId != 2012) {
                            if (typeId != 20001) {
                                if (typeId != 20009) {
                                    SceneNode node;
                                    if (typeId != 20014) {
                                        if (typeId == 20016) {
                                            TypeInfo info = getTypeInfo(typeId, variant);
                                            Skin skin = info.getStyle().getSkin();
                                            TextureRegion region = skin.getRegion();
                                            float scale = info.getScale();
                                            // Radius is half the model width times the type scale:
                                            // a width of 64 at scale 0.5 gives 16.
                                            Ring ring = new Ring(skin.getModel().getBounds().getWidth() / 2.0F
                                                    * scale, 1, region);
                                            GlowActor glow = new GlowActor(this, typeId, variant, new Ring[]{ring},
                                                    getMaterial(skin));
                                            result = glow;
                                            float radius = ring.getRadius();
                                            // The pulse amount is a tenth of the radius: radius 16
                                            // pulses by 1.6.
                                            glow.setPulse(radius, 0.1F * radius);
                                            return result;
                                        }
                                        if (typeId != 20036) {
                                            if (typeId == 2001) {
                                                AppContext app = getApp();
                                                Stage stage = (Stage) source;
                                                StageView view;
                                                // Variant 4 builds a fresh model from the registry
                                                // with its mode set to 4; variant -2 uses the
                                                // stage's bonus model; every other variant uses the
                                                // stage's own model.
                                                if (variant == 4) {
                                                    StageModel model = (StageModel) resolve(GameRegistry.getInstance()
                                                            .createModel(stage.getId(), stage.getLayout(), 0));
                                                    model.setMode(variant);
                                                    view = createStageView(model, stage.createConfig(app, model),
                                                            null, null);
                                                    result = view;
                                                    // Only the variant 4 view gets this range.
                                                    view.setRange(3, 16);
                                                } else if (variant == -2) {
                                                    StageModel model = (StageModel) stage.getBonusModel();
                                                    view = createStageView(model, stage.createConfig(app, model),
                                                            null, null);
                                                    result = view;
                                                } else {
                                                    StageModel model = (StageModel) stage.getModel();
                                                    // Only this branch passes a label and settings; the
                                                    // other two pass null for both.
                                                    view = createStageView(model, stage.createConfig(app, model),
                                                            stage.getLabel(model, 1), stage.getSettings());
                                                    result = view;
                                                }
                                                // All three views are attached before being
                                                // returned.
                                                attach(view);
                                                return result;
                                            }
                                            if (typeId == 2002) {
                                                // For type 2002, source must be a StageView whose
                                                // appearance is a StageSkin.
                                                StageView view = (StageView) source;
                                                return new WorldView(this, typeId, variant,
                                                        (StageSkin) view.getAppearance(),
                                                        view.getCamera().getPosition());
                                            }
                                            if (typeId == 20006) {
                                                Placement placement = (Placement) source;
                                                SceneNode created = createNode(typeId, variant,
                                                        (Placeable) placement);
                                                return new Decoration(this, typeId, variant, placement, created);
                                            }
                                            if (typeId != 20007) {
                                                switch (typeId) {
                                                    case 20018:
                                                        {
                                                            Placement placement = (Placement) source;
                                                            // The variant is taken from the def's style and set
                                                            // before the shape, which is then looked up by the
                                                            // placement's key.
                                                            placement.setVariant(getActorDef(typeId, variant)
                                                                    .getStyle().getVariant());
                                                            placement.setShape(placement.getSkin().getModel()
                                                                    .getShape(placement.getKey(), false));
                                                            SkinLibrary skins = getSkins();
                                                            Skin skin = placement.getSkin();
                                                            // Side and front skins are found by name suffix, so
                                                            // a skin named X needs X_L, X_R and X_DECOR_FRONT
                                                            // beside it.
                                                            Skin leftSkin = skins.find(skin.getName() + "_L");
                                                            Skin rightSkin = skins.find(skin.getName() + "_R");
                                                            Skin frontSkin = skins.find(skin.getName()
                                                                    + "_DECOR_FRONT");
                                                            SpriteNode sprite = createSprite(placement.getSkin(),
                                                                    placement.getFrame());
                                                            ImageNode left = createImage((TextureAsset) leftSkin);
                                                            ImageNode right = createImage((TextureAsset) rightSkin);
                                                            ImageNode front = createImage((TextureAsset) frontSkin);
                                                            // showsDebugColors is final and always returns
                                                            // false, so this tint is never applied.
                                                            if (variant == 0 && showsDebugColors()) {
                                                                sprite.setColor(0, -65536);
                                                            }
                                                            return new DecoratedBlock(this, typeId, variant,
                                                                    placement, sprite, left, right, front);
                                                        }
                                                    case 20019:
                                                        {
                                                            Placement placement = (Placement) source;
                                                            placement.setVariant(getActorDef(typeId, variant)
                                                                    .getStyle().getVariant());
                                                            placement.setShape(placement.getSkin().getModel()
                                                                    .getShape(placement.getKey(), false));
                                                            SpriteNode sprite = createSprite(placement.getSkin(),
                                                                    placement.getFrame());
                                                            if (variant == 0 && showsDebugColors()) {
                                                                sprite.setColor(0, -65536);
                                                            }
                                                            node = new BlockActor(this, typeId, variant, placement,
                                                                    sprite);
                                                            // Breaks instead of returning; the actor reaches the
                                                            // caller through node and result.
                                                            break;
                                                        }
                                                    case 20020:
                                                        {
                                                            Placement placement = (Placement) source;
                                                            Skin skin = getActorDef(typeId, variant).getStyle()
                                                                    .getSkin();
                                                            Skin foregroundSkin = getSkins().find(skin.getName()
                                                                    + "_FOREGROUND");
                                                            ImageNode image = createModelImage(skin,
                                                                    skin.getModel());
                                                            ImageNode foreground = createModelImage(foregroundSkin,
                                                                    foregroundSkin.getModel());
                                                            ForegroundActor actor = new ForegroundActor(this,
                                                                    placement, image, foreground);
                                                            // The offset is read from the image bounds after
                                                            // refresh; a height of 40 gives a vertical offset of
                                                            // 36.
                                                            image.refresh();
                                                            actor.setOffset(0.0F,
                                                                    image.getBounds().getHeight() * 0.9F);
                                                            return actor;
                                                        }
                                                    case 20021:
                                                        {
                                                            Placement placement = (Placement) source;
                                                            return new MarkerActor(this, placement);
                                                        }
                                                    case 20022:
                                                        {
                                                            Placement placement = (Placement) source;
                                                            return new Obstacle(this, typeId, variant, placement,
                                                                    createNode(typeId, variant,
                                                                            (Placeable) placement));
                                                        }
                                                    case 20023:
                                                        {
                                                            Placement placement = (Placement) source;
                                                            return new Pickup(this, typeId, variant, placement,
                                                                    createNode(typeId, variant,
                                                                            (Placeable) placement));
                                                        }
                                                    case 20024:
                                                        {
                                                            Placement placement = (Placement) source;
                                                            return new Hazard(this, typeId, variant, placement,
                                                                    createNode(typeId, variant,
                                                                            (Placeable) placement));
                                                        }
                                                    case 20025:
                                                        {
                                                            Placement placement = (Placement) source;
                                                            return new Platform(this, typeId, variant, placement,
                                                                    createNode(typeId, variant,
                                                                            (Placeable) placement));
                                                        }
                                                    case 20026:
                                                        {
                                                            Placement placement = (Placement) source;
                                                            SceneNode created = createNode(typeId, variant,
                                                                    (Placeable) placement);
                                                            // Only variant 2 is recoloured, and only when the
                                                            // created node is a SpriteNode; other node kinds are
                                                            // left as they are.
                                                            if (variant == 2 && created instanceof SpriteNode) {
                                                                ((SpriteNode) created).setColor(0, -65536);
                                                            }
                                                            node = new Bonus(this, typeId, variant, placement,
                                                                    created);
                                                            break;
                                                        }
                                                    case 20027:
                                                        {
                                                            Placement placement = (Placement) source;
                                                            return new Spring(this, typeId, variant, placement,
                                                                    createNode(typeId, variant,
                                                                            (Placeable) placement));
                                                        }
                                                    case 20028:
                                                        {
                                                            Placement placement = (Placement) source;
                                                            return new Crate(this, typeId, variant, placement,
                                                                    createNode(typeId, variant,
                                                                            (Placeable) placement));
                                                        }
                                                    case 20029:
                                                        {
                                                            Placement placement = (Placement) source;
                                                            return new Barrel(this, typeId, variant, placement,
                                                                    createNode(typeId, variant,
                                                                            (Placeable) placement));
                                                        }
                                                    case 20030:
                                                        {
                                                            Placement placement = (Placement) source;
                                                            return new Door(this, typeId, variant, placement,
                                                                    createNode(typeId, variant,
                                                                            (Placeable) placement));
                                                        }
                                                    case 20031:
                                                        {
                                                            Placement placement = (Placement) source;
                                                            return new Lever(this, typeId, variant, placement,
                                                                    createNode(typeId, variant,
                                                                            (Placeable) placement));
                                                        }
                                                    case 20032:
                                                        {
                                                            Placement placement = (Placement) source;
                                                            return new Coin(this, typeId, variant, placement,
                                                                    createNode(typeId, variant,
                                                                            (Placeable) placement));
                                                        }
                                                    case 20033:
                                                        {
                                                            Placement placement = (Placement) source;
                                                            return new Bomb(this, typeId, variant, placement,
                                                                    createNode(typeId, variant,
                                                                            (Placeable) placement));
                                                        }
                                                    case 20034:
                                                        {
                                                            Placement placement = (Placement) source;
                                                            return new Flag(this, typeId, variant, placement,
                                                                    createNode(typeId, variant,
                                                                            (Placeable) placement));
                                                        }
                                                    default:
                                                        return super.createObject(typeId, variant, source);
                                                }
                                            } else {
                                                // Uses font slots 1 to 5, which the constructor
                                                // filled with the slot 0 font.
                                                Font[] fonts = {getFont(1), getFont(2), getFont(3), getFont(4),
                                                        getFont(5)};
                                                node = new DigitCounter(this, typeId, variant, fonts,
                                                        CharSet.of("0123456789"), 2000);
                                            }
                                        } else {
                                            Placement placement = (Placement) source;
                                            SceneNode created = createNode(typeId, variant, (Placeable) placement);
                                            BannerActor banner = new BannerActor(this, typeId, variant, placement,
                                                    created);
                                            node = banner;
                                            // The flag is added to the banner before the created
                                            // node is refreshed.
                                            banner.addFlags(33554432);
                                            created.refresh();
                                        }
                                    } else {
                                        SkinLibrary skins = getSkins();
                                        TypeInfo info = getTypeInfo(typeId, variant);
                                        Skin skin = info.getStyle().getSkin();
                                        // Clouds need a skin named CLOUD_CIRCLE; both rings use
                                        // the same type scale, and the main ring uses frame 1 of
                                        // its region.
                                        Skin circleSkin = skins.find("CLOUD_CIRCLE");
                                        TextureRegion region = skin.getRegion().getFrame(1);
                                        TextureRegion circleRegion = circleSkin.getRegion();
                                        float scale = info.getScale();
                                        Ring ring = new Ring(skin.getModel().getBounds().getWidth() / 2.0F * scale,
                                                1, region);
                                        Ring circle = new Ring(circleSkin.getModel().getBounds().getWidth() / 2.0F
                                                * scale, 1, circleRegion);
                                        node = new CloudActor(this, typeId, variant, ring, circle, getMaterial(skin));
                                    }
                                    result = node;
                                } else {
                                    Skin skin = getTypeInfo(typeId, variant).getStyle().getSkin();
                                    // Borrows the region of type 20010, variant -2, as the third
                                    // region.
                                    Skin propSkin = getTypeInfo(20010, -2).getStyle().getSkin();
                                    StageView view = getStageView();
                                    // The skin region is passed twice; the radius is half the
                                    // model width, and the clip comes from the stage view, so the
                                    // root must be a StageView.
                                    result = new LayeredSprite(this, typeId, variant, getMaterial(skin),
                                            skin.getRegion(), skin.getRegion(), propSkin.getRegion(),
                                            skin.getModel().getBounds().getWidth() / 2.0F,
                                            view.clip(view.getArea(1.5F, 1.0F)));
                                }
                            } else {
                                Composite group = new Composite(this, typeId, variant);
                                result = group;
                                // The composite starts with a single 20010 child of variant 0.
                                group.add(20010, 0, null);
                            }
                        } else {
                            // The block asset index comes from the MATERIALS_BLOCK skin setting,
                            // defaulting to 0, while variant itself is used as the asset index.
                            int blockIndex = resolveIndex(getSkins().getInt("MATERIALS_BLOCK", 0));
                            TextureAsset asset = (TextureAsset) getAsset(variant);
                            TextureAsset blockAsset = (TextureAsset) getAsset(blockIndex + 0);
                            TextureRegion region = asset.getRegion();
                            TextureRegion blockRegion = blockAsset.getRegion();
                            WorldBody body = getRoot();
                            // Size is unit size × 0.75 × texture width ÷ block texture width: unit
                            // 32, widths 256 and 512 give 12.
                            MaterialBlock block = new MaterialBlock(this, typeId, variant, getMaterial(asset),
                                    region.getImage(), body.getAppearance().getPalette(),
                                    body.getUnitSize() * 0.75F * region.getTexture().width
                                            / blockRegion.getTexture().width);
                            block.setLayer(24);
                            result = block;
                        }
                    } else {
                        Placement placement = (Placement) source;
                        SceneNode node = createNode(typeId, variant, (Placeable) placement);
                        // Placement flag 32 selects a MovingProp; without it a plain Prop is
                        // built.
                        result = placement.getFlags().hasFlag(32)
                                ? new MovingProp(this, typeId, variant, placement, node)
                                : new Prop(this, typeId, variant, placement, node);
                    }
                } else {
                    Placement placement = (Placement) source;
                    // Only a skin type exactly equal to "Box" gives a box actor; every other type,
                    // including null-safe mismatches like "box", is treated as a polygon.
                    result = placement.getSkin().getType().equals("Box")
                            ? createBoxActor(typeId, variant, placement)
                            : createPolygonActor(typeId, variant, placement);
                }
            } else {
                Backdrop backdrop = new Backdrop(this, typeId, variant, getRoot().getAppearance());
                result = backdrop;
                // Variant 1 gets its own colour; every other variant gets the red value.
                backdrop.setEffect(0, Tint.create(variant == 1 ? -16776961 : red, 0, 64));
            }
        } else {
            result = new Scenery(this, typeId, variant);
        }
        return result;
    }

    @Override
    protected int getLayer(SceneNode node) {
        // Every node is prepared, and every node lands on the top layer, 5, whatever its type.
        node.prepare();
        return getTopLayer();
    }

    private ShapeActor createBoxActor(int typeId, int variant, Placement placement) {
        Skin skin = placement.getSkin();
        ShapeInfo shape = skin.getModel().getShape(placement.getKey(), false);
        // The shape is set on the placement before the actor is constructed from it.
        placement.setShape(shape);
        ShapeActor actor = new ShapeActor(this, typeId, variant, placement);
        Mesh mesh = createMesh(0);
        mesh.setMaterial(getMaterial(skin));
        mesh.setCapacity(2);
        Rect bounds = shape.getBounds();
        // The screen rect is the shape bounds projected with no offset, shifted out of negative
        // coordinates.
        fillMesh(null, mesh, bounds, toScreenRect(bounds, Vector3.ZERO, null), 0.0F);
        actor.setMesh(mesh);
        return actor;
    }

    private ShapeActor createPolygonActor(int typeId, int variant, Placement placement) {
        Skin skin = placement.getSkin();
        ShapeInfo shape = skin.getModel().getShape(placement.getKey(), false);
        placement.setShape(shape);
        Polygon[] polygons = Polygon.fromOutline(shape.getOutline());
        ShapeActor actor = new ShapeActor(this, typeId, variant, placement);
        // Each polygon contributes its vertex count minus two: polygons of 6 and 5 vertices give
        // 11 − 4 = 7.
        int capacity = Polygon.countVertices(polygons) - polygons.length * 2;
        Material material = getMaterial(skin);
        Mesh mesh;
        // Without skin flag 4 the mesh uses the material as an overlay and the actor is clipped to
        // the shape's inner bounds; with it the material is applied directly and no clip is set
        // here.
        if (!skin.getFlags().hasFlag(4)) {
            mesh = createMesh(8);
            mesh.setOverlayMaterial(material);
            actor.setClip(new Rect(shape.getInnerBounds()));
        } else {
            mesh = createMesh(0);
            mesh.setMaterial(material);
        }
        mesh.setCapacity(capacity);
        Rect bounds = shape.getBounds();
        Rect clip = actor.getClip();
        // A clip, when present, is used as the screen rect; otherwise the projected bounds are.
        fillMesh(null, mesh, bounds, clip == null ? toScreenRect(bounds, Vector3.ZERO, new Rect()) : clip, 0.0F);
        actor.setMesh(mesh);
        return actor;
    }

    public void fillTile(TextureAsset asset, Polygon polygon, Mesh mesh, Rect bounds, Rect screen, boolean flat) {
        Projection projection = getProjection();
        // Same as fillTileSized with the tile height and offset taken from the current projection.
        fillTileSized(asset, polygon, mesh, bounds, screen, projection.getTileHeight(), projection.getTileOffset(),
                flat);
    }

    public void fillTileSized(TextureAsset asset, Polygon polygon, Mesh mesh, Rect bounds, Rect screen,
            float tileHeight, float offset, boolean flat) {
        Texture texture = asset.getRegion().getTexture();
        // Texture pixels per tile: tile height 32 on a 64-pixel texture gives 0.5; a texture
        // height of 0 makes this infinite.
        float scale = tileHeight / texture.getHeight();
        // Cleared first, so each call leaves only this tile's geometry in the mesh.
        mesh.clear();
        if (flat) {
            // The quad spans from bottom − offset up one tile height; a width of 100 at scale 0.5
            // repeats the texture over 200 units horizontally.
            mesh.addQuad(bounds.left, bounds.bottom - offset, bounds.right, bounds.bottom - offset + tileHeight, 0.0F,
                    texture.getTopV(0), bounds.getWidth() / scale, texture.getBottomV(0));
        } else {
            MeshBuilder.fill(mesh, polygon.getVertices(), polygon.getIndices(), tileHeight, tileHeight - offset,
                    scale);
        }
    }

    // Projects the bounds and shifts the result so it does not start at negative coordinates.
    public Rect toScreenRect(Rect bounds, Vector3 offset, Rect out) {
        // With out given, that rect is overwritten and returned; with null a new one is allocated.
        if (out == null) {
            out = new Rect();
        }
        Matrix matrix = getProjection().getMatrix();
        // tempVector is a shared instance field, so calls on one factory must not overlap across
        // threads; z is 1 for the projection.
        tempVector.set(offset.x + bounds.left, offset.y + bounds.top, 1.0F);
        matrix.transform(tempVector, 1);
        out.left = tempVector.x;
        out.top = tempVector.y;
        tempVector.set(offset.x + bounds.right, offset.y + bounds.bottom, 1.0F);
        matrix.transform(tempVector, 1);
        out.right = tempVector.x;
        out.bottom = tempVector.y;
        float shiftX;
        // Only left and bottom are checked; a left of −2.3 gives a shift of 3, moving left to 0.7
        // and right by the same amount.
        if (out.left >= 0.0F) {
            shiftX = 0.0F;
        } else {
            shiftX = (float) Math.ceil(-out.left);
        }
        float shiftY;
        if (out.bottom >= 0.0F) {
            shiftY = 0.0F;
        } else {
            shiftY = (float) Math.ceil(-out.bottom);
        }
        if (shiftX > 0.0F || shiftY > 0.0F) {
            out.offset(shiftX, shiftY, 0.0F);
        }
        return out;
    }

    /**
     * Maps points from their own bounding box onto target, fills the mesh and builds it; returns
     * the mapped points, or null when points is null or the mapping yields none.
     */
    protected static Point[] fillTransformedMesh(Mesh mesh, Point[] points, Rect bounds, Transform target,
            float depth) {
        Point[] mapped = null;
        if (points != null) {
            Rect pointBounds = Rect.bounding(points);
            // Transform.obtain and Transform.free are paired inside the null check, so a null
            // points array takes nothing from the pool.
            Transform source = Transform.obtain();
            source.setTo(pointBounds);
            mapped = Point.toArray(PointMapper.map(points, source, null, target));
            Transform.free();
            Rect.recycle();
            // If the mapping gives null, the original points are used for the fill.
            if (mapped != null) {
                points = mapped;
            }
        }
        // The target rect gives the fill area, and bounds are passed through as the screen rect.
        fillMesh(points, mesh, Rect.fromTransform(target), bounds, depth);
        mesh.build(0);
        Rect.recycle();
        return mapped;
    }

    protected final boolean showsDebugColors() {
        // Always false; the debug tints in createObject depend on this.
        return false;
    }

    @Override
    public final int getTopLayer() {
        // The layer getLayer assigns to every node.
        return 5;
    }

    /**
     * For stage variants 4 and -2, label and settings are passed as null.
     */
    protected abstract StageView createStageView(StageModel model, ActorConfig config, String label,
            Settings settings);

    protected void loadAssets(AssetGroup group) {}
}
