/*
 * Builds the help menu's list of entries. getDefaultChild reads the option set from the game
 * screen and adds frames to one list item in call order: a tutorial entry, an entry that is always
 * present, optional entries gated by option flags, store state or string lookups, and a closing
 * entry. Each frame gets a screen request, and the overlay is returned with the list as its
 * primary child.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.StoreLookup;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.c.scenes.GameplayState;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.game.SaveGame;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.al.animation.BaseFrameNode;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ViewConfig;

/**
 * Help menu listing the enabled help entries.
 */
public class HelpMenuScene extends SceneTitle {
   // ── initialization ───────────────────────────────────────────────
   /**
    * Create help menu scene.
    * @param parent Parent scene.
    * @param id Scene id.
    * @param flags Scene flags.
    * @param config Scene configuration.
    */
   public HelpMenuScene(SocialScene parent, int id, int flags,
                        ViewConfig config) {
      super(parent, id, flags, config);
      setDisplayTitle("SceneHelpMenu");
   }

   // ── scene(s) ─────────────────────────────────────────────────────
   @Override
   protected SceneNode getDefaultChild() {
      GameEngine engine = getGame();
      // The game manager must be a BaseGameScreen, and for the tutorial check its controller must
      // be a GameplayState, or the casts throw ClassCastException.
      BaseGameScreen gm = (BaseGameScreen)getGameManager();
      PropertySet options = gm.getOptions();

      ListScene app = getApp();
      Dispatcher overlay = getOverlay();
      BaseFrameNode frameBase = getApp().addDefaultListItem();
      accepts(app.newRefAt(1751477360));

      if(options.getBoolean("TUTORIAL_ENABLED")) {
         SaveGame gs = ((GameplayState)gm.getController()).getCurrentLevel();
         // The tutorial entry is offered only when there is no current level or the level has no
         // run.
         if((gs == null) ||
            (gs.getRun() == null)) {
            SceneNode entity = frameBase.addFrame(1953854575, this);
            sendScreenRequest(entity.peekComponent(),
               2, 562, 0);
         }
      }

      // This entry is added whatever the options are, so it always follows the tutorial entry when
      // that entry is shown.
      sendScreenRequest(frameBase.addFrame(1751476335, this).peekComponent(), 2, 550, 0);

      if(options.getBoolean("STEREO_3D_ENABLED")) {
         SceneNode entity = frameBase.addFrame(1633842036, this);
         sendScreenRequest(entity.peekComponent(),
                  2,
                  548, 0,
                  LabelFactory.createFromIds(1633842036, 2002858852));
      }

      if(options.getBoolean("VR_ENABLED")) {
         // All four conditions must hold: the VR option is set, the engine has no renderer, a
         // store lookup exists and its slot is 1.
         if(!engine.hasRenderer()) {
            StoreLookup store = engine.getStoreLookup();
            if(store != null) {
               if(store.getSlot() == 1) {
                  SceneNode entity = frameBase.addFrame(1633842802, this);
                  sendScreenRequest(entity.peekComponent(),
                     2, 548, 0,
                     LabelFactory.createFromIds(1633842802, 1751476067));
               }
            }
       }  }

      if(options.getBoolean("SUPPORT_SCREEN_ENABLED")) {
         StringTable st = getResources();
         // "#ERR#" is what the table returns for a missing string, so without this string the
         // support entry is left out entirely.
         String msg = st.getDescription(1937076288);
         if(!msg.equals("#ERR#")) {
            // The found string is put into a second, template string, and the result becomes the
            // entry's label text.
            msg = StringUtils.format(st.getDescription(1937076336), (Object)msg);
            SceneNode entity = frameBase.addFrame(1751479157, this);
            sendScreenRequest(entity.peekComponent(),
                     2,
                     548, 0,
                     LabelFactory.create(st.getDescription(1751479157),
                                         msg));
      }  }

      sendScreenRequest(frameBase.addFrame(1633841013, this).peekComponent(), 2, 545, 0);
      // The overlay is attached and given the list before being returned, in the same way as the
      // other help scenes.
      addChildNode(overlay);
      overlay.setPrimaryChild(frameBase);
      return overlay;
   }
}// class
