/*
 * Level editing scene on top of the tech tree view: it builds selector panels for ground, decor,
 * background and physics shapes, sends a selected node to a matching edit panel, and adjusts nodes
 * when they are rotated, dropped onto a surface or restyled. The constructor makes four fixed edit
 * panels, onEnter adds the camera arm, the particle panel and the shape panels, and
 * attachTitleNode adds six layer toggles. Ground panels read the level's
 * groundShapeQualifierDefault attribute and are dropped or rebuilt in onStateChanged. groundShape
 * is filled in setSceneModel and then sets the scale of every node from createGroundNode.
 */
package com.nornetor.d.l.d.level;

import com.nornetor.d.tag.Attribute;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.game.SpriteNode;
import com.nornetor.d.game.Level;
import com.nornetor.actor.BaseBody;
import com.nornetor.actor.ConnectedEntity;
import com.nornetor.actor.DecorStyle;
import com.nornetor.actor.ElementGroup;
import com.nornetor.actor.GameEntityFactory;
import com.nornetor.actor.GroupMover;
import com.nornetor.actor.ParticleEmitterActor;
import com.nornetor.actor.ProjectedNode;
import com.nornetor.actor.RevoluteJointEntity;
import com.nornetor.actor.SpriteState;
import com.nornetor.d.shape.NameProvider;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.actor.TargetActor;
import com.nornetor.actor.WeldedEntity;
import com.nornetor.d.l.a.techtree.NameSyncItem;
import com.nornetor.d.l.a.techtree.TechTreeView;
import com.nornetor.scene.mesh.CameraNode;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.scene.mesh.CameraView;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.LabelSelectorView;
import com.nornetor.engine.scene.entity.ArmNode;
import com.nornetor.d.shape.ShapeNode;
import com.nornetor.d.shape.ShapeRegistry;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.aj.text.NameElement;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.a.scene.SocialScene;

public abstract class LevelScene extends TechTreeView {

	/**
	 * Flat list of (id, caption) pairs: id 508 with captions 125 to 132 and 124, merged into
	 * region 0 by the constructor.
	 */
	private final static PairSet RESOURCE_IDS = new PairSet(new int[] { 508, 125, 508, 126, 508, 127, 508, 128, 508,
			129, 508, 130, 508, 131, 508, 132, 508, 124 });

	/**
	 * Kept so that onStateChanged can drop or rebuild the two ground panels; groundMarkerBody
	 * comes from the subclass through createPhysicsBody.
	 */
	private LabelSelectorView groundBody, frontGroundBody, decorFrontBody, decorBackBody, backgroundDecorBody, groundMarkerBody;

	/**
	 * Set in attachTitleNode, one toggle each for captions 125 to 130.
	 */
	private StateNode groundLayer, frontLayer, decorFrontLayer, decorBackLayer, decorLayerC, decorLayerD;

	/**
	 * Filled from the body config's viewport in setSceneModel; its width is the divisor of the
	 * scale in createGroundNode.
	 */
	final private BoundingBox2 groundShape = new BoundingBox2();

	// Each of these handlers provides the edit controls for one kind of node.
	final private TargetPanel rockHandler;
	final private PathRotatePanel boxHandler;
	final private PickSlotPanel ballHandler, pinHandler;
	/**
	 * Not final because onEnter creates it, so handleNode can route particle emitters to it only
	 * once onEnter has run.
	 */
	private ParticleSystemPanel physicsHandler;

	public LevelScene(final SocialScene owner, int focus, int count, ViewConfig vc, Attribute footer) {
		super(owner, focus, count, vc, footer);
		setEditable(false);
		// All four panels get the same third argument; the two for id 583 differ only by caption,
		// 0 and 2.
		rockHandler = (TargetPanel) createEntity(581, 0, 589505315);
		boxHandler = (PathRotatePanel) createEntity(582, 0, 589505315);
		ballHandler = (PickSlotPanel) createEntity(583, 0, 589505315);
		pinHandler = (PickSlotPanel) createEntity(583, 2, 589505315);
		mergeRegion(0, RESOURCE_IDS);
	}

	protected final ShapeRegistry getShapeRegistry() {
		// The level's active cache, the same cache canSelect searches for a node's style.
		return getLevel().getActiveCache();
	}

	/**
	 * Gets the current body node.
	 */
	protected final BaseBody getBody() {
		// setSceneModel casts the model to BaseBody in the same way.
		return (BaseBody) getSceneModel();
	}

	/**
	 * Gets the {@link GameEntityFactory} of the level associated with this scene.
	 */
	protected final GameEntityFactory getEntityFactory() {
		// The level object itself serves as the entity factory.
		return (GameEntityFactory) getLevel();
	}

	@Override
	protected SpriteNode createEntityDef(ShapeNode def, BoundingVolume bounds) {
		DecorStyle ds = (DecorStyle) def;
		final BoundingBox2 b = (BoundingBox2) bounds;
		// Bounds passed in are used as given; when they are null, boundsFor chooses them.
		return new SpriteState(ds, getEntityFactory().findNameMatching((ShapeNode) ds, (String) null), b == null ? boundsFor(ds) : b, null);
	}

	/**
	 * Determines the bounds for the specified {@link DecorStyle}.
	 */
	protected BoundingBox2 boundsFor(DecorStyle def) {
		// Gives the root node as bounds only for a decor with no style; a styled decor gets null.
		return def.getStyle() == null ? (BoundingBox2) getRootNode() : null;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		ListScene ls = getApp();
		// The new node goes into child slot 2 below, after flag 1 is cleared and its bounds are
		// set.
		ArmNode c = (ArmNode) ls.newObjectOfType(26);
		c.setFlag(1, false);
		// Edge gaps of 25 at min x, min y and max x and 200 at max y, each multiplied by the average scale.
		c.setBounds(ls.getAverageScale() * 25.0F, ls.getAverageScale() * 25.0F, ls.getAverageScale() * 25.0F, ls.getAverageScale() * 200.0F);
		setChild(2, c);
		physicsHandler = (ParticleSystemPanel) createEntity(584, 0, 589505315);
		final BaseBody bb = (BaseBody) getSceneModel();
		// The first ground panels are built from the body's title level.
		createGroundBodies(bb.getTitle());
		decorFrontBody = createShapeBody("DecorFront", 1024, 0, "Front Foreground Decor", 127);
		decorBackBody = createShapeBody("DecorBack", 512, 0, "Back Foreground Decor", 128);
		// Tags of the render state's left element group become the group names of the background
		// decor panel, in a list sized to the group.
		final ElementGroup set = bb.getRenderState().getLeftGroup();
		final ObjectArray names = new ObjectArray(set.size(), 0);
		set.addTags(1, 1, names);
		backgroundDecorBody = createMultiShapeBody(StringUtils.toArray(names), 30720,
				1, "Background Decor", 129);
		((KinematicPanel) backgroundDecorBody).addTypeOptions();
		// The subclass supplies this last panel.
		groundMarkerBody = createPhysicsBody();
	}

	@Override
	protected void attachTitleNode(final SceneNode title) {
		super.attachTitleNode(title);
		groundLayer = createTrackedToggle(125, 51);
		frontLayer = createTrackedToggle(126, 52);
		decorFrontLayer = createTrackedToggle(127, 53);
		decorBackLayer = createTrackedToggle(128, 54);
		decorLayerC = createTrackedToggle(129, 55);
		// The sixth toggle gets Integer.MIN_VALUE where the first five take 51 to 55.
		decorLayerD = createTrackedToggle(130, Integer.MIN_VALUE);
	}

	@Override
	protected SceneNode getDefaultChild() {
		return getApp().createDefault(3);
	}

	@Override
	protected void onStateChanged(int state, int oldState) {
		super.onStateChanged(state, oldState);
		// Switches on the previous state: leaving 0 drops both ground panels, leaving 2 rebuilds
		// them from getRules(), and any other state leaves them alone.
		switch (oldState) {
			case 0:
				frontGroundBody = groundBody = null;
				break;
			case 2:
				createGroundBodies(getRules());
		}
	}

	@Override
	protected boolean accepts(ShapeNode sn) {
		// Rejects shapes that carry flag 16; createMultiShapeBody uses it to skip decor styles.
		return !sn.hasAnyFlag(16);
	}

	@Override
	protected LabelSelectorView createTechGroup() {
		// The tech group reads the level's primary cache, while createBlockGroup reads the active
		// cache through getShapeRegistry.
		KinematicPanel plist = (KinematicPanel) createBlockSection(getLevel().getPrimaryCache(), "Physics");
		plist.addKinematicOption();
		return plist;
	}

	@Override
	protected LabelSelectorView createBlockGroup() {
		KinematicPanel plist = (KinematicPanel) createBlockSection(getShapeRegistry(), "Physics");
		plist.addKinematicOption();
		return plist;
	}

	private void createGroundBodies(Level rules) {
		// The default qualifier is read once and given to both panels, which remove it from the
		// qualifiers they list.
		final String tag = rules.getAttributes().getString("groundShapeQualifierDefault");
		// Front ground uses type 8 and amount 3, ground uses type 0 and amount 0; createGroundBody
		// ORs 1 into each type.
		frontGroundBody = createGroundBody(8, 3, "Front Ground", 125, tag);
		groundBody = createGroundBody(0, 0, "Ground", 126, tag);
	}

	protected LabelSelectorView createGroundBody(int types, int amount, String name, int caption, String tag) {
		float extra = getTechScale();
		KinematicPanel plist = (KinematicPanel) createWidget(0, extra, "Physics", new LiteralElement(name), caption);
		String[] names = StringUtils.remove(getLevel().getGroundShapeQualifiers(), tag);
		// types | 1 always sets bit 1, so type 0 becomes 1 and type 8 becomes 9 when the layer is
		// built.
		populateShapeSection(plist, getShapeRegistry().buildLayer(types | 1, 0, null, names, false), amount, extra, null);
		plist.addKinematicOption();
		return plist;
	}

	@Override
	protected LabelSelectorView createPowerGroup() {
		// Pairs tag 2008 with values 1 and 0; since neither is (2008, 2), createShapeSection binds
		// this group to the qualifier attribute.
		return createGroup(new PairSet(new int[] { 2008, 1, 2008, 0 }), 122);
	}

	@Override
	protected final LabelSelectorView createGroup(PairSet params, int caption) {
		return createShapeSection(getShapeRegistry(), params, "Box", "Physics", 1, new NameElement(getResources(), caption), caption);
	}

	@Override
	protected LabelSelectorView createShapeSection(ShapeRegistry source, PairSet tags, String group, String cat,
											 int count, final ElementCounter ec, int caption) {
		NameSyncItem w = (NameSyncItem) super.createShapeSection(source, tags, group, cat, count, ec, caption);
		// Any section whose value source lacks the pair (2008, 2) is bound to the
		// groundShapeQualifierDefault attribute.
		if (!w.getValueSource().contains(2008, 2)) w.setAttributeName("groundShapeQualifierDefault");
		return w;
	}

	@Override
	protected int adjustIndex(ShapeNode bp, int extra) {
		// A shape named Box always goes to index 1; every other shape keeps the passed index.
		return bp.getName().equals("Box") ? 1 : extra;
	}

	protected LabelSelectorView createDecorBody(String group, String cat) {
		float extra = getTechScale();
		NameSyncItem w = (NameSyncItem) createWidget(1, extra, group, new NameElement(getResources(), 130), 130);
		ObjectArray names = getShapeRegistry().buildLayer(1024, 0, cat, null, true);
		// onRenderBegin gets the same (2010, 0) pair that populateSlots uses, before the slots are
		// filled.
		w.onRenderBegin(new PairSet(new int[] { 2010, 0 }));
		populateSlots(w, names, 2010, 0, extra, null);
		return w;
	}

	protected LabelSelectorView createMultiShapeBody(String[] groups, int t, int amount, String txt, int caption) {
		float extra = getBlockScale();
		LabelSelectorView ti = createWidget(0, extra, groups, new LiteralElement(txt), caption);
		ti.setSelected(amount);
		// Candidates are chosen by type t; each one that accepts allows becomes a sprite node
		// tagged (2010, 0).
		ObjectArray names = getShapeRegistry().selectCandidates(t, 1);
		final int c = names.getSize();
		for (int i = 0; i < c; i++) {
			DecorStyle d = (DecorStyle) names.elementAt(i);
			if (accepts(d)) ti.add(addSpriteNode(2010, 0, d, extra, null));
		}
		return ti;
	}

	protected final LabelSelectorView createShapeBody(String prefix, int t, int amount, String txt, int caption) {
		// onEnter calls this with DecorFront and type 1024, and with DecorBack and type 512.
		return createMultiShapeBody(new String[] { prefix }, t, amount, txt, caption);
	}

	protected SceneNode createGroundNode(final int def, float extra) {
		SceneNode node = getLevel().createSprite(2005, def, new SpriteState(null, groundShape));
		// Maps the ground shape width onto the root width: root width 800 over ground width 200
		// gives 4, applied on all three axes.
		float scale = ((BoundingBox2) getRootNode()).getWidth() / groundShape.getWidth();
		node.addFlagsAt(2, 256);
		node.getTransform().scale(scale, scale, scale);
		return placeNode(node, extra);
	}

	@Override
	protected void setSceneModel(final EntityScene scene) {
		super.setSceneModel(scene);
		BaseBody bb = (BaseBody) scene;
		float r = bb.getUnitSize();
		BoundingBox2 b = new BoundingBox2();
		// A square starting at the origin with a side of five unit sizes; a unit size of 32 gives
		// a side of 160.
		float mult = r * 5.0F;
		b.set(0.0F, 0.0F, mult, mult);
		resolveParentLayer((BoundingVolume) b);
		// groundShape is refilled on each model change, so ground nodes made later scale to the
		// new body's viewport.
		bb.getBodyConfig().fillViewport(groundShape);
	}

	@Override
	protected void onHandlerIndexChanged(int index) {
		super.onHandlerIndexChanged(index);
		// Index 1 moves the handler to 0 and index 2 moves it to 1; any other index keeps what the
		// superclass set.
		switch (index) {
			case 1:
				setHandlerIndex(0);
				break;
			case 2:
				setHandlerIndex(1);
		}
	}

	@Override
	public int handlerIndexOf(String group) {
		// DecorBack, DecorFront, Physics and Tech use handler 0; every other group name uses 1.
		return (group.equals("DecorBack") || group.equals("DecorFront") || group.equals("Physics") ||
				group.equals("Tech")) ? 0 : 1;
	}

	@Override
	protected boolean applyAngleStep(SceneNode sn, float pitch, Vector3 mid) {
		Transform m = sn.getTransform();
		// Rotates the node's position about mid in the XY plane: it takes the offset from mid,
		// rotates it by pitch, adds mid back and keeps z.
		Vector3 v = Vector3.obtain(), v2 = Vector3.obtain();
		m.getVector(v);
		v2.x = v.x - mid.x;
		v2.y = v.y - mid.y;
		v2.rotateXY(v2, pitch);
		m.setPosition(v2.x + mid.x, v2.y + mid.y, v.z);
		// Returns the two vectors taken from the pool above.
		Vector3.releaseAll(2);
		// A node whose x is not 20000 also turns its component 2 by pitch when reset() reports bit
		// 4; a revolute joint at x 20000 adjusts its joint angles instead.
		if (sn.getX() != 20000) {
			if ((m.reset() & 4) != 0) {
				m.setComponent(2, m.getComponent(2) + pitch);
			}
		} else if (sn instanceof RevoluteJointEntity) {
			((RevoluteJointEntity) sn).adjustAngles(pitch);
		}
		return true;
	}

	/*
	 * Replaces a styled node by a new node built from its current style.
	 */
	@Override
	protected boolean canSelect(SceneNode focus) {
		// Only a name provider whose name is found in the active cache and which carries a
		// SpriteState is replaced; any other node returns false.
		if (focus instanceof NameProvider) {
			NameProvider sn = (NameProvider) focus;
			GameEntityFactory factory = getEntityFactory();
			DecorStyle ds = (DecorStyle) factory.getActiveCache().findNode(sn.getName());
			if (ds != null) {
				SpriteState ss = (SpriteState) focus.getLevelSet();
				if (ss != null) {
					ss.setLayer(ds);
					// The new node takes the old node's x and y, and its level set now points at
					// the style found above.
					SceneNode newNode = factory.createSprite(focus.getX(), focus.getY(), ss);
					// The old component is deactivated before its node leaves the tree, and the
					// new one is activated only after its node is added.
					focus.getDefaultComponent().deactivateNow();
					focus.getParent().replaceChild(focus, newNode);
					addChild(newNode);
					newNode.getDefaultComponent().activateOwner();
					// Joining the old world transform keeps the replacement where the old node
					// stood.
					newNode.getTransform().concat(focus.getWorldTransform());
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected boolean handleNode(SceneNode sn) {
		// Joints, welds, particle emitters and targets go to their edit panels; a target without a
		// filter, or any other node, falls through to the superclass.
		boolean handled = true;
		if (sn instanceof RevoluteJointEntity) {
			ballHandler.setTarget((ConnectedEntity) sn);
			applyCommand(ballHandler);
		} else if (sn instanceof WeldedEntity) {
			pinHandler.setTarget((ConnectedEntity) sn);
			applyCommand(pinHandler);
		} else if (sn instanceof ParticleEmitterActor) {
			physicsHandler.setTarget((ParticleEmitterActor) sn);
			applyCommand(physicsHandler);
		} else if (sn instanceof TargetActor) {
			Controller2 c = sn.getFilter();
			if (c != null) {
				// Timing index 2 picks the path-rotate panel; any other index picks the target
				// panel.
				if (c.getTiming().index == 2) {
					boxHandler.setTarget((TargetActor) sn);
					applyCommand(boxHandler);
				} else {
					rockHandler.setTarget((TargetActor) sn);
					applyCommand(rockHandler);
				}
			} else {
				handled = false;
			}
		} else
			handled = false;
		return !handled ? super.handleNode(sn) : handled;
	}

	@Override
	protected void copyPosition(SceneNode node, Vector3 local, SceneNode actor, Vector3 world) {
		// Projects the local point to the screen through the body's camera, with both depths
		// measured from the view's component 2, then sets z to 0.
		CameraView onScene = getBody().getTransformState();
		float upright = onScene.getWorldTransform().getComponent(2);
		CameraNode dolly = onScene.getCamera();
		dolly.writeScreenPoint(local.x, local.y, upright - local.z, upright - node.getWorldTransform().getComponent(2), world);
		world.z = 0.0F;
	}

	@Override
	protected SceneNode pickReplacement(SceneNode initiator, SceneNode surface,
														SceneNode body) {
		String name = surface.getName();
		// tw marks target actors, node marks group movers, and mi marks bodies that are neither.
		final boolean tw = body instanceof TargetActor, node = body instanceof GroupMover, mi = !tw && !node;
		final boolean physicsLayer = "Physics".equals(name);
		SceneNode physics = null;
		// A Physics surface takes only target actors, a Tech surface only bodies that are neither,
		// and any other surface only group movers; otherwise null is returned.
		if (physicsLayer ? tw : "Tech".equals(name) ? mi : node) {
			physics = body;
		}
		// Group movers are rescaled to the depth of the surface they are dropped on.
		if (physics != null && node && initiator.getWorldTransform().getComponent(2) != surface.getWorldTransform().getComponent(2)) {
			CameraView onScene = getBody().getTransformState();
			CameraNode camera = onScene.getCamera();
			float ref = onScene.getWorldTransform().getComponent(2);
			float distanceI = initiator.getWorldTransform().getComponent(2) - ref;
			float distanceJ = surface.getWorldTransform().getComponent(2) - ref;
			// Ratio of the camera depth transforms of the initiator's and the surface's distances
			// from the view; it is 2 when the initiator's transformed depth is twice the
			// surface's.
			float size = camera.transformDepth(distanceI) / camera.transformDepth(distanceJ);
			BoundingBox bounds = new BoundingBox(physics.getBounds());
			bounds.scale(size, size, 1.0F);
			NodeUtils.dispatchToSiblings(physics, 2, 1);
			physics.setBounds(bounds);
			Transform m = physics.getTransform();
			// x and y scale by the same factor and z is set to 0, matching bounds scaled in x and
			// y only.
			m.setPosition(m.getComponent(0) * size, m.getComponent(1) * size, 0.0F);
		}
		return physics;
	}

	/**
	 * Builds the panel that onEnter stores as groundMarkerBody.
	 */
	protected abstract LabelSelectorView createPhysicsBody();

	@Override
	protected int getDefaultCount() {
		return 3;
	}
}
