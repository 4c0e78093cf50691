/*
 * Sets up the block sprite layer: releaseChildren registers the material entries by title,
 * createDefaults registers entities and shapes that refer to those titles, and createObject builds
 * the runtime object for each module code. The chain entries line up across three methods:
 * registerFactories names CHAIN_TYPES under 20003, releaseChildren adds the CHAIN,
 * CHAIN_INDESTRUCTIBLE and CHAIN_ROPE materials, and createDefaults binds 20003 frames 0 to 2 to
 * them. Bank callbacks add the solid-material qualifier group and, once the first number glyph
 * sheet resolves, the number text layouts. Subclasses supply the top and bottom units that
 * createTransform feeds into each Spring.
 */
package com.game.blocks;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.game.MapNode;
import com.nornetor.actor.BaseEffect;
import com.nornetor.actor.BoxDef;
import com.nornetor.actor.ChainNode;
import com.nornetor.actor.DecorStyle;
import com.nornetor.actor.ScaledEntity;
import com.nornetor.actor.MeterNode;
import com.nornetor.actor.RotateTransform;
import com.nornetor.actor.ShapeDef;
import com.nornetor.actor.SlotBurst;
import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TileLayer;
import com.nornetor.actor.TransformState;
import com.nornetor.d.l.d.actor.BattleScene;
import com.nornetor.d.l.d.actor.DragFlingSprite;
import com.nornetor.d.l.d.actor.LabeledUnit;
import com.nornetor.d.l.d.actor.LaunchWeaponBase;
import com.nornetor.actor.ResourceList;
import com.nornetor.d.l.d.actor.SpriteLayerBase;
import com.nornetor.d.l.d.actor.Spring;
import com.nornetor.d.l.d.actor.TrackSegment;
import com.nornetor.d.l.d.actor.TrailedVehicle;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.Shape2D;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.particle.ParticleEmitter;
import com.nornetor.text.font.FontManager;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.grid.ValueTable;
import com.nornetor.d.listeners.Subscriber;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.actor.SceneNode;
import com.nornetor.d.shape.action.DrawShapeFactory;
import com.game.main.NumberLabels;

/**
 * Global definitions for blocks.  Factories for block-specific shapes are maintained
 * by the subclass
 */
public abstract class BlockDefinitions extends SpriteLayerBase {
	
	/**
	 * Created once and shared by every Spring returned from createTransform, across all
	 * instances.
	 */
	private static final Transform sharedShape = Spring.createTransform(0.5f, 0, 2, 15, 15);
	/**
	 * Set only after the number layouts are built, so onBankChanged keeps retrying until the first
	 * glyph sheet resolves.
	 */
	private boolean initialized;
	
	public BlockDefinitions(GameEngine engine) {
		super(engine);
		setScale(2,2);
		// The subscriber is attached once, at construction; isInteractive is a virtual call, so a
		// subclass override decides which nodes it affects.
		addSubscriber(new SelectionHandler());
	}
	@Override
	protected void registerFactories(ValueTable factories) {
		super.registerFactories(factories);
		// Three names under 20003 from index 0, matching the three 20003 frames that
		// createDefaults creates.
		factories.addNames(20003, 0, BlockHelper.CHAIN_TYPES);
	}
	@Override
	protected void releaseChildren() {
		super.releaseChildren();
		
		// STANDARD is not in SOLID_MATERIALS; AMMO below reads its label from this entry's title.
		MapNode solid = new BoxDef("STANDARD", 1, 1, 0, 1);
		addMaterial(solid);
		
		MapNode ice = new BoxDef("ICE", 0.5f, 1, 2, 1);
		MapNode weak = new BoxDef("WOODLIGHT", 2, 1, 0.9f, 1);
		MapNode med = new BoxDef("WOODMEDIUM", 3.5f, 1, 0.75f, 1);
		MapNode hard = new BoxDef("WOODHARD", 3.5f, 1, 0.75f, 1);
		MapNode strong = new BoxDef("STONE", 5, 1, 0.6f, 1);
		MapNode indestructible = new BoxDef("METAL", 10, 1f, 0.1f, 1);
		
		// WEAK is derived from ice before ice's syncTagToTitle call; OBJECT_POP and
		// OBJECT_POP_FRAGILE are later built from it.
		MapNode broken = ice.withTitleOnly("WEAK");
		addMaterial(broken);
		ice.syncTagToTitle();
		addMaterial(ice);
		weak.syncTagToTitle();
		addMaterial(weak);
		med.syncTagToTitle();
		addMaterial(med);
		hard.syncTagToTitle();
		addMaterial(hard);
		strong.syncTagToTitle();
		addMaterial(strong);
		addMaterial(indestructible);
		addMaterial(ice.withTitle("GLASS"));
		
		// Ammo
		MapNode ammo = indestructible.withTitleOnly("AMMO");
		ammo.label = solid.title;
		ammo.state = 2;
		addMaterial(ammo);
		
		// Chain blocks
		MapNode whippingChain = ice.withTitleOnly("CHAIN");
		// WOODLIGHT was added above, so this lookup by title runs after its registration.
		whippingChain.blend(findEntry("WOODLIGHT"), 0.75f);
		whippingChain.label = "METAL";
		addMaterial(whippingChain);
		
		// Built from whippingChain after its blend and label are set; then posZ is zeroed and the
		// METAL label is set here too.
		MapNode goldRing = whippingChain.withTitleOnly("CHAIN_INDESTRUCTIBLE");
		goldRing.posZ = 0.0f;
		goldRing.label = "METAL";
		addMaterial(goldRing);

		MapNode swingChain = ice.withTitleOnly("CHAIN_ROPE");
		swingChain.blend(findEntry("WOODLIGHT"), 0.75f);
		swingChain.label = "STANDARD";
		addMaterial(swingChain);
		
		MapNode quickBreak = broken.withTitleOnly("OBJECT_POP");
		quickBreak.state = 2;
		addMaterial(quickBreak);
		
		MapNode fragile = quickBreak.withTitleOnly("OBJECT_POP_FRAGILE");
		// Flag 1 is added on top of what it takes from OBJECT_POP; OBJECT_EXPLODE below sets the
		// same flag with state 1 instead of 2.
		fragile.addFlags(1);
		addMaterial(fragile);
		
		MapNode bomb = ice.withTitleOnly("OBJECT_EXPLODE");
		bomb.addFlags(1);
		bomb.state = 1;
		addMaterial(bomb);
	}
	@Override
	protected void createDefaults() {
		super.createDefaults();
		TileLayer images = getBlockView();
		
		// Frames 0 to 2 pair each CHAIN_TYPES name, by index, with a chain material title from
		// releaseChildren.
		createTypedEntity(20003, 0, 0, 0, 196608, "CHAIN", "CHAIN_FAT");
		createTypedEntity(20003, 1, 0, 0, 196608, "CHAIN_INDESTRUCTIBLE", "CHAIN_GOLD");
		createTypedEntity(20003, 2, 0, 0, 196608, "CHAIN_ROPE", "ROPE");
		createNamedEntity(20020, 0, 0, 0, 196608, "LAUNCHER").frames = -1;
		((ScaledEntity)addShape(20021, 0, 589505315, 0, 0, 0, "STANDARD", 
				new ResourceList(20021, 0, new DecorStyle[] {
						images.findSprite("ELASTIC_BG"), 
						images.findSprite("ELASTIC_FG")
				}), null)).frames = -1;
		createNamedEntity(20018, 0, 0, 0, 196608, "CONVEYOR").frames = 2;
		createNamedEntity(20018, 1, 0, 0, 196608, "CONVEYOR").frames = 2;
		createNamedEntity(20006, 0, 0, 0, 0, "TARGET");
		createNamedEntity(20008, 0, 0, 0, 0, "SMOKE_WHITE");
		createNamedEntity(20009, 0, 0, 0, 0, "SMOKE_DAMAGE");
		// These two unnamed 20010 frames, 0 and 1, are the slots that BlockHelper.populateSlots
		// creates layer effects for.
		createNamedEntity(20010, 0, 0, 0, 0, (String)null);
		createNamedEntity(20010, 1, 0, 0, 0, (String)null);
		createNamedEntity(20012, 0, 0, 0, 0, "ESTAR");
		createNamedEntity(20011, 0, 0, 0, 0, "ESPARKLE_L");
		createNamedEntity(20013, 0, 0, 0, 0, "ESTAR");
		createNamedEntity(20014, 0, 0, 0, 0, "ECIRCLE").update(1.5f);
		createNamedEntity(20016, 0, 0, 0, 0, "HALO_SMALL").update(1.5f);
		createNamedEntity(20015, 0, 0, 0, 0, "TARGET");
		
		// Names are added in SOLID_MATERIALS order; each must match a title added in
		// releaseChildren.
		for(int m = 0; m < BlockHelper.SOLID_MATERIALS.length; ++m) {
			addUniformShape(BlockHelper.SOLID_MATERIALS[m]);
		}
	}
	@Override
	protected TransformState createTransform(ShapeDef item) {
		// Every Spring shares the static sharedShape; only the subclass units differ per item. An
		// item that is not a LaunchWeaponBase throws ClassCastException.
		LaunchWeaponBase shape = (LaunchWeaponBase)item;
		return new Spring(sharedShape, 3.25f, 3.0874999f, getTopUnit(shape), getBottomUnit(shape));
	}
	@Override
	protected Object createObject(int module, int frame, Object template) {
		Object ent;
		// Codes 106, 2010 and 20005 adjust or check the default object from super; 20021, 20017,
		// 20030, 2004, 2002 and 2003 build theirs without super; any other code falls back to
		// super.
		switch(module) {
		case 106:
			ent = super.createObject(module, frame, template);
			((DragFlingSprite)ent).initDrag();
			break;
		case 2010:
			ent = super.createObject(module, frame, template);
			SceneNode sprite = (SceneNode)ent;
			// Only frame 1 gets the rotator; its range PI/10 (18 degrees) is four times its
			// angular speed PI/40 (4.5 degrees).
			if(frame == 1) {
				RotateTransform rotator = new RotateTransform();
				rotator.setAngularSpeed((float)Math.PI/40);
				rotator.setRange(0, (float)Math.PI/10);
				rotator.setSmooth(true);
				sprite.addBehavior(rotator);
				sprite.addFlags(524288);
			}
			break;
		case 20005:
			ent = (SceneNode)super.createObject(module, frame, template);
			break;
		case 20021:
			// For frame 0 this is the list createDefaults built from ELASTIC_BG then ELASTIC_FG,
			// passed here as entries 0 and 1.
			ResourceList sprites = getEntity(module, frame).getResourceList();
			ent = new TrailedVehicle(this, (SpriteState)template, 0.60f, -0.25f, -0.50f, -0.25f, 0.5f, 0.5f, 1.4f, sprites.getAt(0), sprites.getAt(1));
			break;
		case 20017:
			sprites = getEntity(module, frame).getResourceList();
			// Factors 1 and 1 keep the list's own fragments; sheet holds both sets, e.g. 8 slots
			// for a 4-entry list.
			ImageFragment[] std = collectImages(sprites, 1, 1);
			ImageFragment[] small = collectImages(sprites, 0.75f, 0.4875f);
			ImageFragment[] sheet = new ImageFragment[std.length+small.length];
			com.nornetor.arrays.ArrayUtils.concat(std, small, sheet);
			ent = new SlotBurst(this, module, frame, getNodeFor(sprites.getCurrent()), sheet, getStageView().getUnitSize());
			break;
		case 20030:
			SpriteState state = (SpriteState)template;
			ent = new WobbleEffect(this, module, frame, state, resolveByCoords(module, frame, state));
			break;
		case 2004:
			ent = new ChainNode(this, module, frame);
			break;
		case 2002:
			// Both 2002 and 2003 need a BattleScene template: 2002 builds a SkyBlock on the left
			// group with the body config cast to TrackSegment, 2003 a MeterNode on the right
			// group.
			BattleScene game = (BattleScene)template;
			MeterNode sky = new SkyBlock(this, module, frame, (TrackSegment)game.getBodyConfig(), 
					game.getRenderState().getLeftGroup());
			ent = sky;
			break;
		case 2003:
			game = (BattleScene)template;
			MeterNode meter = new MeterNode(this, module, frame, game.getBodyConfig(), 
					game.getRenderState().getRightGroup());
			ent = meter;
			break;
		default:
			ent = super.createObject(module, frame, template);
			break;
		}
		return ent;
	}
	
	protected abstract LabeledUnit getTopUnit(LaunchWeaponBase model);
	protected abstract LabeledUnit getBottomUnit(LaunchWeaponBase model);
	@Override
	protected void attachPrimaryCache(DrawShapeFactory shapes) {
		super.attachPrimaryCache(shapes);
		// Tag m maps to GNDSURFX_m, e.g. tag 3 to GNDSURFX_3, for tags 0 to 5.
		for(int m = 0; m < 6; ++m) {
			String tag = Integer.toString(m);
			shapes.setAlias(tag, "GNDSURFX_"+tag);
		}
	}
	@Override
	public void bindBank(ResourceBank images, PairSet sh) {
		super.bindBank(images, sh);
		TileLayer layer = getBlockView();
		// The check keeps repeated bindBank calls from adding the group twice.
		if(layer.findGroup("MATERIALS_BLOCK") == null) {
			layer.setQualifierSet("MATERIALS_BLOCK", BlockHelper.SOLID_MATERIALS);
		}
	}
	@Override
	public void onBankChanged(ResourceBank assets) {
		super.onBankChanged(assets);
		if(!initialized) {
			FontManager fonts = getFontManager();
			String first = NumberLabels.getColorName(0);
			// only build the number layouts once the first glyph sheet resolves to itself
			if(fonts.loadGlyphDefault(first).getName().equals(first)) {
				// Layout m goes to slot m+1 with size (m+3)*0.5: m 0 gives slot 1 at 1.5, m 2
				// gives slot 3 at 2.5.
				for(int m = 0; m < NumberLabels.colorCount; ++m) {
					TextLayout number = fonts.createEntryAt(fonts.loadGlyphDefault(NumberLabels.getColorName(m)), -2, (m+3)*0.5f);
					setTextLayout(m+1, number);
				}
				initialized = true;
			}
		}
	}
	/**
	 * count falls as total mesh measure grows: unit size 2 and a measure sum of 1000 give
	 * 4*50000/1000 = 200, so lifetimes span 200 and 150. Particle scale is half the unit size,
	 * here 1, with bounds 0.75 and 1.25.
	 */
	private ParticleEmitter buildShape(Shape2D[] set, boolean everything) {
		BattleScene scene = (BattleScene)getLevel();
		float scale = scene.getUnitSize();
		float physicalScale = scale*0.5f;
		float count = (scale*scale*50000)/Shape2D.sumMeasure(set);
		ParticleEmitter emitter = new ParticleEmitter();
		BaseEffect particles = scene.findCandidate(20011, 0, true);
		emitter.setLifetimeRange(count, count*0.75f);
		emitter.setSystem(particles);
		emitter.setScale(physicalScale, physicalScale*0.75f, physicalScale*1.25f);
		if(everything) {
			// A lone BoundingBox2 is replaced by a new box built from it and scaled to 0.6 around
			// its centre; any other set is used as given.
			if(set.length == 1 && set[0] instanceof BoundingBox2) {
				BoundingBox2 large = new BoundingBox2((BoundingBox2)set[0]);
				large.scaleAroundCenter(0.6f, 0.6f);
				emitter.setChildren(new Shape2D[] {large});
			} else {
				emitter.setChildren(set);
			}
		} else {
			// Here the emitter gets no shapes; groups 0 and 1 each span minus to plus one unit
			// size, e.g. -2 to 2.
			float wavelength = scale*1;
			emitter.setGroup(0, 0, -wavelength, wavelength);
			emitter.setGroup(1, 0, -wavelength, wavelength);
		}
		return emitter;
	}
	/**
	 * Only a SpriteState with a non-null handle gets an emitter; any other item leaves the sprite
	 * untouched.
	 */
	protected void attachShape(SceneNode sprite, Object item, boolean wide) {
		if(item instanceof SpriteState) {
			SpriteState state = (SpriteState)item;
			if(state.getHandle() != null) {
				Shape2D[] set = state.getHandle().getMeshes();
				sprite.addEmitter(buildShape(set, wide));
			}
		}
	}
	/**
	 * Returns one fragment per entry, in list order. If either factor differs from 1, the region
	 * shifts by (center minus margin) times (1 minus factor): widthD 0.75 with 40 gives 10,
	 * heightD 0.4875 with 40 gives 20.5; the result is set on image.copy().
	 */
	protected ImageFragment[] collectImages(ResourceList sprite, float widthD, float heightD) {
		int size = sprite.size();
		ImageFragment[] shapes = new ImageFragment[size];
		for(int m = 0; m < size; ++m) {
			ImageFragment image = sprite.getAt(m).getNode();
			if(widthD != 1 || heightD != 1) {
				Grid coords = image.getSecondaryRegion();
				coords = coords.offset((coords.getCenterX(0)-coords.marginX)*(1-widthD), 
						(coords.getCenterY(0)-coords.marginY)*(1-heightD));
				image = (ImageFragment)image.copy();
				image.setSecondaryRegion(coords);
			}
			shapes[m] = image;
		}
		return shapes;
	}
	/**
	 * Adds a FadeBlinker to each interactive SceneNode; always returns 0.
	 */
	class SelectionHandler extends Subscriber {
		@Override
		public int accept(Object item) {
			if(item instanceof SceneNode) {
				SceneNode node = (SceneNode)item;
				if(isInteractive(node)) {
					FadeBlinker select = new FadeBlinker();
					node.setBehavior(select);
				}
			}
			return 0;
		}
	}
	// subclasses may restrict which nodes receive a selection behaviour
	protected boolean isInteractive(SceneNode node) {
		return FadeBlinker.canBlink(node);
	}
}
