package com.nornetor.d.al.a.scene;

import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.grid.PairSet;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.scene.layout.AnchorHelper;
import com.nornetor.engine.scene.entity.JointNode;
import com.nornetor.engine.scene.entity.PhysicsArm;
import com.nornetor.actor.ScaledFixture;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.al.animation.FramedNode;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ViewConfig;

/**
 * Base class for a page with header and footer text, a button row and an
 * optional side content.
 */
public abstract class ImageListScene extends PagedScene {
   // ── constant(s) ──────────────────────────────────────────────────
   static private final PairSet defaultKeys =
      new PairSet(new int[]{508, 61});

   // ── data member(s) ───────────────────────────────────────────────
   private int                      selectedIndex;

   /** when false the header text gets a fixed offset */
   private boolean                  animated;

   /**
    * The -1 in selectedIndex and selectedRow is passed to setAnchor for the header and the footer.
    */
   private int                      selectedRow;

   /** header text node, scaled down to fit in onAction */
   private TextNode                 animation;

   /** header text */
   private ElementCounter           bannerImage;

   /** style of the caption button */
   private TextLayout               headerColor;

   /** share of the page height above the button row */
   private float                    ratio;

   /** style of the header text */
   private TextLayout               topColor;

   /** footer text */
   private ElementCounter           footerImage;

   /** style of the footer text */
   private TextLayout               footerColor;

   /** whether the button row gets the caption button */
   private final boolean            showHeader;

   private int                      layoutMode;

   // ── initialization ───────────────────────────────────────────────
   /**
    * Creates the scene.
    * @param parent Parent scene.
    * @param id Scene id.
    * @param flags Initialization flags.
    * @param config Scene configuration.
    * @param showHeader True to show the caption button.
    */
   public ImageListScene(SocialScene parent, int id, int flags,
                         ViewConfig config, boolean showHeader) {
      super(parent, id, flags,config);
      this.showHeader = showHeader;
      this.selectedIndex = -1;
      this.animated = true;
      this.selectedRow = -1;
      // With 0.75, the content takes that share of the height and the button row starts below it.
      this.ratio = .75f;
      // Mode 0 when parent size 0 is at least size 1, otherwise mode 1. createPage uses this to
      // choose where the side content goes.
      this.layoutMode = (parent.getGap(0) >= parent.getGap(1))? 0 : 1;
      showMediumBBox();
      // Adds the pair (508, 61), the caption button that canHandle accepts.
      mergeRegion(0, defaultKeys);
   }

   /**
    * Set style of header text.
    * @param topStyle New style for header text.
    */
   public void setTopColor(TextLayout topStyle) {
      this.topColor = topStyle;
   }

   /**
    * Set header text.
    * @param image New header text.
    */
   protected void setNode(ElementCounter image) {
      this.bannerImage = image;
   }

   /**
    * Set whether the header text is scaled instead of offset.
    * @param animated New animated value.
    */
   public void setAnimated(boolean animated) {
      this.animated = animated;
   }

   /**
    * Set style of footer text.
    * @param footerStyle New style for footer text.
    */
   public void setFooterColor(TextLayout footerStyle) {
      this.footerColor = footerStyle;
   }

   /**
    * Set footer text.
    * @param footerImage New footer text.
    */
   protected void setFooterImage(ElementCounter footerImage) {
      this.footerImage = footerImage;
   }

   /**
    * Set style of caption button.
    * @param headerStyle New style for caption button.
    */
   public void setHeaderColor(TextLayout headerStyle) {
      this.headerColor = headerStyle;
   }

   protected final TextLayout getHeaderColor() {
      return this.headerColor;
   }

   /**
    * Get height ratio.
    * @return Height ratio.
    */
   public final float getRatio() {
      return this.ratio;
   }

   @Override
   protected SceneNode createPage(int pageId) {
      ListScene app = getApp();
      // The styles are read as the page is built: the layouts the app held before its fonts were
      // set are replaced then, and one kept from the constructor draws in a font never given text.
      setTopColor(app.getNode(1));
      setFooterColor(getSecondaryStyle());
      setHeaderColor(app.getNode(4));
      JointNode content = (JointNode)app.newObjectOfType(23);
      FramedNode frame = (FramedNode)app.newObjectOfType(502);
      PhysicsArm contentLayout = (PhysicsArm)app.newObjectOfType(27);
      PhysicsArm buttonLayout = (PhysicsArm)app.newObjectOfType(27);

      content.setFlag(4, true);
      content.addFlagsAt(2, 128);

      TextNode header = app.createTextNode();
      header.setFormat(bannerImage, topColor, 36);
      header.setAnchor(0, selectedIndex);

      // Clearing flag 16 in word 3 also lets onAction shrink this header. The header must be
      // measured before the offset is set, because the offset divides by its bounds width. For
      // example, an 'M' 20 wide on a 400 wide header gives 0.05.
      if(!animated) {
         header.removeFlagsAt(3, 16);
         header.refreshBounds();
         header.setAnchor(0,
            header.getFont().measureChar('M') /
            header.getBounds().getWidth());
      }

      this.animation = header;
      content.addChild(header);

      ScaledFixture spacer = (ScaledFixture)app.newObjectOfType(28);
      // The gap between header and footer is half a footer line high.
      spacer.setRect(0.0F, 0.0F, 1.0F, (footerColor.getScaledHeight() * 0.5F));
      content.addChild(spacer);

      TextNode footer = app.createTextNode();
      footer.setFormat(footerImage, footerColor, 36);
      footer.setAnchor(0, selectedRow);
      content.addChild(footer);

      float split = getRatio();

      FramedNode buttonFrame = (FramedNode)app.newObjectOfType(502);
      JointNode buttons = (JointNode)app.newObjectOfType(23);
      buttonLayout.setFlag(1, false);
      float posW = 0.0F;
      // The button row starts at the split position.
      buttonLayout.setLayout(0.0F, split, 0.0F, 1.0F, 1.0F, 1.0F);
      buttonLayout.addFlagsAt(2, 16);
      buttons.setGap(0, 1.7014117E38F, 9);
      buttons.setFlag(4, true);
      populate(buttons);

      if(showHeader) {
         // Id 61 is the same id merged into region 0 and handled in canHandle.
         buttons.add(addEntityWith(61, app.newRefAt(1818326117), this.headerColor));
      }

      buttonFrame.isInside(buttons);
      buttonLayout.add(buttonFrame);

      SceneNode side = createCaption();
      PhysicsArm sideLayout;
      float posH;
      // In mode 0, the side content is 0.425 wide and as tall as the split, and the content shifts
      // right by 0.425. In mode 1, the side content is full width and 0.25 high, and the content
      // moves down by 0.25.
      if(side != null) {
         float sizeW;
         float sizeH;
         if(this.layoutMode == 0) {
            sizeH = split;
            posH = 0.0F;
            posW = 0.425F;
            sizeW = 0.425F;
         } else {
            posH = .25f;
            sizeW = 1.0F;
            sizeH = .25f;
         }

         sideLayout = (PhysicsArm)app.newObjectOfType(27);
         sideLayout.setFlag(1, false);
         sideLayout.setLayout(0.0F, 0.0F, 0.0F, sizeW, sizeH, 1.0F);
         sideLayout.addFlagsAt(2, 16);
         sideLayout.setChild(0, side);
      } else {
         sideLayout = null;
         posH = 0.0F;
      }

      contentLayout.setFlag(1, false);
      contentLayout.setLayout(posW, posH, 0.0F, 1.0F, split, 1.0F);
      contentLayout.addFlagsAt(2, 16);
      contentLayout.setChild(0, frame);
      frame.isInside(content);

      // Child order matters. onAction reads child 0 as the side layout and child 1 as the
      // content.
      SceneNode page = app.createDefault(3);
      page.setChild(0, sideLayout);
      page.setChild(1, contentLayout);
      page.setChild(2, buttonLayout);
      page.addFlagsAt(2, 16);

      // onAction reaches the page through child 0 of this slot.
      SceneNode slot = app.createDefault(1);
      slot.setChild(0, page);
      return slot;
   }

   protected abstract void populate(ItemContainer part);

   protected abstract SceneNode createCaption();

   @Override
   protected void onAction(BoundingBox box) {
      super.onAction(box);
      SceneNode page = getContent().getChild(0);
      SceneNode part = page.getChild(0);
      // The side slot is null when createCaption returned null.
      if(part != null) {
         AnchorHelper.anchorTo(part.getChild(0), part);
      }

      TextNode part2 = animation;
      SceneNode layer = page.getChild(1);
      // shrink the header text to the width of the content
      if((part2 != null) &&
         !part2.hasFlagWord(3, 16) &&
         (layer != null)) {
         BoundingBox box1 = part2.getBounds();
         BoundingBox box2 = layer.getBounds();
         if((box1 != null) &&
            (box2 != null)) {
            float w = box1.getWidth();
            float w2 = box2.getWidth();
            // Only shrinks, never enlarges. For example, a header 500 wide in content 400 wide is
            // scaled by 0.8.
            float factor2 = ((w > w2)? (w2 / w) : 1.0F);
            part2.getTransform().setUniformScale2D(factor2);
         }
      }
   }

   @Override
   protected boolean canHandle(SceneNode node) {
      boolean handled = super.canHandle(node);
      if(!handled) {
         int cat = node.getX();
         if((cat == 508) &&
               (node.getY() == 61)) {
            // The caption button counts as handled even while the scene is inactive.
            if(!isInactive()) {
               finishTransition();
            }
            handled = true;
         }
      }

      return handled;
   }

   @Override
   protected int getPageCount() {
      return 1;
   }
}// class
