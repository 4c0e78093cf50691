/*
 * Extends the single-image layout with optional images 1 and 2, placed above and below the main
 * image. Each extra image is sized by the same resolve helpers as the main one, so all three share
 * a size, and only the vertical position and anchor differ. getImage indexes the array directly,
 * so the config needs at least three labels.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ParamViewConfig;

/**
 * Image scene with optional images at the top and the bottom.
 */
public class ImageTopBottomScene extends ImageScene {
   // ── initialization ───────────────────────────────────────────────
   /**
    * Create image scene.
    * @param parent Parent scene.
    * @param id Scene id.
    * @param flags Scene flags.
    * @param cfg Scene configuration.
    */
   public ImageTopBottomScene(SocialScene parent, int id, int flags,
                        ParamViewConfig cfg) {
      super(parent, id, flags,cfg);
      setDisplayTitle("SceneImageTopBottom");
   }

   // ── modal(s) ─────────────────────────────────────────────────────
   @Override
   protected void layoutImage(SceneNode layer, ListScene sm,
                              float capHeight, float capWidth) {
      // The main image is laid out first, so the extra sprites are added to the layer after it.
      super.layoutImage(layer, sm, capHeight, capWidth);
      Bitmap2 iTop = getImage(1);
      Bitmap2 iBottom = getImage(2);

      if(iTop != null) {
         // The top image sits at position 0 with anchor 0.
         layer.addChild(createTopBottomImage(iTop, capHeight, capWidth, 0.0F, 0.0F));
      }

      if(iBottom != null) {
         // The bottom image sits at capWidth with anchor 1.
         layer.addChild(createTopBottomImage(iBottom, capHeight, capWidth,
                  capWidth, 1.0F));
   }  }

   protected final SpriteLayer createTopBottomImage(Bitmap2 image,
                                               float capHeight,
                                               float capWidth,
                                               float yPos,
                                               float oopYPos) {
      ListScene sm = getApp();
      SpriteLayer sprite = sm.getSpriteLayer();

      SpriteLayer delegate = sprite;
      // The horizontal position capHeight/2 and the size match the main image; yPos sets the
      // vertical position and oopYPos the vertical anchor.
      delegate.setUvRegion(image, 0.0F, 0.0F, image.getWidth(), image.getHeight(),
                0, capHeight/2, yPos,
                resolveWidth(image, capHeight, capWidth),
                resolveOffsetAuto(image, capHeight, capWidth),
                .5f, oopYPos);
      return sprite;
   }
}// class
