/*
 * Builds the game's scene objects and the definitions behind them. It registers type-name tables,
 * creates default entity definitions, and turns a type id and variant into an actor in
 * createObject, passing unmatched ids to the parent class. Most placement-driven types take a
 * SpriteState as source, resolve a node from it with resolveByCoords, and wrap that node in an
 * actor class. Box and polygon actors project their shape bounds through toScreenRect, which
 * reuses the instance's tempVector, so calls on one instance must not overlap. Subclasses supply
 * createStageView for type 2001, and the constructor fills the text layout slots that the 20007
 * branch reads back.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.shape.ShapeList;
import com.nornetor.d.shape.group.ShapeGroupFactory;
import com.nornetor.d.shape.ShapeNode;
import com.nornetor.d.shape.action.DrawOperation;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.game.LevelHandler;
import com.nornetor.d.game.LevelObject;
import com.nornetor.actor.DecorStyle;
import com.nornetor.actor.ResourceList;
import com.nornetor.actor.SpriteState;
import com.nornetor.d.game.ElementGroup;
import com.nornetor.d.game.Level;
import com.nornetor.deck.layout.LayoutFactory;
import com.nornetor.deck.layout.LayoutItemSource;
import com.nornetor.actor.PickupEntity;
import com.nornetor.actor.ParticleEmitterActor;
import com.nornetor.actor.GameEntityFactory;
import com.nornetor.actor.Beam;
import com.nornetor.actor.ScaledEntity;
import com.nornetor.actor.TransformState;
import com.nornetor.actor.PlainTarget;
import com.nornetor.actor.AnimatedSprite;
import com.nornetor.actor.TextEffect;
import com.nornetor.actor.TileLayer;
import com.nornetor.actor.Swarm;
import com.nornetor.actor.SpriteEffect;
import com.nornetor.actor.ToggleTarget;
import com.nornetor.actor.BaseBody;
import com.nornetor.actor.MeterNode;
import com.nornetor.bounds.Shape2D;
import com.nornetor.bounds.GeometryUtil;
import com.nornetor.bounds.Polygon2D;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.grid.ValueTable;
import com.nornetor.actor.GroupMover;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.particle.WeightedModel;
import com.nornetor.d.n.texture.ImageLayer;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.QuadSprite;
import com.nornetor.d.n.texture.StrokeBuilder;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.aj.text.SuffixedElement;
import com.nornetor.d.aj.text.NameElement;
import com.nornetor.d.aj.text.LiteralElement;

public abstract class SpriteLayerBase extends GameEntityFactory {
    protected static final String defaultShape = null;
    /**
     * Layer flags returned by getAmmoFlags. No code shown here reassigns the field after its
     * initializer runs.
     */
    private int ammoFlags = 67174400;
    /**
     * Scratch vector that toScreenRect overwrites for each projected corner. It is shared across
     * calls on the same instance.
     */
    private Vector3 tempVector = new Vector3();

    /**
     * initProperties is overridable and runs in BaseFactory's constructor, so a subclass override
     * executes before the subclass's own field initializers have run.
     */
    public SpriteLayerBase(GameEngine app) {
        // initProperties runs inside this call, before ammoFlags and tempVector get their initial
        // values. The override below reads neither field, and any subclass override must not read
        // them either.
        super(app, new AimedSprite(app.getRenderPass().getFrameState()));
        // Slot 0 must be filled first, because the next line reads it back with getNode(0).
        setTextLayout(0, getFontManager().createDefaultFontEntry(96, -2, 8.0F));
        TextLayout font = getNode(0);
        // Slots 1 to 5 all hold the same TextLayout instance as slot 0, so the digit counter built for
        // type 20007 gets one font five times.
        for (int index = 1; index <= 5; index++) {
            setTextLayout(index, font);
        }
    }

    @Override
    protected void initProperties(PropertySet settings) {
        // The parent's keys are set first, then this layer's flag settings and its four qualifier
        // keys are added.
        super.initProperties(settings);
        setAppFlags(settings, false, true);
        // All four qualifier keys start out null. Each matching getter below returns null until
        // something else stores an array under the same key.
        settings.set("GROUND_SURFACE_SHAPE_QUALIFIERS", (Object) null);
        settings.set("HILL_SHAPE_QUALIFIERS", (Object) null);
        settings.set("PLANT_SHAPE_QUALIFIERS", (Object) null);
        settings.set("SKY_FOREGROUND_SHAPE_QUALIFIERS", (Object) null);
    }

    /**
     * Casts the stored raw value. It returns null while the key holds null and throws
     * ClassCastException if anything other than a String[] was stored.
     */
    public final String[] getGroundSurfaceShapeQualifiers() {
        return (String[]) getBuffer().getRaw("GROUND_SURFACE_SHAPE_QUALIFIERS");
    }

    public final String[] getHillShapeQualifiers() {
        return (String[]) getBuffer().getRaw("HILL_SHAPE_QUALIFIERS");
    }

    public final String[] getPlantShapeQualifiers() {
        return (String[]) getBuffer().getRaw("PLANT_SHAPE_QUALIFIERS");
    }

    public final String[] getSkyForegroundShapeQualifiers() {
        return (String[]) getBuffer().getRaw("SKY_FOREGROUND_SHAPE_QUALIFIERS");
    }

    /**
     * Passed as the layer flags of every def made by addCountedObject.
     */
    protected final int getAmmoFlags() {
        return ammoFlags;
    }

    @Override
    protected void registerFactories(ValueTable registry) {
        // The parent registrations run first, then the name tables are added under their type ids.
        super.registerFactories(registry);
        // Id 2001 gets the literal name first, then the boss type names starting at index 0 under
        // the same id.
        registry.add(2001, "GAME_WORLD");
        registry.addNames(2001, 0, TypeNames.bossTypes);
        registry.addAll(20018, TypeNames.objectTypes);
        registry.addNames(2005, 0, TypeNames.targetTypes);
        registry.addNames(20025, 0, TypeNames.precisionModes);
        registry.addNames(20026, 0, TypeNames.momentumModes);
        registry.addNames(20024, 0, TypeNames.ammoStates);
        // This hook runs between the 20024 and 20010 registrations, so an override changes only
        // the 20036 entry.
        registerBannerType(registry);
        registry.addNames(20010, 0, TypeNames.smokeModes);
    }

    protected void registerBannerType(ValueTable registry) {
        // Type 20036 is registered only when GroupLevel has a shared set. Otherwise the registry
        // gets no entry for 20036.
        if (GroupLevel.getSharedSet() != null) {
            ObjectArray grid = new ObjectArray(2, 2);
            // The shared set is placed in the array before registerDefaultLayouts receives it, and
            // the same array then backs the LayoutItemSource.
            grid.add(GroupLevel.getSharedSet());
            LayoutFactory.registerDefaultLayouts(grid);
            registry.addEntry(20036, new LayoutItemSource(grid));
        }
    }

    /**
     * Each createDefaultEntity call defines one (typeId, variant) pair. The 2005 pair, both 20000
     * variants and 2007 all use the same last three arguments, and the five 20037 variants use
     * zero for all of them.
     */
    @Override
    protected void createDefaults() {
        // The parent's defaults are created first, so the entries below are added after them.
        super.createDefaults();
        // Only the two 2008 layers have their frames forced to 0; every other layer keeps
        // whatever createDefaultEntity set.
        createDefaultEntity(2008, 2, -2147483647, 0, 196608).frames = 0;
        createDefaultEntity(2008, -2, -2147483647, 0, 196608).frames = 0;
        // Type 2009 uses variant -2 with the same arguments as the second 2008 entry, but its
        // frames are not reset.
        createDefaultEntity(2009, -2, -2147483647, 0, 196608);
        createDefaultEntity(2010, -2, 0, 0, 196608);
        createDefaultEntity(2005, 0, 0, 8, 196608);
        createDefaultEntity(2005, 1, 0, 8, 196608);
        createDefaultEntity(20000, 0, 0, 8, 196608);
        createDefaultEntity(20000, 2, 0, 8, 196608);
        createDefaultEntity(2007, 0, 0, 8, 196608);
        // Variants 0 to 4 of type 20037 are made one per line, with identical zero arguments.
        createDefaultEntity(20037, 0, 0, 0, 0);
        createDefaultEntity(20037, 1, 0, 0, 0);
        createDefaultEntity(20037, 2, 0, 0, 0);
        createDefaultEntity(20037, 3, 0, 0, 0);
        createDefaultEntity(20037, 4, 0, 0, 0);
    }

    @Override
    protected ShapeList createShapeList(int typeId, int variant, ShapeNode info) {
        // info must be a DecorStyle, or the cast throws ClassCastException.
        return new ResourceList(typeId, variant, new DecorStyle[] {(DecorStyle) info});
    }

    /**
     * Every definition this factory creates is a SpeedLimitedBody. The casts in addCountedObject
     * and getActorDef rely on that.
     */
    @Override
    public LevelObject newShape(int typeId, int variant, int group, int order, int flags, int layerFlags) {
        return new SpeedLimitedBody(typeId, variant, group, order, flags, layerFlags);
    }

    /**
     * Creates an "AMMO" definition whose extra value is stored in limit.
     */
    protected final SpeedLimitedBody addCountedObject(int typeId, int variant, int group, int order, int flags, float value,
            ResourceList asset, LaunchOptions behavior) {
        // Bits 0x40 and 0x80 are always ORed into the caller's flags, so flags 0x01 becomes 0xC1.
        // The layer flags come from getAmmoFlags, not from a parameter.
        SpeedLimitedBody def = (SpeedLimitedBody) addShape(typeId, variant, group, order, flags | 0x40 | 0x80, getAmmoFlags(),
                "AMMO", asset, behavior);
        // The scale is fixed at 1.8 after creation, replacing whatever addShape set.
        def.scale = 1.8F;
        // The caller's value is kept as the definition's limit.
        def.limit = value;
        return def;
    }

    @Override
    public String resolve(int typeId, String text) {
        // typeId is ignored; only the text and the memory rating decide the result.
        return SpriteSuffix.suffixFor(text, getMemoryRating());
    }

    /**
     * Only category 0 has mode slots, and its count comes from BaseLevel. Every other category
     * reports zero.
     */
    @Override
    protected final int getModeSlotCount(int category) {
        if (category == 0) {
            return BaseLevel.getSlotCount();
        }
        return 0;
    }

    /**
     * For category 0 the count is stage width times stage height. For example, an 8 by 6 stage
     * gives 48, or 96 when doubled is true. Other categories give 0 whatever the other arguments
     * are.
     */
    @Override
    public int getSpriteCount(int category, int stage, boolean doubled) {
        int count;
        if (category == 0) {
            count = BaseLevel.getWidth(stage) * BaseLevel.getHeight(stage);
            if (doubled) {
                count *= 2;
            }
        } else {
            count = 0;
        }
        return count;
    }

    @Override
    protected ElementGroup createModeSlot(int category, int stage, Level[] items) {
        // The label's name element reads from this string table.
        StringTable typeface = getStringTable();
        String title = BaseLevel.getName(stage);
        // The label shows stage + 1, so stage 0 is displayed as "1"; bit 2 is added to the
        // table's size.
        SuffixedElement label = new SuffixedElement(new NameElement(typeface, 1818588024, typeface.size() | 2),
                new LiteralElement(Integer.toString(stage + 1)));
        // The slot carries the category, stage, title, label and the caller's items together.
        DualIntState entry = new DualIntState(category, stage, title, label, items);
        // Depth comes from the stage's own value. The index is BaseLevel's slot limit, which is
        // the same for every stage.
        entry.setDepth(BaseLevel.getValue(stage));
        entry.setIndex(BaseLevel.getSlotLimit());
        // Width and height are the same two values whose product getSpriteCount returns for
        // category 0.
        entry.setValues(BaseLevel.getWidth(stage), BaseLevel.getHeight(stage));
        return entry;
    }

    public final BattleScene getStageView() {
        // Throws ClassCastException if the root is not a BattleScene; the 20009 branch of
        // createObject depends on this.
        return (BattleScene) getSession();
    }

    protected final SpeedLimitedBody getActorDef(int typeId, int variant) {
        // Throws ClassCastException if the stored definition is not a SpeedLimitedBody.
        return (SpeedLimitedBody) getLevelObject(typeId, variant);
    }

    // Builds the scene object for the given type id and variant.
    @Override
    protected Object createObject(int typeId, int variant, Object source) {
        Object result;
        // Each != test sends its own id to an else branch further down. The last else handles 106,
        // the one before it handles 2005, and so on outward. Ids that no test matches reach the
        // switch default and go to super.createObject.
        if (typeId != 106) {
            // Read only by the 2005 branch, for variants other than 1.
            int red = -65536;
            if (typeId != 2005) {
                if (typeId != 2008) {
                    if (typeId != 2010) {
                        if (typeId != 2012) {
                            if (typeId != 20001) {
                                if (typeId != 20009) {
                                    // Holds the result of branches that build into node instead of
                                    // returning. Those branches copy it into result at the end of
                                    // the 20014/20036/20007 block.
                                    SceneNode node;
                                    if (typeId != 20014) {
                                        // Type 20016 builds a RibbonEmitter with one model. Its
                                        // radius is half the skin width times the entity scale, so
                                        // a skin width of 64 with scale 1.5 gives a ring built
                                        // with 48.
                                        if (typeId == 20016) {
                                            ScaledEntity info = getEntity(typeId, variant);
                                            DecorStyle skin = info.getResourceList().getCurrent();
                                            ImageFragment region = skin.getNode();
                                            float scale = info.scale;
                                            WeightedModel ring = new WeightedModel(skin.getStyle().getBounds().getWidth() / 2.0F
                                                    * scale, 1, region);
                                            RibbonEmitter glow = new RibbonEmitter(this, typeId, variant, new WeightedModel[]{ring},
                                                    getNodeFor(skin));
                                            result = glow;
                                            float radius = ring.getRadius();
                                            // The pulse uses the ring's radius and a tenth of it.
                                            glow.setPulse(radius, 0.1F * radius);
                                            // This returns directly, skipping the assignment from
                                            // node further down.
                                            return result;
                                        }
                                        // Type 20036 is handled by the else branch that builds a
                                        // flagged PlainTarget.
                                        if (typeId != 20036) {
                                            if (typeId == 2001) {
                                                GameEngine app = getContext();
                                                // For type 2001, source must be a BaseLevel or the
                                                // cast throws.
                                                BaseLevel stage = (BaseLevel) source;
                                                BattleScene view;
                                                // Variant 4 builds a fresh model of the current level
                                                // from its level file, with its world sub type
                                                // (order) set to 4; variant -2 uses the
                                                // stage's bonus model; every other variant uses the
                                                // stage's own model.
                                                if (variant == 4) {
                                                    LaunchWeaponBase model = (LaunchWeaponBase) createTileAt(stage.getCurrentLevel()
                                                            .getKind());
                                                    // The level file is loaded into the fresh model
                                                    // before its order is set and before the view is
                                                    // built from it.
                                                    loadLevel(model.getKind(), model, false);
                                                    model.setOrder(variant);
                                                    view = createStageView(model, stage.createSaveEntry(app, model),
                                                            null, null);
                                                    result = view;
                                                    // Only the variant 4 view gets flags 16 added at
                                                    // index 3.
                                                    view.addFlagsAt(3, 16);
                                                } else if (variant == -2) {
                                                    LaunchWeaponBase model = (LaunchWeaponBase) stage.getActiveLevel();
                                                    // The bonus-model view, like the variant 4 view,
                                                    // gets null for both the label and the settings.
                                                    view = createStageView(model, stage.createSaveEntry(app, model),
                                                            null, null);
                                                    result = view;
                                                } else {
                                                    LaunchWeaponBase model = (LaunchWeaponBase) stage.getCurrentLevel();
                                                    // Only this default path passes a level description
                                                    // and the stage's options to createStageView.
                                                    view = createStageView(model, stage.createSaveEntry(app, model),
                                                            stage.describeLevel(model, 1), stage.getOptions());
                                                    result = view;
                                                }
                                                // Every 2001 view becomes the new context before it
                                                // is returned, whichever variant built it.
                                                setContext(view);
                                                return result;
                                            }
                                            if (typeId == 2002) {
                                                // For type 2002, source must be a BattleScene whose
                                                // camera is a TrackSegment.
                                                BattleScene view = (BattleScene) source;
                                                return new MeterNode(this, typeId, variant,
                                                        (TrackSegment) view.getBodyConfig(),
                                                        view.getRenderState().getLeftGroup());
                                            }
                                            if (typeId == 20006) {
                                                // For type 20006, source must be a SpriteState. The
                                                // resolved node is wrapped in a Rider.
                                                SpriteState placement = (SpriteState) source;
                                                SceneNode created = resolveByCoords(typeId, variant,
                                                        placement);
                                                return new Rider(this, typeId, variant, placement, created);
                                            }
                                            // Type 20007 takes the else branch that builds the
                                            // digit TextEffect. Every other id enters the switch.
                                            if (typeId != 20007) {
                                                switch (typeId) {
                                                    case 20018:
                                                        {
                                                            SpriteState placement = (SpriteState) source;
                                                            // The layer is set to the definition's current
                                                            // resource before the handle is computed.
                                                            placement.setLayer(getActorDef(typeId, variant)
                                                                    .getResourceList().getCurrent());
                                                            // The handle is the block's style transformed by the
                                                            // placement's tile shape, without the false option.
                                                            // The main sprite below is drawn with this handle.
                                                            placement.setHandle(placement.getBlock().getStyle()
                                                                    .transformedCopy(placement.getTileShape(), false));
                                                            TileLayer skins = getBlockView();
                                                            DecorStyle skin = placement.getBlock();
                                                            // Companion sprites are found by adding a suffix to
                                                            // the block name. A block named STONE looks up
                                                            // STONE_L, STONE_R and STONE_DECOR_FRONT.
                                                            DecorStyle leftSkin = skins.findSprite(skin.getName() + "_L");
                                                            DecorStyle rightSkin = skins.findSprite(skin.getName() + "_R");
                                                            DecorStyle frontSkin = skins.findSprite(skin.getName()
                                                                    + "_DECOR_FRONT");
                                                            ImageLayer sprite = createImage(placement.getBlock(),
                                                                    placement.getHandle());
                                                            // The side and front images are built from the found
                                                            // sprites cast to DrawOperation.
                                                            ImageLayer left = createImage((DrawOperation) leftSkin);
                                                            ImageLayer right = createImage((DrawOperation) rightSkin);
                                                            ImageLayer front = createImage((DrawOperation) frontSkin);
                                                            if (variant == 0 && showsDebugColors()) {
                                                                sprite.onResize(0, -65536);
                                                            }
                                                            // This returns the DecoratedBlock directly instead
                                                            // of going through node.
                                                            return new DecoratedBlock(this, typeId, variant,
                                                                    placement, sprite, left, right, front);
                                                        }
                                                    case 20019:
                                                        {
                                                            SpriteState placement = (SpriteState) source;
                                                            placement.setLayer(getActorDef(typeId, variant)
                                                                    .getResourceList().getCurrent());
                                                            placement.setHandle(placement.getBlock().getStyle()
                                                                    .transformedCopy(placement.getTileShape(), false));
                                                            ImageLayer sprite = createImage(placement.getBlock(),
                                                                    placement.getHandle());
                                                            if (variant == 0 && showsDebugColors()) {
                                                                sprite.onResize(0, -65536);
                                                            }
                                                            // Type 20019 keeps only the main sprite, and break
                                                            // routes the PlainTarget through node into result.
                                                            node = new PlainTarget(this, typeId, variant, placement,
                                                                    sprite);
                                                            break;
                                                        }
                                                    case 20020:
                                                        {
                                                            SpriteState placement = (SpriteState) source;
                                                            DecorStyle skin = getActorDef(typeId, variant).getResourceList()
                                                                    .getCurrent();
                                                            // The foreground sprite is found by adding
                                                            // "_FOREGROUND" to the skin name. Both images use
                                                            // their own skin's untransformed style.
                                                            DecorStyle foregroundSkin = getBlockView().findSprite(skin.getName()
                                                                    + "_FOREGROUND");
                                                            ImageLayer image = createImage(skin,
                                                                    skin.getStyle());
                                                            ImageLayer foreground = createImage(foregroundSkin,
                                                                    foregroundSkin.getStyle());
                                                            TimedLauncher actor = new TimedLauncher(this,
                                                                    placement, image, foreground);
                                                            // The bounds are refreshed before the height is
                                                            // read, so the aim point uses the image's current
                                                            // size.
                                                            image.refreshBounds();
                                                            // The aim point sits at zero X and 90 percent of the
                                                            // image height, so a 200-high image gives 180.
                                                            actor.setAimPoint(0.0F,
                                                                    image.getBounds().getHeight() * 0.9F);
                                                            return actor;
                                                        }
                                                    case 20021:
                                                        {
                                                            SpriteState placement = (SpriteState) source;
                                                            // ControlledVehicle receives only the factory and
                                                            // the placement, with no type id or variant.
                                                            return new ControlledVehicle(this, placement);
                                                        }
                                                    case 20022:
                                                        {
                                                            // This case and those for 20023 to 20025 and 20027
                                                            // to 20034 share one pattern. Each resolves a node
                                                            // from the placement and returns it wrapped in its
                                                            // own actor class.
                                                            SpriteState placement = (SpriteState) source;
                                                            return new Cannon(this, typeId, variant, placement,
                                                                    resolveByCoords(typeId, variant,
                                                                            placement));
                                                        }
                                                    case 20023:
                                                        {
                                                            SpriteState placement = (SpriteState) source;
                                                            return new SeekingProjectile(this, typeId, variant, placement,
                                                                    resolveByCoords(typeId, variant,
                                                                            placement));
                                                        }
                                                    case 20024:
                                                        {
                                                            SpriteState placement = (SpriteState) source;
                                                            return new PairedLauncher(this, typeId, variant, placement,
                                                                    resolveByCoords(typeId, variant,
                                                                            placement));
                                                        }
                                                    case 20025:
                                                        {
                                                            SpriteState placement = (SpriteState) source;
                                                            return new Archer(this, typeId, variant, placement,
                                                                    resolveByCoords(typeId, variant,
                                                                            placement));
                                                        }
                                                    case 20026:
                                                        {
                                                            SpriteState placement = (SpriteState) source;
                                                            // The node is resolved before the variant check,
                                                            // because the recolouring applies to the resolved
                                                            // node.
                                                            SceneNode created = resolveByCoords(typeId, variant,
                                                                    placement);
                                                            // Only variant 2 is recoloured, and only when the
                                                            // created node is an ImageLayer; other node kinds are
                                                            // left as they are.
                                                            if (variant == 2 && created instanceof ImageLayer) {
                                                                ((ImageLayer) created).onResize(0, -65536);
                                                            }
                                                            // Unlike the neighbouring cases, this one breaks, so
                                                            // the projectile reaches result through node.
                                                            node = new DelayedProjectile(this, typeId, variant, placement,
                                                                    created);
                                                            break;
                                                        }
                                                    case 20027:
                                                        {
                                                            SpriteState placement = (SpriteState) source;
                                                            return new ScaledProjectile(this, typeId, variant, placement,
                                                                    resolveByCoords(typeId, variant,
                                                                            placement));
                                                        }
                                                    case 20028:
                                                        {
                                                            SpriteState placement = (SpriteState) source;
                                                            return new SpinningProjectile(this, typeId, variant, placement,
                                                                    resolveByCoords(typeId, variant,
                                                                            placement));
                                                        }
                                                    case 20029:
                                                        {
                                                            SpriteState placement = (SpriteState) source;
                                                            return new Rotator(this, typeId, variant, placement,
                                                                    resolveByCoords(typeId, variant,
                                                                            placement));
                                                        }
                                                    case 20030:
                                                        {
                                                            SpriteState placement = (SpriteState) source;
                                                            return new Launcher2(this, typeId, variant, placement,
                                                                    resolveByCoords(typeId, variant,
                                                                            placement));
                                                        }
                                                    case 20031:
                                                        {
                                                            SpriteState placement = (SpriteState) source;
                                                            return new ToggleTarget(this, typeId, variant, placement,
                                                                    resolveByCoords(typeId, variant,
                                                                            placement));
                                                        }
                                                    case 20032:
                                                        {
                                                            SpriteState placement = (SpriteState) source;
                                                            return new Walker(this, typeId, variant, placement,
                                                                    resolveByCoords(typeId, variant,
                                                                            placement));
                                                        }
                                                    case 20033:
                                                        {
                                                            SpriteState placement = (SpriteState) source;
                                                            return new DriftingProjectile(this, typeId, variant, placement,
                                                                    resolveByCoords(typeId, variant,
                                                                            placement));
                                                        }
                                                    case 20034:
                                                        {
                                                            SpriteState placement = (SpriteState) source;
                                                            return new Spinner(this, typeId, variant, placement,
                                                                    resolveByCoords(typeId, variant,
                                                                            placement));
                                                        }
                                                    default:
                                                        // Ids the switch does not handle are built by the
                                                        // parent factory.
                                                        return super.createObject(typeId, variant, source);
                                                }
                                            } else {
                                                // Slots 1 to 5 are read back here in order. The
                                                // constructor filled them all with the slot 0 font.
                                                TextLayout[] fonts = {getNode(1), getNode(2), getNode(3), getNode(4),
                                                        getNode(5)};
                                                // The effect is given the ten digit characters as
                                                // its glyph set.
                                                node = new TextEffect(this, typeId, variant, fonts,
                                                        StringUtils.toCharArray("0123456789"), 2000);
                                            }
                                        } else {
                                            SpriteState placement = (SpriteState) source;
                                            // Type 20036 takes its node from the placement like
                                            // most placement-driven types.
                                            SceneNode created = resolveByCoords(typeId, variant, placement);
                                            PlainTarget banner = new PlainTarget(this, typeId, variant, placement,
                                                    created);
                                            node = banner;
                                            // The flag is added to the banner itself, and the
                                            // node's bounds are refreshed after the banner wraps
                                            // it.
                                            banner.addFlags(33554432);
                                            created.refreshBounds();
                                        }
                                    } else {
                                        // Type 20014 builds a SpriteEffect from two models. One
                                        // uses the entity's skin at cell 1, and the other uses the
                                        // CLOUD_CIRCLE sprite.
                                        TileLayer skins = getBlockView();
                                        ScaledEntity info = getEntity(typeId, variant);
                                        DecorStyle skin = info.getResourceList().getCurrent();
                                        DecorStyle circleSkin = skins.findSprite("CLOUD_CIRCLE");
                                        ImageFragment region = skin.getNode().cell(1);
                                        ImageFragment circleRegion = circleSkin.getNode();
                                        float scale = info.scale;
                                        // Both radii use the same entity scale. Skin widths of 100
                                        // and 40 with scale 2 give radii of 100 and 40.
                                        WeightedModel ring = new WeightedModel(skin.getStyle().getBounds().getWidth() / 2.0F * scale,
                                                1, region);
                                        WeightedModel circle = new WeightedModel(circleSkin.getStyle().getBounds().getWidth() / 2.0F
                                                * scale, 1, circleRegion);
                                        node = new SpriteEffect(this, typeId, variant, 4, new WeightedModel[] {ring, circle}, getNodeFor(skin));
                                    }
                                    // This is reached only by the branches that built into node:
                                    // 20007, 20014, 20036, 20019 and 20026.
                                    result = node;
                                } else {
                                    // Type 20009 reads its own skin plus the skin of entity 20010
                                    // at variant -2.
                                    DecorStyle skin = getEntity(typeId, variant).getResourceList().getCurrent();
                                    DecorStyle propSkin = getEntity(20010, -2).getResourceList().getCurrent();
                                    BattleScene view = getStageView();
                                    // The skin region is passed twice; the radius is half the
                                    // model width, and the spread (the hit radius of a power-1
                                    // explode) comes from the stage view, so the
                                    // root must be a BattleScene.
                                    result = new Swarm(this, typeId, variant, getNodeFor(skin),
                                            skin.getNode(), skin.getNode(), propSkin.getNode(),
                                            skin.getStyle().getBounds().getWidth() / 2.0F,
                                            view.getSpreadAngle(view.scaleByPower(1.5F, 1.0F)));
                                }
                            } else {
                                ParticleEmitterActor group = new ParticleEmitterActor(this, typeId, variant);
                                result = group;
                                // The emitter starts with particle type 20010, variant 0.
                                group.setParticleType(20010, 0, null);
                            }
                        } else {
                            // The block asset index is that of the first MATERIALS_BLOCK qualifier
                            // name, while variant itself is used as the asset index.
                            int blockIndex = indexOfName(getBlockView().getQualifierAt("MATERIALS_BLOCK", 0));
                            // The variant picks the beam's material, while the block material only
                            // supplies the reference width below.
                            DrawOperation asset = (DrawOperation) getMaterial(variant);
                            DrawOperation blockAsset = (DrawOperation) getMaterial(blockIndex + 0);
                            ImageFragment region = asset.getNode();
                            ImageFragment blockRegion = blockAsset.getNode();
                            BaseBody body = getLevel();
                            // The last argument scales the level's unit size by 0.75 and by the
                            // ratio of material widths. A unit size of 32 with widths 64 and 128
                            // gives 32 × 0.75 × 0.5 = 12.
                            Beam block = new Beam(this, typeId, variant, getNodeFor(asset),
                                    region.split(), body.getBodyConfig().getZoom(),
                                    body.getUnitSize() * 0.75F * getNodeFor(asset).getWidth()
                                            / getNodeFor(blockAsset).getWidth());
                            // The beam is allocated with 24 before it is returned.
                            block.allocate(24);
                            result = block;
                        }
                    } else {
                        SpriteState placement = (SpriteState) source;
                        SceneNode node = resolveByCoords(typeId, variant, placement);
                        // SpriteState flag 32 selects a GroupMover; without it a plain PlainTarget is
                        // built.
                        result = (placement.flags & 32) != 0
                                ? new GroupMover(this, typeId, variant, placement, node)
                                : new PlainTarget(this, typeId, variant, placement, node);
                    }
                } else {
                    // Only a block whose base name equals "Box" exactly, including case, gets the
                    // box actor. Every other name goes through the polygon path.
                    SpriteState placement = (SpriteState) source;
                    result = placement.getBlock().getBaseName().equals("Box")
                            ? createBoxActor(typeId, variant, placement)
                            : createPolygonActor(typeId, variant, placement);
                }
            } else {
                // Type 2005 builds a PickupEntity tied to the current level's body config.
                PickupEntity backdrop = new PickupEntity(this, typeId, variant, getLevel().getBodyConfig());
                result = backdrop;
                // Variant 1 uses its own constant, and every other variant uses the value in red.
                // Either way, setChannel adjusts channel 0 to 64 before the value reaches
                // onResize.
                backdrop.onResize(0, PixelUtil.setChannel(variant == 1 ? -16776961 : red, 0, 64));
            }
        } else {
            // Type 106 is the only id that builds a DragFlingSprite.
            result = new DragFlingSprite(this, typeId, variant);
        }
        return result;
    }

    @Override
    protected int getNodeType(SceneNode node) {
        // ensureComponent is called for its effect on each node. The code returned is then the
        // same for every node.
        node.ensureComponent();
        return getDefaultCode();
    }

    /**
     * Builds a box block actor. The placement's handle is set to the transformed shape before the
     * Deployable is created.
     */
    private Deployable createBoxActor(int typeId, int variant, SpriteState placement) {
        DecorStyle skin = placement.getBlock();
        AnimatedSprite shape = skin.getStyle().transformedCopy(placement.getTileShape(), false);
        placement.setHandle(shape);
        Deployable actor = new Deployable(this, typeId, variant, placement);
        // A box is drawn anchored at the start of its material with a fixed mode of 2. The polygon
        // path computes its mode instead.
        QuadSprite mesh = newTriangle(0);
        mesh.drawAnchoredStart(getNodeFor(skin));
        mesh.setMode(2);
        BoundingBox2 bounds = shape.getBounds();
        // The screen rectangle comes from toScreenRect with a zero offset and a null output, so a
        // new box is allocated for each actor.
        drawShape(null, mesh, bounds, toScreenRect(bounds, Vector3.ZERO, null), 0.0F);
        actor.setChild(mesh);
        return actor;
    }

    private Deployable createPolygonActor(int typeId, int variant, SpriteState placement) {
        DecorStyle skin = placement.getBlock();
        AnimatedSprite shape = skin.getStyle().transformedCopy(placement.getTileShape(), false);
        placement.setHandle(shape);
        // Only the polygons among the shape's meshes count toward the vertex capacity.
        Polygon2D[] polygons = Polygon2D.filterPolygons(shape.getMeshes());
        Deployable actor = new Deployable(this, typeId, variant, placement);
        // Each polygon of n vertices contributes n - 2, which is the triangle count of a fan. Two
        // quads give 8 - 4 = 4.
        int capacity = Polygon2D.totalVertexCount(polygons) - polygons.length * 2;
        Bitmap2 material = getNodeFor(skin);
        QuadSprite mesh;
        // Without flag 4, the mesh is anchored at the material's end and the actor gets the
        // shape's visible rectangle as its clip entry. With flag 4, it is anchored at the start
        // and no entry is set here.
        if (!skin.hasAnyFlag(4)) {
            mesh = newTriangle(8);
            mesh.drawAnchoredEnd(material);
            actor.setEntry(new BoundingBox2(shape.getVisibleRect()));
        } else {
            mesh = newTriangle(0);
            mesh.drawAnchoredStart(material);
        }
        mesh.setMode(capacity);
        BoundingBox2 bounds = shape.getBounds();
        BoundingBox2 clip = actor.getEntry();
        // The actor's entry is used as the screen rectangle when present. When it is null, a fresh
        // box is projected through toScreenRect.
        drawShape(null, mesh, bounds, clip == null ? toScreenRect(bounds, Vector3.ZERO, new BoundingBox2()) : clip, 0.0F);
        actor.setChild(mesh);
        return actor;
    }

    public void fillTile(DrawOperation asset, Polygon2D polygon, QuadSprite mesh, BoundingBox2 bounds, BoundingBox2 screen, boolean flat) {
        // The projection's origin X and origin Y fill the tileHeight and offset parameters of
        // fillTileSized.
        TransformState projection = getWorldModel();
        fillTileSized(asset, polygon, mesh, bounds, screen, projection.getOriginX(), projection.getOriginY(),
                flat);
    }

    public void fillTileSized(DrawOperation asset, Polygon2D polygon, QuadSprite mesh, BoundingBox2 bounds, BoundingBox2 screen,
            float tileHeight, float offset, boolean flat) {
        // The scale is the ratio of tileHeight to the texture's cell height, so 32 over a 64-high
        // cell gives 0.5. A zero cell height gives an infinite or NaN scale.
        Grid texture = asset.getNode().getPrimaryRegion();
        float scale = tileHeight / texture.getCellHeight();
        // The mesh is flushed before either drawing path adds to it.
        mesh.flush();
        if (flat) {
            // The flat path draws one quad across the bounds, from maxY - offset to tileHeight
            // above that. The U range is width divided by scale, so a width of 100 at scale 0.5
            // gives 200. The polygon is read only in the other path.
            mesh.drawQuad(bounds.minX, bounds.maxY - offset, bounds.maxX, bounds.maxY - offset + tileHeight, 0.0F,
                    texture.getY(0), bounds.getWidth() / scale, texture.getBottom(0));
        } else {
            // The non-flat path strokes the polygon's outline from its centre and vertex normals.
            StrokeBuilder.drawStrokeOutline(mesh, polygon.getCenter(), polygon.getVertexNormals(), tileHeight, tileHeight - offset,
                    scale);
        }
    }

    // Projects the bounds and shifts the result so it does not start at negative coordinates.
    public BoundingBox2 toScreenRect(BoundingBox2 bounds, Vector3 offset, BoundingBox2 out) {
        // A null out allocates a new box. Otherwise the caller's box is overwritten and returned.
        if (out == null) {
            out = new BoundingBox2();
        }
        Transform matrix = getWorldModel().getMatrix();
        // The minimum corner plus the offset is projected with a homogeneous 1, and the projected
        // point becomes out's minimum.
        tempVector.set(offset.x + bounds.minX, offset.y + bounds.minY, 1.0F);
        matrix.addVector(tempVector, 1);
        out.minX = tempVector.x;
        out.minY = tempVector.y;
        // The maximum corner is projected the same way, reusing tempVector.
        tempVector.set(offset.x + bounds.maxX, offset.y + bounds.maxY, 1.0F);
        matrix.addVector(tempVector, 1);
        out.maxX = tempVector.x;
        out.maxY = tempVector.y;
        float shiftX;
        // A negative minX is shifted by its rounded-up magnitude, so -2.5 gives a shift of 3.
        if (out.minX >= 0.0F) {
            shiftX = 0.0F;
        } else {
            shiftX = (float) Math.ceil(-out.minX);
        }
        float shiftY;
        // The Y shift tests maxY, not minY. A maxY of -0.2 shifts by 1.
        if (out.maxY >= 0.0F) {
            shiftY = 0.0F;
        } else {
            shiftY = (float) Math.ceil(-out.maxY);
        }
        // translate is called only when a shift is positive. Both shifts are whole numbers.
        if (shiftX > 0.0F || shiftY > 0.0F) {
            out.translate(shiftX, shiftY, 0.0F);
        }
        return out;
    }

    protected static Shape2D[] applyClipPolygons(QuadSprite mesh, Shape2D[] points, BoundingBox2 bounds, BoundingBox target,
            float depth) {
        Shape2D[] mapped = null;
        // A null points array skips the mapping and draws with null points.
        if (points != null) {
            // The points are mapped from their own union bounds into the target box.
            BoundingBox2 pointBounds = BoundingBox2.unionOf(points);
            // BoundingBox.obtain and BoundingBox.clearPool are paired inside the null check, so a null
            // points array takes nothing from the pool.
            BoundingBox source = BoundingBox.obtain();
            source.setFromRect(pointBounds);
            mapped = Shape2D.castArray(GeometryUtil.transformAll(points, source, null, target));
            BoundingBox.clearPool();
            BoundingBox2.releaseAll();
            // If the transform returns null, the original points are drawn instead.
            if (mapped != null) {
                points = mapped;
            }
        }
        // The target is flattened to 2D bounds, and the caller's bounds are passed along with it.
        drawShape(points, mesh, BoundingBox2.fromMatrix(target), bounds, depth);
        // The mesh index is reset to 0 only after drawing, and the 2D pool is released again.
        mesh.setIndex(0);
        BoundingBox2.releaseAll();
        // The return value is the mapped array, or null when points was null or the transform
        // failed. In those cases the drawing used the original points.
        return mapped;
    }

    /**
     * Final and constant, so no subclass can enable the recolouring branches in createObject that
     * test it.
     */
    protected final boolean showsDebugColors() {
        return false;
    }

    @Override
    public final int getDefaultCode() {
        // The layer getNodeType assigns to every node.
        return 5;
    }

    /**
     * createObject calls this for type 2001. Variants 4 and -2 pass null for both the label and
     * the settings, and the returned view becomes the context.
     */
    protected abstract BattleScene createStageView(LaunchWeaponBase model, LevelHandler config, String label,
            PropertySet settings);

    /**
     * Does nothing in this class. Subclasses may override it.
     */
    protected void attachSecondaryCache(ShapeGroupFactory group) {}
}
