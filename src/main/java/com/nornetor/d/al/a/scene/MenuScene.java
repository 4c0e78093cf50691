/*
 * Gives menu scenes a target container, supplied through onRecycle, into which entries are placed.
 * Window-type entries get a flag and are opened inside the target, while other nodes are added to
 * it directly. onEnter hands the same target to the overlay's layout as its owner. The target
 * holds null until onRecycle has run.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.FramedNode;
import com.nornetor.d.al.animation.ViewConfig;

public class MenuScene extends SceneTitle
{
   private ItemContainer menuTarget;

   public MenuScene(SocialScene parent, int windowWidth, int windowHeight, ViewConfig info)
   {
      super(parent, windowWidth, windowHeight, info);
      setDisplayTitle("SceneMenu");
   }
   
   protected void onRecycle(ItemContainer nodeContainer)
   {
      menuTarget = nodeContainer;
   }

   protected final ItemContainer getMenuTarget()
   {
      return menuTarget;
   }

   protected void addMenuEntry(final SceneNode node)
   {
      if (node instanceof BaseScene)
      {
         final BaseScene window = (BaseScene) node;
         // Only BaseScene entries get flag 16384 at index 3 and open inside the target with -5;
         // plain nodes are simply added.
         window.addFlagsAt(3, 16384);
         window.openWith((SceneNode) menuTarget, -5);
      }
      else menuTarget.add(node);
   }

   @Override
   protected void onEnter()
   {
      super.onEnter();
      final Dispatcher overlay = createOverlay();
      if (overlay != null)
      {
         final FramedNode layout = overlay.getLayout();
         // Either the overlay or its layout may be null, and then the owner is left unset.
         if (layout != null)
         {
            layout.setOwner(getMenuTarget());
         }
      }
   }
}
