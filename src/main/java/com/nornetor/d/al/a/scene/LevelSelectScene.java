package com.nornetor.d.al.a.scene;

import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.ScreenParams;
import com.nornetor.engine.core.Sprite;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.ElementGroup;
import com.nornetor.d.game.Level;
import com.nornetor.d.game.LevelGame;
import com.nornetor.d.game.LivesManager;
import com.nornetor.d.grid.CellIndex;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.ViewConfig;

/**
 * Level selection menu base class.
 */
public class LevelSelectScene extends SceneTitle {
   // ── constant(s) ──────────────────────────────────────────────────
   static private final int         DEFAULT_INDEX = 0;

   private final int                columns;

   private final int                backTarget;

   private final int                defaultIndex;

   // ── data member(s) ───────────────────────────────────────────────
   /** command id sent with a highlight path, -1 for none */
   private int                      pendingLevel;

   /** command argument sent with a highlight path */
   private int                      pendingStage;

   /** scene shown when no lives are left */
   private final BaseScene  levelSelectPage;

   // ── initialization ───────────────────────────────────────────────
   /**
   * Create level selection scene.
   * @param parent Parent scene.
   * @param id Scene id.
   * @param flags Scene flags.
   * @param config Scene configuration.
   */
   public LevelSelectScene(SocialScene parent, int id, int flags,
                           ViewConfig config) {
      super(parent, id, flags,config);
      this.columns = 2;
      this.backTarget = 556;
      this.defaultIndex = DEFAULT_INDEX;
      this.pendingLevel = -1;
      this.pendingStage = 0;

      Campaign gd = getGameState();
      BaseScene scene;
      // The lives page is created only when the campaign has a lives manager and the engine a
      // purchase manager. Otherwise it is null.
      if((gd.getLives() != null) && (getGame().getPurchases() != null)) {
         scene = createChild(533, 0,
            ViewConfig.wrap(gd));
      } else {
         scene = null;
      }

      this.levelSelectPage = scene;

      // only one level set available
      if(gd.getCurrentLevelSet().size() == 1) {
         setActive(true);
      }

      setDisplayTitle("SceneLevelSelect");
   }

   @Override
   public void onPostLayout() {
      Campaign gs = getGameState();
      // While flag 262144 in word 3 is set: on scene 542 the current level is selected again,
      // otherwise the scene goes back.
      if(hasFlagWord(3, 262144)) {
         if(getGameManager().getCurrentSceneId() == 542) {
            selectLevel(gs.getCurrentLevelSetIndex(),
               gs.getCurrentLevelIndex());
         } else {
            getSceneManager().requestBack();
      }  }

      super.onPostLayout();
   }

   /**
    * Assumes the game manager is a BaseGameScreen whose HUD manager is a LevelGame.
    */
   protected final LevelGame getLevelRecord() {
      return (LevelGame)((BaseGameScreen)getGameManager())
               .getHudManager();
   }

   protected final Campaign getGameState() {
      return (Campaign)
               ((BaseGameScreen)getGameManager()).getCurrentLevel();
   }

   protected final ElementGroup getProgress() {
      return getGameState().getCurrentLevelSet();
   }

   protected final int getLevelCount() {
      return getProgress().size();
   }

   /**
    * Navigate to the selected level.
    * @param levelSet Level set.
    * @param level Level index.
    * @return False if no lives are left.
    */
   protected boolean selectLevel(int levelSet, int level) {
      Campaign gs = getGameState();
      LivesManager lm = gs.getLives();
      boolean continuing = true;

      // Zero lives pushes the lives page and returns false. This is the only way to get false.
      if((lm != null) && (lm.getLives() == 0)) {
         getSceneManager().pushView(this.levelSelectPage);
         continuing = false;
      } else {
         // Only indexes that changed are written back.
         if(levelSet != gs.getCurrentLevelSetIndex()) {
            gs.setCurrentLevelSetIndex(levelSet);
         }

         if(level != gs.getCurrentLevelIndex()) {
            gs.setCurrentLevelIndex(level);
         }

         com.nornetor.engine.core.BaseScene gm = getGameManager();
         PairSet path = null;
         if(pendingLevel != -1) {
            Level ld = gs.getCurrentLevel();
            CellIndex cellIndex = getLevelRecord().getContainer();
            path = ld.filterHighlight(
               ld.computeHighlight(cellIndex, gs.createSaveEntry(getGame(), ld)),
               cellIndex, gm.getController().getProperties());
         }

         // A non-null path is sent as message type 2 with pendingLevel and pendingStage.
         if(path != null) {
            sendCommand(new Sprite(2, new ScreenParams(pendingLevel, pendingStage,
               ViewConfig.wrap(path))));
         } else {
            int levelIndex = findLevelIndex(levelSet, level);
            // The fallback is a command to screen 556. When a level index is found, it is nested
            // as the config of a 553 command that carries that index.
            Sprite message = new Sprite(1, new ScreenParams(556, 0,
               new ViewConfig()));

            if(levelIndex != -1) {
               ScreenParams command = new ScreenParams(553, 0,
                                     ViewConfig.wrap(new Integer(levelIndex))
                                                  .setConfig(message));
               message = new Sprite(1, command);
            }

            // A message without flag 2 has its mode flags (7) replaced by flag 2: the level is
            // pushed over this list.
            if(!message.hasAnyFlag(2)) {
               message.removeFlags(7);
               message.addFlags(2);
            }

            sendCommand(message);
         }
      }

      return continuing;
   }

   protected void sendCommand(Sprite message) {
      AppScreen sm = getSceneManager();
      sm.attach(message);
   }

   /**
    * Returns -1 here, so only the 556 command is sent unless a subclass maps the level.
    */
   protected int findLevelIndex(int levelSet, int level) {
      return -1;
   }
}// class
