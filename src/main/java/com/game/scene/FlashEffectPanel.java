package com.game.scene;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.grid.PairSet;
import com.nornetor.actor.BaseEffect;
import com.nornetor.d.l.d.actor.SpriteLayerBase;
import com.nornetor.d.l.d.c.result.FacebookSignInButton;
import com.nornetor.d.l.d.c.result.LevelScene;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.a.scene.SocialScene;

/**
 * Panel that, while in state 2, spawns a flash effect at the centre of a randomly chosen
 * transition node, at most once per period.
 */
public class FlashEffectPanel extends FacebookSignInButton
{
   private static final PairSet CHILD_IDS = new PairSet(new int[] {605, 0, 606, 0, 607, 0, 608, 0, 598, 0});

   private BaseEffect flashLayer;
   private int elapsedTicks;
   private ChartWidget sprite;
   private boolean hasHighlight = false;

   public FlashEffectPanel(SocialScene scene, int id, int kind, ViewConfig cfg)
   {
      super(scene, id, kind, cfg);

      mergeRegion(0, CHILD_IDS);
      setNext(568, 0);
   }


   @Override
   public void onPostLayout()
   {
      super.onPostLayout();

      SceneEffects.applyHighlight(this);

   }

   @Override
   protected SceneNode getDefaultChild()
   {
      LevelScene scene = (LevelScene)getApp();
      Dispatcher d = (Dispatcher)super.getDefaultChild();

      SceneNode map = scene.createSquare(1, true);

      SpriteLayerBase layer = (SpriteLayerBase)scene.getLevelGame();

      BaseEffect flashLayer = scene.createEffect(layer, 20012, 0);
      flashLayer.addFlagsAt(2, 4);
      flashLayer.reserve(2, 3);
      // Kept so that onKindSet can spawn effects on this same layer.
      this.flashLayer = flashLayer;

      map.setChild(0, flashLayer);

      d.setTrailing(map);

      return d;
   }

   @Override
   protected SceneNode createContent(ItemContainer ai[], int type)
   {
      ListScene scene = getApp();
      SceneNode item = scene.createElementGap(type);

      SceneNode itemGroup = scene.createDefault(2);

      if (hasHighlight)
      {
         ObjectArray layers = ((BaseGameScreen)getGameManager()).buildLevelList(true);
         if (layers != null && layers.getSize() > 0)
         {
            ChartWidget sprite = (ChartWidget)scene.newObjectOfType(605);
            sprite.setup(getHeaderColor(), layers, item);
            this.sprite = sprite;
            itemGroup.setChild(1, sprite);
         }
      }

      itemGroup.addFlagsAt(2, 128);
      itemGroup.setChild(0, item);
      // Callers receive the bare item through ai[0], not the centring wrapper that is returned.
      ai[0] = item;

      SceneNode horzCenter = scene.createEdgeGap(1, 1);
      horzCenter.addChild(itemGroup);
      return horzCenter;
   }

   @Override
   protected void onKindSet(int kind)
   {
      super.onKindSet(kind);

      if (getState() == 2)
      {
         int transists[] = getPageCount();
         if (transists != null)
         {
            int count = transists.length;
            int image_id = transists[MathUtil.randomInt(count)];

            SceneNode dispStyle = getMenuTarget().get(image_id);

            SceneNode backNode = getOverlay().getTrailing();

            int elapsed = getElapsed();
            // The 1000 ticks are split evenly across the transitions, e.g. 4 transitions give a
            // period of 250.
            int period = 1000/count;
            // Worked example with period 250, elapsedTicks 0 and kind 16: elapsed 260 gives delta
            // 260, which is not below 250, so it spawns and elapsedTicks becomes 250; on the next
            // tick the delta is 26, so it does not spawn again.
            int deltaTicks = elapsed - elapsedTicks;

            // Spawn at most one effect per period, on the tick that crosses it
            if (deltaTicks >= period)
            {
               LevelScene lScene = (LevelScene)getApp();
               BoundingBox bounds = dispStyle.getBounds();
               // Every obtain here must be matched by the release below on the same path, after
               // hitTest has used the vector.
               Vector3 center = Vector3.obtain();
               bounds.getCenter(center);
               dispStyle.transformPoint(backNode, center);
               flashLayer.hitTest(2, center, 5.0f);
               Vector3.release();

               // Advancing by whole periods instead of jumping to elapsed keeps spawns on
               // multiples of the period.
               elapsedTicks += deltaTicks - deltaTicks % period;
            }
         }
      }
   }
}
