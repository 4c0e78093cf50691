/*
 * Sets four scales from the constructor, then builds sky layers from the shape registry when the
 * scene is entered. attachTitleNode creates state toggles for the layers. handleNode takes over
 * effects whose x is 20020 by attaching them to one shared trail sprite. setViewMode switches five
 * child components of the battle scene.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.actor.AnimatedNode;
import com.nornetor.d.l.d.actor.BattleScene;
import com.nornetor.d.l.d.actor.Deployable;
import com.nornetor.d.l.d.actor.LabeledUnit;
import com.nornetor.d.l.d.actor.Launcher;
import com.nornetor.d.l.d.actor.SpriteLayerBase;
import com.nornetor.d.l.d.level.LevelScene;
import com.nornetor.d.l.a.techtree.NameSyncItem;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.LabelSelectorView;
import com.nornetor.d.tag.Attribute;
import com.nornetor.d.aj.text.NameElement;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.arrays.ObjectArray;

/**
 * Level scene with a decor layer, a hill layer and an optional foreground layer. Each layer's
 * NameElement and state node share the same layer id.
 */
public abstract class SkySceneBase extends LevelScene {

   private static final int DECOR_LAYER_ID = 131;
   private static final int HILL_LAYER_ID = 132;
   private static final int FOREGROUND_LAYER_ID = 124;
   /**
    * A single trail sprite is created in the constructor and reused for every matching effect in
    * handleNode.
    */
   private final BonusEffectSprite trailShape;
   private StateNode decorNode;
   private StateNode hillNode;
   private StateNode foregroundNode;
   private LabelSelectorView decorLayer, hillLayer, foregroundLayer;

   public SkySceneBase(final SocialScene parent, final int id, final int state, final ViewConfig viewConfig, final Attribute data, final float hillStart, final float hillOffset, final float hillMinStart, final float hillMinEnd) {
      super(parent, id, state, viewConfig, data);
      // The tech scale sizes the hill and foreground layers, the extra group and the trail. The
      // data scale sizes the decor layer. These setters run before createTrailShape, which reads
      // the tech scale.
      setTechScale(hillMinStart);
      setObjectScale(hillOffset);
      setBlockScale(hillStart);
      setDataScale(hillMinEnd);
      trailShape = createTrailShape();
   }

   protected final BattleScene getSceneNode() {
      return (BattleScene)getBody();
   }
   
   protected final SpriteLayerBase getSkyData() {
      return (SpriteLayerBase)getEntityFactory();
   }

   @Override
   public void onEnter() {
      super.onEnter();
      decorLayer = createDecorLayer();
      hillLayer = createHillLayer();
      // This stays null when the sky data has no foreground qualifiers.
      foregroundLayer = createForegroundLayer();
   }
   
   @Override
   protected void attachTitleNode(final SceneNode interfaceNode) {
      super.attachTitleNode(interfaceNode);
      decorNode = createTrackedToggle(DECOR_LAYER_ID, Integer.MIN_VALUE);
      hillNode = createTrackedToggle(HILL_LAYER_ID, Integer.MIN_VALUE);
      // The foreground toggle follows the same null check as createForegroundLayer, so a toggle
      // exists only when that layer can be built.
      if (getSkyData().getSkyForegroundShapeQualifiers() != null)
         foregroundNode = createTrackedToggle(FOREGROUND_LAYER_ID, Integer.MIN_VALUE);
   }
   
   @Override
   protected LabelSelectorView createPhysicsBody() {
      getSkyData();
      return createDecorBody("DecorFront", "GNDSURF_0");
   }

   protected LabelSelectorView createDecorLayer() {
      // The decor group comes from the body's background layer, while the hill and foreground
      // groups come from the scene node's background layer.
      final LabeledUnit backgroundGroup = (LabeledUnit)((AnimatedNode)getBody().getBackgroundLayer()).getGroup();
      final float decorId = getDataScale();
      // decorId holds the data scale and serves as both the widget scale and the populate scale.
      final NameSyncItem layer = (NameSyncItem)createWidget(1, decorId, new String[] { "DecorBack", "DecorFront", "Physics" }, new NameElement(getResources(), DECOR_LAYER_ID), DECOR_LAYER_ID);
      final ObjectArray result = getShapeRegistry().buildLayer(1024, 1, backgroundGroup.getSecondaryName(), getSkyData().getPlantShapeQualifiers(), true);
      final PairSet kindSet = new PairSet(new int[] { 2010, 0, 2008, -2 });
      layer.onRenderBegin(kindSet);
      // Unlike the hill and foreground layers, decor is populated at the data scale and without
      // the root bounds.
      populateSlots(layer, result, 2010, 0, decorId, null);
      return layer;
   }

   @Override
   protected LabelSelectorView createDataGroup() {
      return createNameSection(getShapeRegistry(), null, "BGSky", 2010, 0);
   }

   protected LabelSelectorView createHillLayer() {
      final LabeledUnit backgroundGroup = (LabeledUnit)((AnimatedNode)getSceneNode().getBackgroundLayer()).getGroup();
      final NameSyncItem layer = (NameSyncItem)createWidget(1, getTechScale(), backgroundGroup.getFrames(), new NameElement(getResources(), HILL_LAYER_ID), HILL_LAYER_ID);
      final ObjectArray result = getShapeRegistry().buildLayer(0, 4, backgroundGroup.getPrimaryName(), getSkyData().getHillShapeQualifiers(), true);
      final int[] shapeQualifiers = new int[] { 2010, 0 };
      layer.setAttributeName("hillShapeQualifier");
      // The hill layer renders with a single qualifier pair and records its choice under
      // "hillShapeQualifier".
      layer.onRenderBegin(new PairSet(shapeQualifiers));
      populateSlots(layer, result, 2010, 0, getTechScale(), getRootNode());
      return layer;
   }

   protected LabelSelectorView createForegroundLayer() {
      final String[] shapeQualifiers = getSkyData().getSkyForegroundShapeQualifiers();
      if (shapeQualifiers == null) return null;
      final LabeledUnit backgroundGroup = (LabeledUnit)((AnimatedNode)getSceneNode().getBackgroundLayer()).getGroup();
      // Unlike the decor and hill layers, onRenderBegin is not called for this layer before it is
      // populated.
      final NameSyncItem layer = (NameSyncItem)createWidget(1, getTechScale(), (String)null, new NameElement(getResources(), FOREGROUND_LAYER_ID), FOREGROUND_LAYER_ID);
      final ObjectArray result = getShapeRegistry().buildLayer(0, 4, backgroundGroup.getTertiaryName(), shapeQualifiers, true);
      layer.setAttributeName("skyForegroundShapeQualifier");
      populateSlots(layer, result, 2010, 0, getTechScale(), getRootNode());
      return layer;
   }

   @Override
   protected LabelSelectorView createExtraGroup() {
      // Four pairs are added to the set before the tech section is built. Ground node 1 is added
      // before ground node 0.
      final PairSet active = new PairSet(4, 8);
      active.add(20000, 0);
      active.add(20000, 2);
      active.add(20001, 0);
      active.add(2007, 0);
      final float skyHeight = getTechScale();
      final LabelSelectorView group = super.createTechSection(active);
      group.setSlotIndex(0);
      group.add(createGroundNode(1, skyHeight));
      group.add(createGroundNode(0, skyHeight));
      return group;
   }

   protected BonusEffectSprite createTrailShape() {
      final BonusEffectSprite result = (BonusEffectSprite)createEntity(602, 0, 589505315);
      result.addFlagsAt(2, 16);
      result.setScale(getTechScale());
      return result;
   }

   // mode 1 enables child 3 only; mode 0 enables children 4, 6, 7 and 11
   @Override
   protected void setViewMode(final int m) {
      super.setViewMode(m);
      final boolean v0 = m == 1;
      // Any other mode, such as 2, turns all five components off.
      final boolean v1 = m == 0;
      final boolean v2 = m == 0;
      final BattleScene battleModel = getSceneNode();
      battleModel.getChild(3).peekComponent().setFlagState(v0);
      battleModel.getChild(4).peekComponent().setFlagState(v1);
      battleModel.getChild(7).peekComponent().setFlagState(v1);
      battleModel.getChild(6).peekComponent().setFlagState(v1);
      battleModel.getChild(11).peekComponent().setFlagState(v2);
   }

   @Override
   protected boolean handleNode(final SceneNode effect) {
      boolean handled;
      // A matching effect is cast to Launcher and becomes the trail's strip. Because the ||
      // short-circuits, the superclass handler does not see that effect.
      if (effect.getX() == 20020) {
         trailShape.setStrip((Launcher)effect);
         add(trailShape);
         handled = true;
      } else {
         handled = false;
      }
      return handled || super.handleNode(effect);
   }

   @Override
   public void release(final SceneNode child, final Vector3 v) {
      super.release(child, v);
      // After the superclass release, any Deployable has its speed reset.
      if (child instanceof Deployable)
         ((Deployable)child).resetSpeed();
   }
}
