/*
 * Shows a prompt advertising other games. The constructor looks up a title label and a footer
 * pattern, formatting the pattern with another label when that label exists. The list gets one
 * button, and the caption is built from tile group (596, 0). Pressing the button loads the store
 * link, records MoreGamesStatus as Done in the controller properties and finishes the scene.
 * onLayout stamps the current time under MoreGamesPromptTimeLast in those same properties.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.StoreLookup;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.al.animation.ViewConfig;

public class MoreGamesScene extends ImageListScene
{
   private static final PairSet moreGamesIds = new PairSet(new int[] {
      (508), (63),
      (596), (0)
   });
   
   private final StoreLookup moreGamesLink;
   
   public MoreGamesScene(SocialScene sceneApp, int windowW, int windowH, ViewConfig config)
   {
      super(sceneApp, windowW, windowH, config, true);
      moreGamesLink = sceneApp.getContext().getStoreLookup();
      // Copied so this instance's region does not share the static set.
      mergeRegion(0, new PairSet(moreGamesIds));
      final StringTable table = sceneApp.getStringTable();
      final String promptTitle = table.getLabel((1836020327));
      final String promptPattern = table.getLabel((1836020340));
      if (promptTitle != null)
         (this).setNode(sceneApp.newNamedRef(promptTitle));
      if (promptPattern != null)
      {
         final String backstory = table.getLabel((1886741100));
         final String prompt;
         // The footer is the pattern filled with the backstory label, or the raw pattern when that
         // label is missing.
         if (backstory != null)
            prompt = StringUtils.format(promptPattern, (Object) backstory);
         else prompt = promptPattern;
         (this).setFooterImage(sceneApp.newNamedRef(prompt));
      }
   }
   
   public static ViewConfig createEmptyUnit()
   {
      return ViewConfig.wrap(null);
   }
   
   @Override
   protected void onLayout()
   {
      // The time is stored in milliseconds from System.currentTimeMillis, after the base layout
      // has run.
      super.onLayout();
      /* remember when the prompt was last shown */
      getGame().getBaseScene().getController().getProperties().setLong("MoreGamesPromptTimeLast", System.currentTimeMillis());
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
      SocialScene app = (SocialScene) getApp();
      SceneNode graphic = null;
      TileGroup group = app.getTileGroup((596), (0));
      // A missing tile group leaves the caption null.
      if (group != null)
      {
         // Frames are built from the group's first offset with a count of 1.
         graphic = app.buildFrames(group, 1, group.getOffset(0));
      }
      return graphic;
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
               StoreLookup link = engine.getStoreLookup();
               String linkUrl = link.getValue();
               // A null link value leaves the scene open and the status unchanged, but the press
               // is still marked handled below.
               if (linkUrl != null)
               {
                  engine.load(linkUrl);
                  // The status is written only after a load has been requested, so it marks a
                  // followed link rather than a shown prompt.
                  engine.getBaseScene().getController().getProperties().set(
                          "MoreGamesStatus", (Object) "Done");
                  finishNow();
               }
               handled = true;
               break;
            }
            break;
         }
      }
      return handled;
   }
}
