/*
 * Sets up a battle level for a launch weapon. It seeds ground, hill and sky qualifier defaults,
 * builds the level bounds, swaps the background sky for a plane, and either creates ground sprites
 * or adjusts existing ones. When no launcher is present it places one. Entity handlers carry
 * style, material and physics body type, and configureEntity writes the body type back so it is
 * kept between loads. Ammo type counts and highlight decisions are read from the property set.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.game.EntityDef;
import com.nornetor.d.game.LevelHandler;
import com.nornetor.d.game.GameSession;
import com.nornetor.d.game.LevelGame;
import com.nornetor.d.game.LevelObject;
import com.nornetor.d.game.LevelScores;
import com.nornetor.map.hooks.LevelDataXml;
import com.nornetor.actor.Camera;
import com.nornetor.actor.DecorStyle;
import com.nornetor.actor.ShapeDef;
import com.nornetor.actor.SpriteState;
import com.nornetor.actor.PlainTarget;
import com.nornetor.actor.TargetActor;
import com.nornetor.actor.TileLayer;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.PhysicsStrings;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.scene.entity.SceneEntity;
import com.nornetor.engine.nodes.NodeCollector;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.shape.ShapeNames;
import com.nornetor.d.shape.ShapeNode;

public abstract class LaunchWeaponBase extends ShapeDef {

	public LaunchWeaponBase(int kind) {
		super(kind);
	}

	public LaunchWeaponBase(LaunchWeaponBase other) {
		super(other);
	}

	@Override
	protected void setEntry(PropertySet s) {
		super.setEntry(s);
		SpriteLayerBase layer = (SpriteLayerBase) createContext();
		// Each default is the first entry of the layer's qualifier array, so those arrays must
		// hold at least one element. Only the sky array may be null, and then its key is not set.
		s.set("groundShapeQualifierDefault", (Object) layer.getGroundShapeQualifiers()[0]);
		s.set("groundSurfaceShapeQualifierDefault", (Object) layer.getGroundSurfaceShapeQualifiers()[0]);
		s.set("hillShapeQualifier", (Object) layer.getHillShapeQualifiers()[0]);
		String[] skyQualifiers = layer.getSkyForegroundShapeQualifiers();
		if (skyQualifiers != null)
			s.set("skyForegroundShapeQualifier", (Object) skyQualifiers[0]);
		// Ammo bonus and type count start at zero; applyAttributes later overwrites ammoNumTypes with
		// the launcher's real count.
		setAmmoRemainingBonus(0, 0, 0.0f, 0.0f);
		s.setInt("ammoNumTypes", 0);
	}

	@Override
	protected ObjectArray buildRewardList(GameSession scenestate) {
		ObjectArray out = new ObjectArray(16);
		// The session must be a BattleScene. The nodes of its battle (physics) layer are collected
		// before the session's own children, and the result keeps that order.
		NodeCollector.collectAllNamed(((BattleScene) scenestate).getPhysicsLayer().getChildList(), out);
		NodeCollector.collectAllNamed(scenestate.getChildList(), out);
		filterNonTriggers(out);
		return out;
	}

	/**
	 * Builds the ground segment from the game width. Example: width 400 gives h = 300, ng = 60 and
	 * depth = 240. The box spans x from −200 to 200 and y from −60 to 288, the segment gets 400
	 * and 68, and the limit is lerp(0, 240, 0.42) = 100.8.
	 */
	public static TrackSegment createGroundBox(float gameWidth) {
		float h = gameWidth / 1.3333334f;
		float ng = 0.2f * h;
		float depth = h - ng;
		float heightRatio = 0.42f;
		BoundingBox2 b = new BoundingBox2(-gameWidth / 2.0f, 0.0f - ng, gameWidth / 2.0f, 1.2f * depth + 0.0f);
		TrackSegment output = new TrackSegment(b, gameWidth, 0.17f * gameWidth);
		output.setRotation(0.0f);
		output.setZoom(b.pointAtY(heightRatio));
		output.setLimit(MathUtil.lerp(0.0f, depth, heightRatio));
		return output;
	}

	@Override
	public BoundingBox applyAll(GameSession scenestate, LevelDataXml levelxml, LevelHandler clevel) {
		super.applyAll(scenestate, levelxml, clevel);
		BattleScene scene = (BattleScene) scenestate;
		BoundingBox output = createBounds(scene);

		// The BGSky node must exist and hold a sprite node (com.nornetor.actor.SceneNode) as its
		// first child. It is hidden after its bitmap is copied onto child 2, so it is not drawn twice.
		boolean hasBg = scenestate.hasFlagWord(3, 2048);
		if (hasBg) {
			SceneNode bgs = NodeUtils.findByName(scenestate.getChild(3), "BGSky");
			com.nornetor.actor.SceneNode bgSprite = (com.nornetor.actor.SceneNode) bgs.getChild(0);
			SpriteLayerBase wscene = scene.getSpriteLayer();

			Bitmap2 bitmap = wscene.getNodeFor(wscene.getBlockView().findSprite(bgSprite.getName()));
			float scalefactor = scene.getUnitSize();
			// The plane is 200 by 400 units scaled by the scene's unit size; a unit size of 2
			// gives a 400 by 800 plane.
			scenestate.setChild(2, ((RenderFactory) wscene.getViewport()).createPlane(0, scalefactor * 200.0f, scalefactor * 400.0f,
					bitmap, 0.0f));
			bgs.setVisible(false);
		}

		PairSet filter = new PairSet(new int[] { 2008, 2 });
		ObjectArray gndsurface = new ObjectArray(1, 4);
		// Finds existing type 2008/2 structures in child 6. If there are none, ground is created;
		// otherwise the first match and its matching surfaces are reset in clearGroundSurfaces.
		int count = scenestate.collectMatchesAt(6, filter, gndsurface);
		if (count == 0)
			addGroundSprites(scene, output);
		else
			clearGroundSurfaces(scene, output, gndsurface);

		// The found launchers are not kept; only the count matters. With none, a launcher is
		// placed 15% of the way along the bounds in x, at the segment's zoom height.
		count = scene.findLaunchers(new ObjectArray(1, 4));
		if (count == 0) {
			TrackSegment s = (TrackSegment) scene.getBodyConfig();
			applyForce(scene, output.pointAtX(0.15f), s.getZoom());
		}
		return output;
	}

	/**
	 * X and Y come from the scene's body area; Z runs from the camera's mirrored view span up to
	 * 0.
	 */
	protected BoundingBox createBounds(BattleScene scene) {
		BoundingBox b = new BoundingBox();
		BoundingBox2 extents = scene.getBodyArea();
		Camera camera = scene.getBodyConfig();
		float minz = camera.mirrorX(camera.getViewSpan());
		b.set(extents.minX, extents.minY, minz, extents.maxX, extents.maxY, 0.0f);
		return b;
	}

	/**
	 * The box is zoom-gap tall and the surface as tall as its style's bounds, both ending at
	 * ground level and spanning the full width of the bounds. The box goes into the physics layer
	 * and the surface into child 7, and both get flag 65536.
	 */
	protected void addGroundSprites(BattleScene scene, BoundingBox bounds) {
		TrackSegment segment = (TrackSegment) scene.getBodyConfig();
		float groundlevel = segment.getZoom();
		String gndBoxShapeQualifier = ShapeNames.ensureSuffix("Box", getAttributes().getString("groundShapeQualifierDefault"));
		String gndSurfaceShapeQualifier = ShapeNames.ensureSuffix("GNDSURF_0", getAttributes().getString("groundSurfaceShapeQualifierDefault"));
		TileLayer layer = scene.getSpriteLayer().getBlockView();
		DecorStyle boxstyle = layer.findSprite(gndBoxShapeQualifier);
		DecorStyle surfaceStyle = layer.findSprite(gndSurfaceShapeQualifier);
		BoundingBox2 bounds2a = new BoundingBox2();
		BoundingBox2 bounds2b = new BoundingBox2();
		bounds2a.set(bounds.minX, groundlevel - segment.getZoomGap(), bounds.maxX, groundlevel);
		bounds2b.set(bounds.minX, groundlevel - surfaceStyle.getStyle().getBounds().getHeight(), bounds.maxX, groundlevel);

		SpriteState structureState = new SpriteState(boxstyle, null, bounds2a, null);
		SpriteState surfaceState = new SpriteState(surfaceStyle, null, bounds2b, null);
		TargetActor structure = (TargetActor) scene.getSpriteLayer().createSprite(2008, 2, structureState);
		PlainTarget surface = (PlainTarget) scene.getSpriteLayer().createSprite(2010, 0, surfaceState);
		structure.addFlags(65536);
		surface.addFlags(65536);
		scene.attach(scene.getPhysicsLayer(), structure);
		scene.attach(scene.getChild(7), surface);
	}

	private void clearGroundSurfaces(BattleScene scene, BoundingBox bounds, ObjectArray surfaces) {
		// The caller passes only non-empty lists, so firstElement is the structure found by
		// applyAll; its transform is reset.
		SceneNode n = (SceneNode) surfaces.firstElement();
		n.addFlags(65536);
		n.getValidTransform().reset();
		PairSet filter = new PairSet(new int[] { 2010, 0 });
		ObjectArray matches = new ObjectArray(1, 4);

		int count = scene.collectMatchesAt(7, filter, matches);
		for (int i = 0; i < count; i++) {
			PlainTarget n2 = (PlainTarget) matches.elementAt(i);
			// Only GNDSURF_0 surfaces exactly as wide as the level bounds are changed; the exact
			// float comparison means a width that differs even slightly is skipped.
			if ("GNDSURF_0".equals(n2.getDecor().getName()) && (n2.getBounds().getWidth() == bounds.getWidth())) {
				n2.addFlags(65536);
				n2.getValidTransform().setComponent(0, 0.0f);
			}
		}
	}

	public abstract Camera createBody();

	/**
	 * Creates a mode 20020 sprite, places it at the given x and height at the scene depth, and
	 * attaches it to the physics layer.
	 */
	protected void applyForce(BattleScene scene, float x, float forceY) {
		Launcher launcher = (Launcher) scene.getFactory().createSpriteForMode(20020);
		launcher.getValidTransform().setPosition(x, forceY, scene.getDepth());
		scene.attach(scene.getPhysicsLayer(), launcher);
	}

	@Override
	protected EntityDef createHandler(GameSession session, SceneNode node, SceneEntity se, Transform m) {
		SpriteLayerBase scene2 = (SpriteLayerBase) session.getStage();
		BoundingBox2 bounds = toBounds(se.getBoundingBox(), 1.0f);
		String qualifier = se.getName();
		DecorStyle style = qualifier == null ? null : scene2.getBlockView().findSprite(qualifier);
		String key = se.getAttribute("material");
		if (key == null && style != null)
			key = scene2.findNameMatching((ShapeNode) style, (String) null);
		SpriteState state = new SpriteState(style, key, bounds, m);
		String bodyType = se.getAttribute("physicsBodyType");
		if (bodyType != null)
			state.index = PhysicsStrings.bodyTypeIndex(bodyType);
		return state;
	}

	@Override
	protected void configureEntity(LevelGame game, SceneEntity se, Controller2 target) {
		super.configureEntity(game, se, target);
		SpriteLayerBase scene = (SpriteLayerBase) game;
		SpeedLimitedBody td = scene.getActorDef(se.getX(), se.getY());
		// The attribute is written only when the body type differs from the one found at that
		// position and is not -1, so createHandler can read it back. The entity at that position
		// must exist.
		int tdType = target.getTiming().index;
		if (tdType != -1 && tdType != td.type)
			se.setAttribute("physicsBodyType", PhysicsStrings.bodyTypeName(tdType));
	}

	/**
	 * Returns null for null input. Components equal to Float.MAX_VALUE stay unscaled so they are
	 * not multiplied. With scale 2, a minX of 3 becomes 6.
	 */
	private BoundingBox2 toBounds(BoundingBox b, float scale) {
		if (b == null)
			return null;
		BoundingBox2 bounds = new BoundingBox2();
		bounds.minX = (b.minX == Float.MAX_VALUE) ? Float.MAX_VALUE : b.minX * scale;
		bounds.minY = (b.minY == Float.MAX_VALUE) ? Float.MAX_VALUE : b.minY * scale;
		bounds.maxX = (b.maxX == Float.MAX_VALUE) ? Float.MAX_VALUE : b.maxX * scale;
		bounds.maxY = (b.maxY == Float.MAX_VALUE) ? Float.MAX_VALUE : b.maxY * scale;
		return bounds;
	}

	@Override
	protected void applyAttributes(PropertySet prop, GameSession scenestate) {
		super.applyAttributes(prop, scenestate);
		BattleScene scene = (BattleScene) scenestate;
		PairSet ammo = scene.getFirstLauncher().getLaunchTypes();
		if (ammo != null) {
			ammo = (PairSet) ammo.copy();
			ammo.removeDuplicates();
			prop.setInt("ammoNumTypes", ammo.getCount());
		} else
			prop.setInt("ammoNumTypes", 0);
	}

	public void setAmmoRemainingBonus(int min, int max, float valuemin, float valuemax) {
		PropertySet prop = getAttributes();
		prop.setInt("ammoRemainingBonusNumMin", min);
		prop.setInt("ammoRemainingBonusNumMax", max);
		prop.setFloat("ammoRemainingBonusValueMin", valuemin);
		prop.setFloat("ammoRemainingBonusValueMax", valuemax);
	}

	@Override
	public boolean acceptsHighlight(LevelObject element, PropertySet prop, boolean missiontaken) {
		if (element instanceof SpeedLimitedBody && ((SpeedLimitedBody) element).hasLimit()) {
			int numLaunches = prop.getIntOr(
					element.hasFlag(4) ? LevelScores.buildScopedKey("NUM_LAUNCHES", element) : LevelScores.buildScopedKeyOf(
							"NUM_LAUNCHES", element), 0);

			// if never used, can show
			if (numLaunches == 0)
				return true;

			// A used element still qualifies when the mission is taken, flag 2 is set, it has
			// launches, fewer than 5 completed activities are recorded and the completed-activity
			// key reads 0.
			if (missiontaken && element.hasFlag(2) && prop.getIntOr(LevelScores.buildScopedKeyOf(LaunchStats.launchesKey, element), 0) > 0
					&& prop.getIntOr(LevelScores.buildScopedKeyOf("NUM_LAUNCH_ACTIVITY_COMPLETED", element), 0) < 5
					&& prop.getIntOr(LevelScores.buildScopedKeyOf(LaunchStats.launchActivityCompletedKey, element), 0) == 0)
				return true;
		}
		return false;
	}
}
