/*
 * Shows one or more images whose names come from the config labels. onPrepare runs loadImages,
 * which translates each label through the app and looks up the image by name. getDefaultChild fits
 * image 0 into a box derived from the app's gaps and the coverage box, and onUpdate dismisses the
 * scene while image 0 is missing. The resolve helpers pick the sprite size by comparing the two
 * caps, and subclasses reuse them through layoutImage.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.HasAspectRatio;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ParamViewConfig;
import com.nornetor.d.listeners.DisposeUtil;

/**
 * Multi-image scene that uses the config labels as image names.
 */
public class ImageScene extends BaseImageScene {
   // ── constant(s) ──────────────────────────────────────────────────
   static private final int DISPLAY_OPT_HEIGHT = 0;

   // ── data member(s) ───────────────────────────────────────────────
   private Bitmap2[] images;
   /**
    * Taken from config.label. When it is null, images stays null, getDefaultChild returns no
    * content, and onUpdate dismisses the scene.
    */
   private final String[] imageNames;

   // ── initialization ───────────────────────────────────────────────
   /**
    * Create image scene.
    * @param parent Parent scene.
    * @param id Scene id.
    * @param flags Scene flags.
    * @param config Scene configuration.
    */
   public ImageScene(SocialScene parent, int id, int flags,
                     ParamViewConfig config) {
      // config.n is handed to the base class; imageNames is taken from the same config.
      super(parent, id, flags,config, 1, config.n);
      imageNames = config.label;
      addFlagsAt(3, 132096);
      removeFlagsAt(3, 98312);
      resetOpenerType();
      clearBackground();
      setScaled(true);
      setDisplayTitle("SceneImage");
   }

   /**
    * Returns null until loadImages has built the array, and imageId must be below the number of
    * labels or the array access throws.
    */
   protected final Bitmap2 getImage(int imageId) {
      return (this.images == null)? null : this.images[imageId];
   }

   @Override
   protected SceneNode getDefaultChild() {
      SceneNode content;
      // With no image 0 the scene has no content, and onUpdate then dismisses it.
      if(getImage(0) == null) {
         content = null;
      } else {
         ListScene sm = getApp();
         Dispatcher overlay = getOverlay();
         SceneNode layer = sm.createSquare(1, true);
         BoundingBox bounds = sm.getBox("sceneOverlayControllerBBoxCoverage");
         // Each cap is a gap times the opposite side of the coverage box. For example, gap 0 of
         // 0.8 with width 1000 gives capHeight 800, and gap 1 of 0.5 with height 600 gives
         // capWidth 300.
         float capHeight = (sm.getGap(DISPLAY_OPT_HEIGHT) * bounds.getWidth());
         float capWidth = (sm.getGap(1) * bounds.getHeight());
         layoutImage(layer, sm, capHeight, capWidth);
         overlay.setPrimaryChild(layer);
         content = overlay;
      }

      return content;
   }

   protected void layoutImage(SceneNode layer, ListScene sm,
                              float capHeight, float capWidth) {
      Bitmap2 image = getImage(0);
      SpriteLayer sprite = sm.getSpriteLayer();

      SpriteLayer delegate = sprite;
      // The whole image is mapped onto a sprite at the midpoints of the two caps with centre
      // anchors (0.5, 0.5), sized by the two resolve helpers.
      delegate.setUvRegion(image, 0.0F, 0.0F, image.getWidth(), image.getHeight(),
                0, capHeight/2, capWidth/2,
                resolveWidth(image, capHeight, capWidth),
                resolveOffsetAuto(image, capHeight, capWidth),
                .5f, .5f);
      layer.addChild(sprite);
   }

   @Override
   protected void disposeImages() {
      // The base class releases its resources first, then this scene's images are released; a null
      // array means nothing was loaded.
      super.disposeImages();
      Bitmap2[] images = this.images;
      if(images != null) {
         DisposeUtil.disposeAll(images, true);
      }
   }

   @Override
   public void onPrepare(ResourceBank rg) {
      super.onPrepare(rg);
      // Loading runs after the base prepare step, so images exist before getDefaultChild or
      // onUpdate read image 0.
      loadImages(rg);
   }

   @Override
   public void loadImages(ResourceBank rg) {
      super.loadImages(rg);
      String[] imageKeys = this.imageNames;
      if(imageKeys != null) {
         int len = imageKeys.length;
         // The array is sized to the label count and rebuilt on each call.
         this.images = new Bitmap2[len];
         for(int i = 0; i != len; ++i) {
            // Labels are translated through the app before the lookup, so the config holds keys
            // rather than final names.
            this.images[i] = findImage(getApp().translate(this.imageNames[i]));
      }  }
   }

   @Override
   protected void onUpdate() {
      super.onUpdate();
      if(getImage(0) == null) {
         setDismissed(true);
   }  }

   protected final Bitmap2 findImage(String keyEntity) {
      // Looks up a resource of kind 2 by name and casts it to Bitmap2.
      return (Bitmap2)getGame().getResources().getObjectByName(keyEntity, 2);
   }

   protected final float resolveWidthFor(HasAspectRatio aspect,
                                         float capHeight, float capWidth,
                                         int compare) {
      // With compare 0 the width is capHeight; otherwise it is capWidth times the aspect ratio.
      // With caps 300 and 800 and an aspect ratio of 2, compare is 1 and the width is 1600.
      return (compare == 0)? capHeight :
                             (capWidth * aspect.getAspectRatio());
   }

   protected final float resolveWidth(HasAspectRatio aspect,
                                      float capHeight, float capWidth) {
      return resolveWidthFor(aspect,
                             capHeight, capWidth,
                             compareAspect(capHeight, capWidth));
   }

   protected final float resolveOffset(HasAspectRatio aspect,
                                       float capHeight, float capWidth,
                                       int compare) {
      // With compare 0 the value is capHeight times the inverse aspect ratio. For caps 800 and 300
      // with an aspect ratio of 2, that gives 400.
      return (compare == 0)?
               (capHeight * aspect.getInverseAspectRatio()) :
                 capWidth;
   }

   protected final float resolveOffsetAuto(HasAspectRatio aspect,
                                           float capHeight, float capWidth) {
      return resolveOffset(aspect,
                           capHeight, capWidth,
                           compareAspect(capHeight, capWidth));
   }

   protected final int compareAspect(float capHeight, float capWidth) {
      // Ties go to 0, so equal caps use capHeight as the width.
      return (capHeight >= capWidth)? 0 : 1;
   }
}// class
