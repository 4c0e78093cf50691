/*
 * Menu panel that builds a container of two list items, a play button item and an item of
 * secondary buttons. It sets a padded background as the secondary child and adds frame buttons to
 * the dispatcher. The padding gaps are read when the background is built and scaled by
 * getScale(1). onAction then places child 1 near the bottom of the root's bounds and child 0 in
 * the space above it.
 */
package com.game.scene;

import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.grid.PairSet;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.scene.entity.ArmNode;
import com.nornetor.d.al.animation.BaseFrameNode;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.a.scene.MainScene;
import com.nornetor.d.al.a.scene.SocialScene;

public class ButtonGroupPanel extends MainScene
{
   /**
    * The pair 510, 2 matches the object that addPaddedBackground creates as the padded child.
    */
   private static final PairSet GROUP_IDS = new PairSet(new int[] {510, 2});
   private float gapX;
   private float gapY;
   private boolean useFixedGap;

   public ButtonGroupPanel(SocialScene scene, int ix, int iy, ViewConfig cfg)
   {
      super(scene, ix, iy, cfg, true);

      setFlag(true);
      mergeRegion(0, GROUP_IDS);
      
      // The default gap for both axes; later setPadding calls only affect backgrounds built
      // afterwards.
      setPadding(53.760002f, 53.760002f);
   }

   public void setPadding(float px, float py)
   {
      gapX = px;
      gapY = py;
   }

   @Override
   protected SceneNode getDefaultChild()
   {
      ListScene scene = getApp();
      Dispatcher d = getOverlay();

      SceneNode container = scene.createDefault(2);
      d.setPrimaryChild(container);

      // Both list items use three times the scaled ideal element gap.
      float gap = 3*scene.getScaledValue("listElementGapIdeal", 0);

      BaseFrameNode child1 = scene.addListItem(0, 0, 0, gap);
      BaseFrameNode child2 = scene.addListItem(0, 0, 0, gap);

      TextLayout words = scene.getNode(9);

      addPaddedBackground(d, getResources().getDescription(1634759785));

      addPlayButton(child1, words);
      addSecondaryButtons(child2, words);

      child1.clearStateListeners();

      container.add(child1);
      container.add(child2);

      addFrameButtons(d);

      return d;
   }

   protected void addPaddedBackground(Dispatcher d, String spriteName)
   {
      ListScene scene = getApp();

      SceneNode vChild = (SceneNode)scene.newObjectNoData(510, 2);

      ArmNode padding = (ArmNode)scene.newObjectNoData(26, 1);
      float scale = scene.getScale(1);
      // The gaps set through setPadding become the padding bounds, scaled by the scene's scale
      // factor.
      padding.setBounds(0, gapX*scale, 0, gapY*scale);
      padding.setFlag(1, false);
      padding.addChild(vChild);

      d.setSecondaryChild(padding);
   }

   @Override
   protected StateNode createSplitNode(int i, ElementCounter elementCounter)
   {
      StateNode child = super.createSplitNode(i, elementCounter);
      // Each split node is activated as soon as it is created.
      child.activate();

      return child;
   }

   @Override
   protected void onAction(BoundingBox bRect)
   {
      /*
       * Position the two child nodes inside this panel
       */
      SceneNode parentNode = getCurrentRoot();

      SceneNode nodeA = parentNode.getChild(0);
      SceneNode nodeB = parentNode.getChild(1);

      BoundingBox bMyself = parentNode.getBounds();

      BoundingBox bA = nodeA.getBounds();
      BoundingBox bB = nodeB.getBounds();
      
      float x = bMyself.getX();
      
      // Without a fixed gap, the spare height is split into thirds: for a panel with maxY 300 and
      // height 300, child A 100 high, and child B 80 high with maxY 80, the gap is 40 and yBottom
      // is 180.
      float yBottom = bMyself.maxY - bB.maxY - (useFixedGap
            ? getApp().getScaledValue("buttonGroupEdgeGapIdeal", 1)
            : (bMyself.getHeight()-(bA.getHeight()+bB.getHeight()))/3);
      
      // Both children are offset by half their width from the panel's X.
      nodeB.getValidTransform().setPosition(x-bB.getWidth()*0.5f, yBottom, 0);
      
      // yTop is halfway between the panel's minY and nodeB's minY, which places node A in the
      // space left above node B also where the panel does not start at 0 (the VR view's box).
      float yTop = (yBottom+bB.minY+bMyself.minY)*0.5f;
      nodeA.getValidTransform().setPosition(x-bA.getWidth()*0.5f, yTop, 0);
   }
}
