/*
 * Defines a game's content rules on top of BlockDefinitions. It registers name tables, derives
 * extra materials from existing map entries, and registers entity definitions for blocks,
 * projectiles, vehicles and astro equipment. It then turns each (row, column) pair into the
 * matching actor in createObject. The resource list type chosen at registration (Counter,
 * ToggleItem or Pickup) decides which helper object resolveByCoords builds, and createObject's
 * casts rely on that pairing. The constructor stores the MATERIALS_BLOCK qualifier set on the
 * block view, and attachPrimaryCache reads it back when it registers texture layers.
 */
package com.game.battle.machines;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.game.ElementGroup;
import com.nornetor.d.game.Level;
import com.nornetor.d.game.LevelHandler;
import com.nornetor.d.game.MapNode;
import com.nornetor.d.game.SpriteNode;
import com.nornetor.actor.BaseEffect;
import com.nornetor.actor.DecorStyle;
import com.nornetor.actor.PlainTarget;
import com.nornetor.actor.RotateToVelocity;
import com.nornetor.actor.ScaledEntity;
import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.actor.TileLayer;
import com.nornetor.d.l.d.actor.BaseLevel;
import com.nornetor.d.l.d.actor.BattleScene;
import com.nornetor.d.l.d.actor.LabeledUnit;
import com.nornetor.d.l.d.actor.LaunchWeaponBase;
import com.nornetor.d.l.d.actor.LaunchedProjectile;
import com.nornetor.d.l.d.actor.Launcher2;
import com.nornetor.actor.ResourceList;
import com.nornetor.d.l.d.actor.LaunchOptions;
import com.nornetor.d.l.d.actor.SpeedLimitedBody;
import com.nornetor.d.l.d.actor.Walker;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.grid.ValueTable;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.particle.ParticleEmitter;
import com.nornetor.d.n.texture.ImageLayer;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.scene.GroupNode;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.shape.ShapeNames;
import com.nornetor.d.shape.action.DrawShapeFactory;
import com.nornetor.d.text.StringUtils;
import com.game.blocks.ActivatableElement;
import com.game.blocks.BlockDefinitions;
import com.game.blocks.BlockHelper;
import com.game.blocks.SkyBackground;

/**
 * Most overrides call the base method first and then add to or adjust what it produced, so base
 * entries and materials already exist when this class derives from them or looks them up.
 */
public class GameRuleset extends BlockDefinitions {

    // Block used to set up the base size when none has been set yet
    private static final String groundBlockKey = ShapeNames.ensureSuffix("PLANK2_0", "ICE");

    public GameRuleset(GameEngine engine) {
        super(engine);
        // MATERIALS_BLOCK is read back in attachPrimaryCache for the two block layers.
        getBlockView().setQualifierSet("MATERIALS_BLOCK", BlockHelper.SOLID_MATERIALS);
    }

    @Override
    protected void initProperties(PropertySet props) {
        super.initProperties(props);
        // Each qualifier array is written after the base properties, so a key of the same name set
        // by super.initProperties is replaced here.
        props.set("GROUND_SHAPE_QUALIFIERS", new String[] { "Gnd-StoneFloor1", "Gnd-BrickRed", "Gnd-StoneGray",
                "Gnd-Chess", "Gnd-Cliff", "Gnd-Foliage", "Gnd-IceWall1", "Gnd-IceWall2", "Gnd-Lava1", "Gnd-Lava2",
                "Gnd-Mud", "Gnd-StoneCobble", "Gnd-StoneFloor2", "Gnd-StoneWall1", "Gnd-StoneWall2", "Gnd-StoneWall3" });
        props.set("GROUND_SURFACE_SHAPE_QUALIFIERS",
                new String[] { "GndSurf-Green", "GndSurf-Brown", "GndSurf-BlueLight", "GndSurf-Purple",
                        "GndSurf-GreenDark", "GndSurf-Rock" });
        props.set("HILL_SHAPE_QUALIFIERS", new String[] { "Green", "Brown", "BlueLight", "Purple", "Red" });
        props.set("PLANT_SHAPE_QUALIFIERS", new String[] { "GREEN", "YELLOW", "BLUE", "PURPLE", "RED" });
        props.set("SKY_SHAPE_QUALIFIERS", StringUtils.numbered("Sky-", 1, 13));
    }

    @Override
    protected void registerFactories(ValueTable tables) {
        super.registerFactories(tables);

        // Row 20039 is also the row resolveByCoords asks for when it builds a MonsterSprite for a
        // Counter entry.
        tables.addNames(20039, 0, ObjectNames.indexedMachineNames);

        tables.addNames(2011, 0, ObjectNames.boulderNames);
        // Boulder and sign names share table 2011, with boulder names added from 0 and sign names
        // from 20.
        tables.addNames(2011, 20, ObjectNames.signNames);

        tables.addNames(20030, 0, ObjectNames.bouncerNames);
        tables.addNames(20031, 0, ObjectNames.explosiveNames);
        tables.addNames(20035, 0, ObjectNames.rankNames);

        tables.addNames(20100, 0, ObjectNames.helmetNames);
        tables.addNames(20045, 0, ObjectNames.vehicleNames);
        // 20002 and 20101 share the tool names, matching addAstroEquipment being run for both
        // tiles and createObject treating them alike.
        tables.addNames(20002, 0, ObjectNames.toolNames);
        tables.addNames(20101, 0, ObjectNames.toolNames);
    }

    @Override
    protected void releaseChildren() {
        super.releaseChildren();

        // The findEntry calls rely on super.releaseChildren having created ICE, METAL, STONE and
        // WOODLIGHT. Each block below takes a copy made by withTitleOnly, adjusts it and registers
        // it with addMaterial.
        MapNode iceNode = findEntry("ICE");
        MapNode metalNode = findEntry("METAL");
        // redNode and stoneNode get the two titles that isCrystalMaterial tests for. stoneNode is
        // derived from STONE, not from ICE.
        MapNode redNode = iceNode.withTitleOnly("CRYSTALR");
        MapNode stoneNode = findEntry("STONE").withTitleOnly("CRYSTALB");
        {
            MapNode refNode = redNode;
            refNode.scale = 10.0F;
            refNode.syncTagToTitle();
            refNode.label = "ICE";
            addMaterial(refNode);
        }
        {
            MapNode refNode = stoneNode;
            refNode.angle = 1E8F;
            refNode.scale = 20.0F;
            refNode.syncTagToTitle();
            refNode.label = "ICE";
            addMaterial(refNode);
        }
        {
            MapNode refNode = findEntry("STONE").withTitleOnly("MACHINE");
            refNode.blend(metalNode, 0.0F);
            refNode.label = "METAL";
            refNode.syncTagToTitle();
            addMaterial(refNode);
        }
        {
            MapNode refNode = iceNode.withTitleOnly("ASTRO");
            refNode.blend(findEntry("WOODLIGHT"), 0.5F);
            addMaterial(refNode);
        }
        {
            MapNode refNode = findEntry("STONE").withTitleOnly("ASTRO_HELMET");
            refNode.angle = 0.25F;
            refNode.label = "METAL";
            addMaterial(refNode);
        }
        {
            MapNode refNode = iceNode.withTitleOnly("ASTRO_TOOL");
            refNode.posY = 0.1F;
            refNode.label = "METAL";
            addMaterial(refNode);
        }
        // equipmentMetal is kept in a variable because EQUIPMENT_WOOD is derived from it after it
        // has been blended, tagged and labelled.
        MapNode equipmentMetal = iceNode.withTitleOnly("EQUIPMENT_METAL");
        {
            MapNode refNode = equipmentMetal;
            refNode.blend(findEntry("WOODLIGHT"), 0.5F);
            refNode.syncTagToTitle();
            refNode.label = "METAL";
            addMaterial(refNode);
        }
        {
            // Derived from equipmentMetal but relabelled WOODHARD, matching the
            // addMaterial("EQUIPMENT_WOOD", "WOODHARD") pairing in createDefaults.
            MapNode refNode2 = equipmentMetal.withTitleOnly("EQUIPMENT_WOOD");
            refNode2.syncTagToTitle();
            refNode2.label = "WOODHARD";
            addMaterial(refNode2);
        }
        {
            // Looks up MACHINE, which this method registered in an earlier block, so this block
            // stays after that registration.
            MapNode refNode = findEntry("MACHINE").withTitleOnly("REFMAT");
            refNode.syncTagToTitle();
            refNode.label = "METAL";
            addMaterial(refNode);
        }
    }

    /**
     * True only for the two titles given to the crystal materials in releaseChildren. A null label
     * throws a NullPointerException here, because equals is called on it.
     */
    private boolean isCrystalMaterial(String label) {
        return label.equals("CRYSTALR") || label.equals("CRYSTALB");
    }

    @Override
    protected void createDefaults() {
        // The resource list type given to each entry here matters later: a Pickup (2011 columns 24
        // to 27), a Counter (addTypedObject) or a ToggleItem (createCountedEntity) makes
        // resolveByCoords build an Antenna, a MonsterSprite or a DamageMachine.
        super.createDefaults();

        // Row 20019 gets the same ROTATOR definition in columns 0 and 1, each with two frames.
        createNamedEntity(20019, 0, 0, 0, 196608, "ROTATOR").frames = 2;
        createNamedEntity(20019, 1, 0, 0, 196608, "ROTATOR").frames = 2;

        createNamedEntity(20030, 0, 0, 32, 196608, "MUSHROOM_LARGE").frames = 0;

        // Registers five explosive entries, columns 0 to 4 of row 20031, all using WEAK.
        for (int i = 0; i <= 4; i++)
            createTypedEntity(20031, i, 20, 20480, 196608, "WEAK", defaultShape);

        for (int i = 0; i <= 3; i++)
            createTypedEntity(2011, i, 20, 0, 196608, "STANDARD", defaultShape);

        for (int i = 4; i <= 7; i++) {
            // Columns 4 and 5 get 80 and columns 6 and 7 get 100, since the ternary switches at i
            // >= 6.
            ScaledEntity model = createTypedEntity(2011, i, i >= 6 ? 100 : 80, 2048, 196608, "WEAK", defaultShape);
            model.frames = 2;
            model.scale = 1E8F;
        }
        for (int i = 8; i <= 10; i++)
            createTypedEntity(2011, i, 8, 0, 196608, "WOODLIGHT", defaultShape);
        for (int i = 12; i <= 15; i++)
            createTypedEntity(2011, i, 20, 0, 196608, "WOODLIGHT", defaultShape);
        for (int i = 16; i <= 19; i++)
            createTypedEntity(2011, i, 20, 0, 196608, "ICE", defaultShape);
        for (int i = 20; i <= 23; i++)
            createTypedEntity(2011, i, 20, 0, 196608, "MACHINE", defaultShape);

        // Columns 24 to 27 are built with addShape and a Pickup, not createTypedEntity;
        // createObject's 2011 branch accepts exactly this range.
        addShape(2011, 24, 589505315, 20, 0, 196608, "EQUIPMENT_METAL",
                new Pickup(2011, 24, 3, 0.0F, this), null);
        addShape(2011, 25, 589505315, 20, 0, 196608, "EQUIPMENT_METAL",
                new Pickup(2011, 25, 3, 0.0F, this), null);

        // Columns 26 and 27 differ from 24 and 25 in their third argument (0 instead of 3) and in
        // their angle, which is -π/4 for 26 and +π/4 for 27.
        addShape(2011, 26, 589505315, 20, 0, 196608, "EQUIPMENT_METAL",
                new Pickup(2011, 26, 0, -0.7853982F, this), null);
        addShape(2011, 27, 589505315, 20, 0, 196608, "EQUIPMENT_METAL",
                new Pickup(2011, 27, 0, 0.7853982F, this), null);
        for (int i = 28; i <= 29; i++)
            createTypedEntity(2011, i, 20, 0, 196608, "EQUIPMENT_METAL", defaultShape);
        // This loop runs once, for column 30 only.
        for (int i = 30; i <= 30; i++)
            createTypedEntity(2011, i, 20, 0, 196608, "WOODMEDIUM", defaultShape);
        for (int i = 31; i <= 39; i++)
            createTypedEntity(2011, i, 20, 0, 196608, "EQUIPMENT_WOOD", defaultShape);
        createTypedEntity(2011, 40, 20, 0, 196608, "EQUIPMENT_WOOD", defaultShape);
        for (int i = 41; i <= 43; i++)
            createTypedEntity(2011, i, 8, 0, 196608, "EQUIPMENT_METAL", defaultShape);

        // The three launch configurations differ only in primary (26, 27, 28) and are passed to
        // several objects each, so they are shared, not copied.
        LaunchOptions stdConfig = new LaunchOptions();
        LaunchOptions largeConfig = new LaunchOptions();
        LaunchOptions pyroConfig = new LaunchOptions();

        stdConfig.primary = 26;
        largeConfig.primary = 27;
        pyroConfig.primary = 28;

        addSimpleObject(20022, 0, 1953378352, 2000, 2048, 0.0F, "AMMO_BASIC", 2, stdConfig);
        ((Counter) addSimpleObject(20025, 2, 1953378356, 2000, 32768, 0.0F, "BOMB_TIMED", 3, stdConfig)
                .getResourceList()).setRange(1, 0, 2);
        // Row 20025 is registered only at columns 1 and 2, which is why createObject redirects
        // column 0 of that row to column 2.
        Counter kit = (Counter) addSimpleObject(20025, 1, 1953378355, 2000, 32768, 0.0F, "BOMB_TIMED_BIG", 1,
                largeConfig).getResourceList();
        kit.setRange(1, 1, 2);
        kit.amount = 1;
        addSimpleObject(20026, 1, 1953378357, 2000, 28672, 0.0F, "STICKY_BOMB", 1, stdConfig);
        // Same row and sprite key as the next call; the two differ in column (0 and 2) and in
        // their points value. Both pass aligned false and fade true.
        addTypedObject(20026, 0, 1953378358, 2000, 2048, 0.0F, "STICKY_BOMB_MOMENTUM", 1, false, true, stdConfig);
        addTypedObject(20026, 2, 1953378359, 2000, 20480, 0.0F, "STICKY_BOMB_MOMENTUM", 1, false, true, stdConfig);

        // stateTmp refers to the same object as stdConfig, so a change through either name reaches
        // every object that received it.
        LaunchOptions stateTmp = stdConfig;
        addSimpleObject(20024, 0, 1953378354, 2000, 20482, 0.0F, "SPLITTER", 1, stateTmp).scale = 0.9F;
        addSimpleObject(20024, 1, 1953378354, 2000, 20482, 0.0F, "SPLITTER", 1, stateTmp).scale = 0.9F;

        addSimpleObject(20027, 0, 1953378360, 2000, 2048, 0.0F, "BOMB_TIMED_BIG", 1, largeConfig).scale = 5.3999996F;

        addTypedObject(20028, 0, 1953378361, 2000, 2050, 0.0F, "THRUSTER", 1, true, false, stdConfig);
        // Same THRUSTER sprite as row 20028 but with pyroConfig, and update(0.5F) is applied to
        // the returned body.
        addTypedObject(20033, 0, 1953378610, 2000, 20482, 0.0F, "THRUSTER", 1, true, false, pyroConfig).update(0.5F);

        addSimpleObject(20032, 0, 1953378609, 2000, 2048, 0.0F, "BUILDING_BLOCK", 1, largeConfig).scale = 27.0F;
        // Marks this 20034 entry with kind AMMO. createObject later sets a render layer on its
        // current frame.
        addSimpleObject(20034, 0, 1953378352, 2000, 2048, 0.0F, "BOMB_TIMED_BIG", 1, stdConfig).kind = "AMMO";
        addSimpleObject(20023, 0, 1953378353, 2000, 2050, 1.5707964F, "SURGER", 2, stdConfig);

        // The homing projectile gets an offset shape vector and a Counter with range (1, 1, 102)
        // and a starting amount of 5.
        SpeedLimitedBody hunter = addSimpleObject(20029, 0, 1953378608, 2000, 20482, 1.5707964F, "HOMER", 2,
                stdConfig);
        hunter.shape = new Vector3(0.0F, 1.5F, 0.0F);
        Counter many = (Counter) hunter.getResourceList();
        many.setRange(1, 1, 102);
        many.amount = 5;

        // The first argument is the 20045 column. Only columns 0 to 5 get their own vehicle class
        // in createObject; 6 and above, including ROCKET, SATELLITE and TERMINATOR, all
        // become a plain Vehicle.
        createCountedEntity(0, 250, 1024, 196608, "CART", true, 0);
        createCountedEntity(1, 800, 5120, 33751040, "DREADNOUGHT", true, 1);
        createCountedEntity(2, 900, 70656, 33751040, "ENGINE", true, 1);
        createCountedEntity(3, 1000, 70656, 33751040, "EXCAVATOR", true, 1);
        createCountedEntity(4, 2000, 70656, 33751040, "DIGGER", true, 0);
        createCountedEntity(5, 900, 5120, 33751040, "LANDER", true, 1);
        // Calls are not in column order: column 6 is registered after 14, and column 8 after 16.
        // Each call fills its own column, so the order does not change which column holds what.
        createCountedEntity(7, 800, 5888, 33751040, "DREADNOUGHT", true, 1);
        createCountedEntity(9, 900, 71424, 33751040, "ENGINE", true, 1);
        createCountedEntity(10, 1000, 71424, 33751040, "EXCAVATOR", true, 1);
        createCountedEntity(11, 1000, 71424, 33751040, "EXCAVATOR_TOP", true, 0);
        createCountedEntity(12, 2000, 71424, 33751040, "DIGGER", true, 0);
        createCountedEntity(13, 2000, 71424, 33751040, "DIGGER_TOP", true, 0);
        createCountedEntity(14, 1200, 71424, 33751040, "LANDER", true, 1);
        createCountedEntity(6, 5000, 71424, 33751040, "ROCKET", true, 0);
        createCountedEntity(15, 1200, 5888, 196608, "SATELLITE", true, 1);
        createCountedEntity(16, 1200, 5888, 196608, "TERMINATOR", true, 1);

        createCountedEntity(8, 250, 1792, 196608, "CART", true, 0);

        // Both tiles receive the same set of columns, which createObject handles in one shared
        // case.
        addAstroEquipment(20002);
        addAstroEquipment(20101);

        // secondary and tertiary are set before the five calls so every astro part is given them.
        LaunchOptions shared = new LaunchOptions();
        {
            shared.secondary = 14;
            shared.tertiary = 15;
            // Columns 0 to 4 of row 20035; only their slot values differ (500, 500, 500, 600,
            // 1000).
            addAstroPart(0, 500, 2048, 33751040, shared);
            addAstroPart(1, 500, 2048, 33751040, shared);
            addAstroPart(2, 500, 2048, 33751040, shared);
            addAstroPart(3, 600, 2048, 33751040, shared);
            addAstroPart(4, 1000, 2048, 33751040, shared);
        }

        // Helmet columns 0 to 2 use the ASTRO_HELMET material, and columns 3 and 4 use
        // EQUIPMENT_METAL.
        for (int i = 0; i <= 2; i++)
            createTypedEntity(20100, i, 20, 0, 196608, "ASTRO_HELMET", defaultShape);

        createTypedEntity(20100, 3, 20, 0, 196608, "EQUIPMENT_METAL", defaultShape);
        createTypedEntity(20100, 4, 20, 0, 196608, "EQUIPMENT_METAL", defaultShape);

        // Crystals
        addUniformShape("CRYSTALR");
        addUniformShape("CRYSTALB");

        addUniformShape("MACHINE");
        // Two-argument addMaterial calls pair each derived material name with a base one, e.g.
        // EQUIPMENT_WOOD with WOODHARD.
        addMaterial("EQUIPMENT_METAL", "MACHINE");
        addMaterial("EQUIPMENT_WOOD", "WOODHARD");
        addMaterial("REFMAT", "MACHINE");
    }

    /**
     * Registers column offset of row 20035 with the ASTRO key used twice. The cast to
     * SpeedLimitedBody lets threshold be set to 0.1. createObject later turns these entries into a
     * ToolCarrier.
     */
    private SpeedLimitedBody addAstroPart(int offset, int slotIndex, int level, int points,
            LaunchOptions state) {
        SpeedLimitedBody model = (SpeedLimitedBody) addNamedShape(20035, offset, slotIndex, level, points,
                "ASTRO", "ASTRO", state);
        model.threshold = 0.1F;
        return model;
    }

    /**
     * Wraps the sprite found for key in a new Counter carrying size, aligned and fade, then
     * registers it through addCountedObject. Because the resource list is a Counter,
     * resolveByCoords later builds a MonsterSprite for these entries.
     */
    private SpeedLimitedBody addTypedObject(int offset, int subSlot, int count, int level, int points,
            float stepValue, String key, int size, boolean aligned, boolean fade,
            LaunchOptions state) {
        Counter one = new Counter(offset, subSlot, getBlockView().findSprite(key), size, aligned, fade);
        return addCountedObject(offset, subSlot, count, level, points, stepValue, one, state);
    }

    /**
     * Shorthand for addTypedObject with aligned and fade both true.
     */
    private SpeedLimitedBody addSimpleObject(int offset, int subSlot, int index, int category, int points,
            float stepValue, String key, int size, LaunchOptions state) {
        return addTypedObject(offset, subSlot, index, category, points, stepValue, key, size, true, true,
                state);
    }

    /**
     * Despite its name, level is the column in row 20045. flagged is taken from bit 0x10000 of
     * points: 70656 (0x11400) and 71424 set it, while 5120 (0x1400), 5888, 1024 and 1792 do not.
     * The ToggleItem later makes resolveByCoords build a DamageMachine for the vehicle.
     */
    private SpeedLimitedBody createCountedEntity(int level, int totalCount, int points, int category,
            String key, boolean batch, int targetSlot) {
        ToggleItem one = new ToggleItem(20045, level, getBlockView().findSprite(key), batch, targetSlot);
        one.flagged = (0x10000 & points) != 0;
        FixedSprite model = new FixedSprite(20045, level, totalCount, points, category);
        model.threshold = 4.0F;
        configureShape(model, "MACHINE", one, null);
        return model;
    }

    /**
     * Columns 0 to 9 are ASTRO_TOOL entries with threshold 0.1. Columns 10 to 26 and 29 use
     * MACHINE, 27 and 28 use METAL, and 30 uses ICE. Column 29 is the one createObject gives an
     * arm emitter.
     */
    private void addAstroEquipment(int tile) {
        createTypedEntity(tile, 0, 100, 0, 196608, "ASTRO_TOOL", defaultShape).threshold = 0.1F;
        createTypedEntity(tile, 1, 100, 0, 196608, "ASTRO_TOOL", defaultShape).threshold = 0.1F;
        createTypedEntity(tile, 2, 100, 0, 196608, "ASTRO_TOOL", defaultShape).threshold = 0.1F;
        createTypedEntity(tile, 3, 100, 0, 196608, "ASTRO_TOOL", defaultShape).threshold = 0.1F;
        createTypedEntity(tile, 4, 100, 0, 196608, "ASTRO_TOOL", defaultShape).threshold = 0.1F;
        createTypedEntity(tile, 5, 100, 0, 196608, "ASTRO_TOOL", defaultShape).threshold = 0.1F;
        createTypedEntity(tile, 6, 100, 0, 196608, "ASTRO_TOOL", defaultShape).threshold = 0.1F;
        createTypedEntity(tile, 7, 100, 0, 196608, "ASTRO_TOOL", defaultShape).threshold = 0.1F;
        createTypedEntity(tile, 8, 100, 0, 196608, "ASTRO_TOOL", defaultShape).threshold = 0.1F;
        createTypedEntity(tile, 9, 100, 0, 196608, "ASTRO_TOOL", defaultShape).threshold = 0.1F;
        createTypedEntity(tile, 16, 100, 0, 196608, "MACHINE", defaultShape);
        createTypedEntity(tile, 17, 100, 0, 196608, "MACHINE", defaultShape);
        createTypedEntity(tile, 10, 100, 0, 196608, "MACHINE", defaultShape);
        createTypedEntity(tile, 11, 100, 0, 196608, "MACHINE", defaultShape);
        createTypedEntity(tile, 12, 100, 0, 196608, "MACHINE", defaultShape);
        createTypedEntity(tile, 13, 100, 0, 196608, "MACHINE", defaultShape);
        createTypedEntity(tile, 14, 100, 0, 196608, "MACHINE", defaultShape);
        createTypedEntity(tile, 15, 100, 0, 196608, "MACHINE", defaultShape);

        createTypedEntity(tile, 18, 100, 0, 196608, "MACHINE", defaultShape);
        createTypedEntity(tile, 19, 100, 0, 196608, "MACHINE", defaultShape);
        createTypedEntity(tile, 20, 100, 0, 196608, "MACHINE", defaultShape);
        createTypedEntity(tile, 21, 100, 0, 196608, "MACHINE", defaultShape);
        createTypedEntity(tile, 22, 100, 0, 196608, "MACHINE", defaultShape);
        createTypedEntity(tile, 23, 100, 0, 196608, "MACHINE", defaultShape);

        // Column 24 passes 0 where the others pass 196608, and it uses a name from toolNames
        // instead of defaultShape.
        createTypedEntity(tile, 24, 100, 0, 0, "MACHINE", ObjectNames.toolNames[18]);
        createTypedEntity(tile, 25, 100, 0, 196608, "MACHINE", defaultShape);
        createTypedEntity(tile, 26, 100, 0, 196608, "MACHINE", defaultShape);

        createTypedEntity(tile, 27, 100, 0, 196608, "METAL", defaultShape).scale = 1E8F;
        // Column 28 takes its shape name from toolNames[27], and the returned entity is also
        // updated with 0.75F after its scale is set.
        ScaledEntity pair = createTypedEntity(tile, 28, 100, 0, 196608, "METAL", ObjectNames.toolNames[27]);
        pair.scale = 1E8F;
        pair.update(0.75F);
        createTypedEntity(tile, 29, 100, 0, 196608, "MACHINE", defaultShape);
        createTypedEntity(tile, 30, 100, 0, 196608, "ICE", defaultShape);
    }

    @Override
    protected ElementGroup createModeSlot(int offset, int frameIndex, Level[] owner) {
        ElementGroup node = super.createModeSlot(offset, frameIndex, owner);
        // At memory rating 2 or below the slot depth is replaced by BaseLevel.getValue(frameIndex);
        // above that the depth from the base class stays.
        if (getMemoryRating() <= 2)
            node.setDepth(BaseLevel.getValue(frameIndex));
        return node;
    }

    @Override
    public Level createTileAt(int displayId) {
        DeadMachine level = new DeadMachine(displayId);
        level.setThresholds(BaseLevel.getLayerOrder());
        return level;
    }

    @Override
    protected Object createObject(int row, int column, Object data) {
        switch (row) {
        case 2008:
        case 2009: {
            // Only materials titled CRYSTALR or CRYSTALB get attachShape; other 2008 and 2009
            // objects come back as the base built them.
            TargetActor base = (TargetActor) super.createObject(row, column, data);
            if (isCrystalMaterial(base.getData().title))
                attachShape(base, data, false);
            return base;
        }
        case 2011:
            // Columns 24 to 27 are exactly the ones registered with a Pickup in createDefaults, so
            // resolveByCoords takes its Pickup branch and the cast to Antenna holds. Any other 2011
            // column falls through to the base factory.
            if (column >= 24 && column <= 27) {
                SpriteState test = (SpriteState) data;
                Antenna body = (Antenna) resolveByCoords(row, column, test);
                return new PlainTarget(this, row, column, test, body);
            }
            break;
        case 20002:
        case 20101: {
            // Column 29 of either tool row gets the emitter from createArm, which needs getLevel
            // to be a BattleScene at that moment.
            TargetActor base = (TargetActor) super.createObject(row, column, data);
            if (column == 29) {
                base.addEmitter(createArm());
            }
            return base;
        }
        case 20030: {
            Launcher2 base = (Launcher2) super.createObject(row, column, data);
            // The launcher's power is scaled by 50 for every column of row 20030.
            base.setPowerScaled(50.0F);
            return base;
        }
        case 20032: {
            Walker base = (Walker) super.createObject(row, column, data);
            base.addBehavior(new RotateToVelocity());
            base.addFlags(8388608);
            return base;
        }
        case 20034: {
            GroupNode model = (GroupNode) super.createObject(row, column, data);
            ((ActivatableElement) model.getCurrentFrame()).setRenderLayer(-12566273);
            return model;
        }
        case 20035: {
            // The sprite's layer is set to the first shape of the registered resource list before
            // the carrier is built. The walker is created at row 20040 with the same column, so
            // column 4 of 20035 gets the cape background.
            SpriteState sprite = (SpriteState) data;
            sprite.setLayer(getEntity(row, column).getResourceList().getFirstShape());
            WalkingMachine walker = (WalkingMachine) newObjectNoData(20040, column);
            return new ToolCarrier(this, row, column, sprite, walker);
        }
        case 20024: {
            LaunchedProjectile projectile = (LaunchedProjectile) super.createObject(row, column, data);
            // Splitter projectiles are activated as soon as they are created.
            projectile.activate();
            return projectile;
        }
        case 20025:
            // Example: (20025, 0) is built as (20025, 2), the BOMB_TIMED entry; columns 1 and 2
            // pass through unchanged.
            return super.createObject(row, column != 0 ? column : 2, data);
        case 20026:
        case 20027:
        case 20028: {
            GroupNode model = (GroupNode) super.createObject(row, column, data);
            // In row 20026 only column 2 gets the render layer, e.g. (20026, 1) is returned
            // untouched. Every column of 20027 and 20028 gets it.
            if (row == 20026 && column != 2)
                return model;
            ((ActivatableElement) model.getCurrentFrame()).setRenderLayer(-65536);
            return model;
        }
        case 20039:
            // data must be the Counter that resolveByCoords passes in; any other type throws
            // ClassCastException here.
            return new MonsterSprite(this, row, column, (Counter) data);
        case 20040: {
            TileLayer sprites = getBlockView();

            DecorStyle sideDraw = sprites.findSprite("ASTRO_ARM_L");
            // arm2 is built from the flipped copy of the left arm sprite, so both arms come from
            // one sprite.
            DecorStyle sideDraw2 = (DecorStyle) sprites.toggleFlipped(sideDraw);

            ImageLayer body, head;
            body = createImage(sprites.findSprite("ASTRO"));
            head = createImage(sprites.findSprite("ASTRO_HEAD"));

            ImageLayer arm, arm2;
            arm = createImage(sideDraw);
            arm2 = createImage(sideDraw2);

            // The walker's joint is always built as column 2 of row 20044, which uses the
            // ASTRO_AERIAL image.
            Joint ref = (Joint) newObjectNoData(20044, 2);
            ImageLayer bg;
            if (column == 4) {
                ImageLayer body2 = createImage(sprites.findSprite("ASTRO_BODYBG_CAPE"));
                bg = body2;
            } else
                bg = null;

            return new WalkingMachine(this, row, column, bg, body, head, ref, arm, arm2);
        }
        case 20041: {
            TileLayer sprites = getBlockView();
            ImageLayer graphic = createImage(sprites.findSprite("ASTRO_PILOT"));
            return new LightMachine(this, row, column, graphic);
        }
        case 20042:
            // Rows 20042 and 20043 expect the ToggleItem or Pickup that resolveByCoords passes as
            // data.
            return new DamageMachine(this, row, column, (ToggleItem) data);
        case 20043:
            return new Antenna(this, row, column, (Pickup) data);
        case 20044: {
            TileLayer sprites = getBlockView();
            ImageLayer antenna;
            switch (column) {
            case 1:
                antenna = createImage(sprites.findSprite("ANTENNA"));
                break;
            case 2:
                antenna = createImage(sprites.findSprite("ASTRO_AERIAL"));
                break;
            case 3: {
                ImageLayer graphic = createImage(sprites.findSprite("ANTENNA_EQUIPMENT"));
                antenna = graphic;
                break;
            }
            default:
                antenna = null;
                break;
            }

            // The wave image is created for every column, whether or not an antenna image exists.
            ImageLayer wave = createImage(sprites.findSprite("ANTENNA_WAVE"));
            // Columns other than 1 to 3 leave antenna null; the wave then keeps its own transform
            // and the Joint receives a null antenna. refreshBounds is called before the antenna's bounds
            // are read for the wave offset.
            if (antenna != null) {
                antenna.refreshBounds();
                wave.getValidTransform().setPosition(0.0F, antenna.getBounds().getY(), 0.0F);
            }
            return new Joint(this, row, column, antenna, wave);
        }
        case 20045: {
            SpriteState sprite = (SpriteState) data;
            // Every 20045 column is registered by createCountedEntity with a ToggleItem, so
            // resolveByCoords returns a DamageMachine here and this cast holds.
            DamageMachine beacon = (DamageMachine) resolveByCoords(row, column, sprite);
            // Vehicle type by machine index; all higher indices share one type
            switch (column) {
            case 0:
                return new TwinWingVehicle(this, row, column, sprite, beacon, null);
            case 1:
                return new Quadrupod(this, row, column, sprite, beacon);
            case 2:
                return new LegWalker(this, row, column, sprite, beacon);
            case 3:
                return new ArmVehicle(this, row, column, sprite, beacon);
            case 4:
                return new ClawVehicle(this, row, column, sprite, beacon);
            case 5:
                return new DualArmVehicle(this, row, column, sprite, beacon);
            default:
                return new Vehicle(this, row, column, sprite, beacon);
            }
        }
        default:
            break;
        }
        return super.createObject(row, column, data);
    }

    @Override
    protected final LabeledUnit getTopUnit(LaunchWeaponBase unitModel) {
        // The front sprite is the sky background, built for the current memory rating.
        return new SkyBackground(this, unitModel, getMemoryRating());
    }

    @Override
    protected BattleScene createStageView(LaunchWeaponBase unitModel, LevelHandler model, String name,
            PropertySet properties) {
        return new EnemyMachine(this, (DeadMachine) unitModel, model, name, properties);
    }

    @Override
    protected SceneNode resolveByCoords(int rowIndex, int columnIndex, SpriteNode drawUnit) {
        ResourceList node = getEntity(rowIndex, columnIndex).getResourceList();
        SceneNode sprite;
        if (node instanceof Counter) {
            MonsterSprite model = (MonsterSprite) newObjectWithData(20039, node);
            sprite = model;
            {
                drawUnit.setLayer(model.body);
            }
        } else if (node instanceof ToggleItem) {
            DamageMachine movable = (DamageMachine) newObjectWithData(20042, node);
            sprite = movable;
            {
                drawUnit.setLayer(movable.model);
            }
        } else if (node instanceof Pickup) {
            Antenna movable = (Antenna) newObjectWithData(20043, node);
            sprite = movable;
            {
                drawUnit.setLayer(movable.model);
            }
        } else
            sprite = super.resolveByCoords(rowIndex, columnIndex, drawUnit);
        return sprite;
    }

    @Override
    public void bindBank(ResourceBank bank, PairSet dest) {
        super.bindBank(bank, dest);
    }

    @Override
    public void onBankChanged(ResourceBank current) {
        super.onBankChanged(current);
        if (getBaseSize() == 0.0F) {
            DecorStyle groundBlock = getBlockView().findSprite(groundBlockKey);
            if (groundBlock != null)
                initBlock(groundBlock);
        }
    }

    @Override
    protected void attachPrimaryCache(DrawShapeFactory shapeResolver) {
        super.attachPrimaryCache(shapeResolver);

        {
            final float invZoom1 = 0.024414062F;

            String[] qualifier = getGroundShapeQualifiers();
            shapeResolver.addLayer("Game/Ground-1", qualifier, invZoom1, 14, 5);
            shapeResolver.addLayer("Game/Mounds-4", qualifier, invZoom1, 14, 5);

            shapeResolver.addLayer("Game/GroundSurface-1", getGroundSurfaceShapeQualifiers(), invZoom1, 14, 1024);
        }
        {
            final float invZoom1 = 0.012207031F;

            String[] qualifier = shapeResolver.getQualifierSet("MATERIALS_BLOCK");
            shapeResolver.addLayer("Game/Blocks-1", qualifier, invZoom1, 10, 131072);
            shapeResolver.addLayer("Game/Blocks-2", qualifier, invZoom1, 10, 131072);
            shapeResolver.addPlainLayer("Game/Refinery", invZoom1, 10, 131072);
            shapeResolver.addPlainLayer("Game/Monsters", invZoom1, 11, 131072);
            shapeResolver.addPlainLayer("Game/Machines", invZoom1, 10, 131072);
            shapeResolver.addPlainLayer("Game/Machines-Damage", invZoom1, 10, 131072);
            shapeResolver.addPlainLayer("Game/Machine-Parts", invZoom1, 10, 131072);
            shapeResolver.addPlainLayer("Game/Contraptions", invZoom1, 10, 131072);
            shapeResolver.addPlainLayer("Game/Astro", invZoom1, 10, 131072);
            shapeResolver.addPlainLayer("Game/Effects", invZoom1, 11, 0);
            shapeResolver.addPlainLayer("Game/Random", invZoom1, 11, 131072);
        }
        {
            final float invZoom1 = 0.012207031F;
            String[] qualifier = getPlantShapeQualifiers();
            // One layer per plant qualifier, named by concatenation, e.g. qualifier GREEN gives
            // Game/Plants-1_GREEN with no qualifier array.
            for (int i = 0; i < qualifier.length; i++)
                shapeResolver.addLayer("Game/Plants-1_" + qualifier[i], null, invZoom1, 10, 0);
            shapeResolver.addPlainLayer("Game/Plants-2", invZoom1, 10, 0);
            shapeResolver.addPlainLayer("Game/Crystals", invZoom1, 10, 131080);
        }
        // The sky is preloaded with the same zoom factor as the block group and with the current
        // memory rating, which getTopUnit also passes to SkyBackground.
        SkyBackground.preload(this, 0.012207031F, getMemoryRating());
    }

    /**
     * Requires getLevel to be a BattleScene, and uses the candidate effect from
     * findCandidate(20010, 0, true) as the particle system. The two groups scale with the unit
     * size: for a unit size of 2.0, group 0 gets (0, -1.0, 1.0) and group 1 gets (7.0, 0, 2.0).
     */
    public ParticleEmitter createArmSketch(float strengthScale) {
        BattleScene scene = (BattleScene) getLevel();
        ParticleEmitter emitter;
        emitter = new ParticleEmitter();

        BaseEffect template = scene.findCandidate(20010, 0, true);
        float blockSize3 = scene.getUnitSize();
        emitter.setLifetimeRange(200.0F, 0.0F);
        emitter.setSystem(template);
        emitter.setScale(strengthScale, 0.0F, 0.0F);
        emitter.setGroup(0, 0.0F, -blockSize3 * 0.5F, 0.5F * blockSize3);
        emitter.setGroup(1, 3.5F * blockSize3, 0.0F, blockSize3);
        return emitter;
    }

    /**
     * Builds the sketch at strength 0.375 and sets the spread to 0.75 and 3.25. createObject uses
     * it for column 29 of the tool rows.
     */
    ParticleEmitter createArm() {
        ParticleEmitter emitter = createArmSketch(0.375F);
        emitter.setSpread(0.25F * 3, 0.8125F * 4);
        return emitter;
    }

    @Override
    protected final LabeledUnit getBottomUnit(LaunchWeaponBase unitModel) {
        return null;
    }
}
