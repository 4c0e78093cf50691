package com.nornetor.d.al.a.scene;

import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.al.animation.ViewConfig;

/**
 * Confirmation scene that restarts the world.
 */
public class WorldRestartScene extends BaseMenuScene {
   // ── initialization ───────────────────────────────────────────────
   /**
    * Create restart scene.
    * @param parent Parent scene.
    * @param id Scene id.
    * @param flags Scene flags.
    * @param config Scene configuration.
    */
   public WorldRestartScene(SocialScene parent, int id, int flags,
                            ViewConfig config) {
      super(parent, id, flags, config);
      setDisplayTitle("SceneGameWorldRestart");
   }

   /**
    * The confirmation text is the resource description with this fixed id.
    */
   @Override
   protected ElementCounter getLabels() {
      return createLabel(getResources()
         .getDescription(1919251299));
   }

   /**
    * Confirming returns to the main menu. This assumes the game manager is a BaseGameScreen.
    */
   @Override
   protected void onConfirmPressed() {
      BaseGameScreen gm = (BaseGameScreen)getGameManager();
      gm.showMainMenu();
   }
}// class
