/*
 * Builds a scene for one item picked by an integer index carried in its ViewConfig. The
 * constructor looks up an indexed title label and an indexed footer label. The list gets a single
 * button, and the caption is drawn from the index's tile group. Pressing the button loads an
 * indexed link label and finishes the scene. The index is read once at construction and then
 * shared by createCaption and canHandle, so every lookup follows the same item.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ViewConfig;

public class ItemScene extends ImageListScene
{
   private static final PairSet itemIds = new PairSet(new int[] {
      (508), (57)
   });
   
   private int itemIndex;
   
   public ItemScene(SocialScene sceneApp, int windowW, int windowH, ViewConfig config)
   {
      super(sceneApp, windowW, windowH, config, true);
      // A config value that is not an Integer, null included, falls back to index 0;
      // createForIndex builds a config of the expected shape.
      itemIndex = ((config.value instanceof Integer) ? ((Integer) config.value).intValue() : 0);
      // Copies the static id set so that adding this item's own pair leaves the shared set
      // unchanged for other instances.
      final PairSet itemRegion = new PairSet(itemIds);
      itemRegion.add(597, itemIndex + 0);
      mergeRegion(0, itemRegion);
      final StringTable table = sceneApp.getStringTable();
      final String itemTitle = table.getLabel(FourCc.packWithIndex((1868640304), itemIndex));
      final String promptPattern = table.getLabel(FourCc.packWithIndex((1868836912), itemIndex));
      if (itemTitle != null)
      {
         final String prompt;
         // A title with format arguments is filled with a description from the same table; any
         // other title is used as it is.
         if (StringUtils.hasFormatArgs(itemTitle))
            prompt = StringUtils.format(itemTitle, (Object) table.getDescription((1634759785)));
         else prompt = itemTitle;
         (this).setNode(sceneApp.newNamedRef(prompt));
      }
      if (promptPattern != null)
         (this).setFooterImage(sceneApp.newNamedRef(promptPattern));
   }

   public static ViewConfig createForIndex(final int i)
   {
      return ViewConfig.wrap(new Integer(i));
   }

   @Override
   protected void populate(ItemContainer container)
   {
      final SceneNode button = addEntityWith((63), getApp().newRefAt((1819567983)), getHeaderColor());
      (container).add(button);
   }

   @Override
   protected SceneNode createCaption()
   {
      final ListScene app = getApp();
      // Uses the same pair (597, itemIndex) that the constructor merged into region 0.
      return app.createPath(app.getTileGroup((597), itemIndex + 0), app.getAverageScale());
   }

   @Override
   protected boolean canHandle(SceneNode node)
   {
      boolean handled = super.canHandle(node);
      if (!handled)
      {
         switch (node.getX())
         {
         case (508):
            switch (node.getY())
            {
            case (63):
               GameEngine engine = getGame();
               final int linkId = FourCc.packWithIndex((1869951024), itemIndex);
               String linkUrl = engine.getLocalization().getLabel(linkId);
               if (linkUrl != null)
               {
                  engine.load(linkUrl);
                  finishNow();
               }
               // Marked handled even when no link label exists for this index, so the press is
               // consumed while the scene stays open.
               handled = true;
               break;
            }
            break;
         }
      }
      return handled;
   }
}
