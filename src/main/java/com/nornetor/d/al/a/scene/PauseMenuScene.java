package com.nornetor.d.al.a.scene;

import com.nornetor.engine.core.AppScreen;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.c.scenes.OptionsMenuBuilder;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.LivesManager;
import com.nornetor.d.game.SaveGame;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.al.animation.BaseFrameNode;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.FloatControl;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;

/**
 * Pause overlay menu.
 */
public class PauseMenuScene extends MenuScene {
   // ── data member(s) ───────────────────────────────────────────────
   /** when set, entries 42 and 43 call the game screen directly */
   private boolean                  useGameScreen;

   /** input pairs merged into region 0 */
   private final PairSet            inputMap;

   /** list item style for the rows, -1 to add rows to the frame itself */
   private int                      pendingIndex;

   /** whether row 3 gets the extra entry */
   private final boolean            hasExtraOption;

   private BaseScene                resumeTarget;
   private BaseScene                exitTarget;

   /** value applied to a float control frame after the last row */
   private float                    offset;

   // ── initialization ───────────────────────────────────────────────
   /**
    * Create pause overlay.
    * @param parent Parent scene.
    * @param id Scene id.
    * @param flags Scene flags.
    * @param config Scene configuration.
    * @param hasExtraOption True to show extra option row.
    */
   public PauseMenuScene(SocialScene parent, int id, int flags,
                         ViewConfig config, boolean hasExtraOption) {
      super(parent, id, flags,config);
      // Each pair couples category 508 with one entry id. Ids 41 to 45 are the ones the rows below
      // create, and canHandle dispatches 41, 42 and 43.
      this.inputMap = new PairSet(new int[]{
                  508, 41,
                  508, 42,
                  508, 43,
                  508, 44,
                  508, 45,
                  508, 47,
                  508, 46,
                  508, 20,
                  508, 21});

      // Keeping -1 makes setNode put every entry into the frame itself instead of into new list
      // items.
      pendingIndex = -1;
      this.hasExtraOption = hasExtraOption;
      mergeRegion(0, this.inputMap);
      // These are the targets for entries 42 and 43. When either is null, canHandle opens screen
      // 538 or 537 instead.
      this.resumeTarget = createChild(538, 0,
                                      new ViewConfig());
      this.exitTarget = createChild(537, 0,
                                    new ViewConfig());
      setDisplayTitle("SceneGamePaused");
   }

   /**
    * Set whether entries 42 and 43 call the game screen directly.
    * @param useGameScreen New useGameScreen value.
    */
   public void setUseGameScreen(boolean useGameScreen) {
      this.useGameScreen = useGameScreen;
   }

   /**
    * Assumes the game manager is a BaseGameScreen whose current level is a Campaign. Any other
    * type fails the cast.
    */
   protected final Campaign getGameState() {
      return (Campaign)((BaseGameScreen)getGameManager()).getCurrentLevel();
   }

   // ── scene(s) ─────────────────────────────────────────────────────
   @Override
   public void onEnter() {
      super.onEnter();
   }

   /**
    * The labels node is added before the overlay, and the overlay is returned as the default
    * child.
    */
   @Override
   protected SceneNode getDefaultChild() {
      ListScene app = getApp();
      Dispatcher overlay = buildMenu();

      accepts(app.newRefAt(1885435251));
      addChildNode(overlay);
      return overlay;
   }

   protected Dispatcher buildMenu() {
      Dispatcher overlay = getOverlay();
      BaseFrameNode frame = getApp().addDefaultListItem();
      add(frame);
      setNode(frame);
      overlay.setPrimaryChild(frame);
      return overlay;
   }

   /**
    * Rows are built by calling addEntityWith with index 0, 1, 2 and so on until it returns false.
    * That happens at index 5, so there are always six calls. A FloatControl gets a fresh list item
    * for each call. Any other frame gets either new items in the pendingIndex style or the frame
    * itself.
    */
   protected void setNode(ItemContainer frame) {
      ListScene app = getApp();
      if(frame instanceof FloatControl) {
         FloatControl dr = (FloatControl)frame;
         boolean cont = true;
         int index = 0;
         while(cont) {
            BaseFrameNode row = app.addListItem(0, 0, 0, 0.0F);
            cont = addEntityWith(index, row, row.getTexture());

            dr.childAdded(row);
            // This is applied once, after the last row. An offset of 0 leaves the control's value
            // untouched.
            if(!cont && (offset != 0.0F)) {
               dr.setValue(offset);
            }

            ++(index);
         }
      } else {
         BaseFrameNode row = (BaseFrameNode)frame;
         boolean cont = true;
         int index = 0;
         while(cont) {
            BaseFrameNode entry;
            if(pendingIndex != -1) {
               entry = app.addListItem(0, 0, pendingIndex, 0.0F);
            } else {
               entry = row;
            }

            cont = addEntityWith(index, entry, entry.getTexture());
            // When the entry is the frame itself, it is not added into itself.
            if(entry != row) {
               row.add(entry);
            }

            ++(index);
         }
      }
   }

   /**
    * Index 5 is the only one that returns false and so ends the row loop. Indices outside 0 to 5
    * add nothing and return true.
    */
   protected boolean addEntityWith(int index, ItemContainer row,
                                   TextLayout font) {
      boolean cont = true;
      switch(index) {
         case 0:
            createStateEntry(row, font);
            break;
         case 1:
            addResumeItem(row, font);
            break;
         case 2:
            addBackItem(row, font);
            break;
         case 3:
            addExtraItem(row, font);
            break;
         case 4:
            addQuitItem(row, font);
            break;
         case 5:
            showStaticPanel(row, font);
            cont = false;
            break;
      }

      return cont;
   }

   protected void createStateEntry(ItemContainer row,
                                   TextLayout font) {
      StateNode frame = addEntityWith(41,
         getApp().newRefAt(1919251309),
         font);
      frame.peekComponent().setMode(65541);
      row.add(frame);
   }

   protected void addResumeItem(ItemContainer row,
                                TextLayout font) {
      row.add(addEntityWith(42,
         getApp().newRefAt(1919251316),
         font));
   }

   /**
    * The row stays empty when hasExtraOption is false or when createElement returns null.
    */
   protected void addExtraItem(ItemContainer row,
                               TextLayout font) {
      if(hasExtraOption) {
         StateNode frame = getApp().createElement(44,
            font, this);

         if(frame != null) {
            row.add(frame);
         }
      }
   }

   protected void addQuitItem(ItemContainer row,
                              TextLayout font) {
      SceneNode frame = addEntityWith(45,
         getApp().newRefAt(1751477360),
         font);

      sendScreenRequest(frame.peekComponent(), 2, 549, 0);
      row.add(frame);
   }

   /**
    * The row is ignored here. The option buttons go into the menu target handed over through
    * onRecycle.
    */
   protected void showStaticPanel(ItemContainer row,
                                  TextLayout label) {
      OptionsMenuBuilder.addMenuButtons(this, getMenuTarget(), label);
   }

   protected void addBackItem(ItemContainer row,
                              TextLayout font) {
      row.add(addEntityWith(43,
         getApp().newRefAt(2020041069),
         font));
   }

   /**
    * The superclass gets the first chance. Only nodes it leaves unhandled are dispatched here by
    * id.
    */
   @Override
   protected boolean canHandle(SceneNode node) {
      boolean handled = super.canHandle(node);
      if(!handled) {
         BaseGameScreen gm = (BaseGameScreen)getGameManager();
         AppScreen sm = getSceneManager();
         switch(node.getY()) {
            case 41:
               handled = advanceFocus();
               break;
            case 42:
               if(canResume()) {
                  // With useGameScreen set, entry 42 goes to the main menu instead of the resume target.
                  if(useGameScreen) {
                     gm.showMainMenu();
                  } else {
                     BaseScene scene = this.resumeTarget;
                     if(scene != null) {
                        sm.pushView(scene);
                     } else {
                        sm.openScreen(538);
                     }
                  }
               }
               // Reported as handled even when canResume refused. In that case canResume has
               // already shown game over.
               handled = true;
               break;
            case 43:
               // With useGameScreen set, entry 43 shows game over instead of the exit target.
               if(useGameScreen) {
                  gm.showGameOver();
               } else {
                  BaseScene scene = this.exitTarget;
                  if(scene != null) {
                     sm.pushView(scene);
                  } else {
                     sm.openScreen(537);
                  }
               }
               handled = true;
               break;
            default:
               handled = false;
               break;
    } }

      return handled;
   }

   /**
    * Check whether resume may proceed; shows game over instead while the
    * last life of an active run is in use.
    * @return True if resume should proceed.
    */
   private boolean canResume() {
      // The current level and its run must be non-null here.
      SaveGame gs = getGameState();
      LivesManager lm = gs.getLives();
      // Only the case of exactly one life left during an active run blocks resuming.
      if((lm != null) && (lm.getLives() == 1) && gs.getRun().isActive()) {
         ((BaseGameScreen)getGameManager()).showGameOver();
         return false;
      }

      return true;
   }

   /**
    * This is reached through entry 41. It reports handled even when tryQuit drops the request.
    */
   @Override
   protected boolean advanceFocus() {
      tryQuit();
      return true;
   }

   protected boolean tryQuit() {
      AppScreen sm = getSceneManager();
      boolean done;
      // While the scene manager is busy, the request is dropped, not queued.
      if(!sm.hasPendingRequest()) {
         sm.openScreen(556);
         done = true;
      } else {
         done = false;
      }

      return done;
   }
}// class
