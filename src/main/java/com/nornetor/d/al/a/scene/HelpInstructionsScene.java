package com.nornetor.d.al.a.scene;

import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.al.animation.BaseFrameNode;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ViewConfig;

/**
 * Help menu listing the instruction entries.
 */
public class HelpInstructionsScene extends SceneTitle {
   // ── initialization ───────────────────────────────────────────────
   /**
    * Create instructions menu scene.
    * @param parent Parent scene.
    * @param id Scene id.
    * @param flags Scene flags.
    * @param config Scene configuration.
    */
   public HelpInstructionsScene(SocialScene parent, int id, int flags,
                                ViewConfig config) {
      super(parent, id, flags, config);
      setDisplayTitle("SceneHelpInstructions");
   }

   // ── scene(s) ─────────────────────────────────────────────────────
   @Override
   protected SceneNode getDefaultChild() {
      ListScene app = getApp();
      Dispatcher overlay = getOverlay();
      BaseFrameNode frameBase = app.addDefaultListItem();
      accepts(app.newRefAt(1751476335));

      StringTable st = getResources();
      int i = 0;
      // entries are read until the table reports a missing string
      while(true) {
         // Name i and text i share the index packed into their keys, so entries stay paired.
         String entityName = st.getDescription(
                  FourCc.packWithIndex(1752444976, i));
         if(entityName.equals("#ERR#")) {
            break;
         }
         SceneNode entity = frameBase.addFrameByName(entityName, this);
         // Only the name is compared with "#ERR#". The text for the same index is used whatever it
         // holds.
         String text = st.getDescription(
                  FourCc.packWithIndex(1752707120, i));
         sendScreenRequest(entity.peekComponent(),
                  2,
                  548, 0,
                  LabelFactory.create(entityName, text));
         ++(i);
      }

      // The overlay is added after the title labels, and the entry list becomes its primary child.
      addChildNode(overlay);
      overlay.setPrimaryChild(frameBase);
      return overlay;
   }
}// class
