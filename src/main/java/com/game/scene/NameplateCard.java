/*
 * Builds an avatar card as a node with three slots: the card frame, the avatar image and, when the
 * card shape allows, the player's name. buildCard works out the geometry and stores the avatar
 * square's width and bottom in fields that drawCard reads. So buildCard must run before
 * applyImage, which redraws slot 1 when the avatar bitmap arrives. buildCard also stores the text
 * box that onAction later uses to scale and place slot 2. addNameplate registers a tile group
 * whose fragments are, in order, the card frame, the level grid and the avatar placeholder.
 */
package com.game.scene;

import com.nornetor.gameservices.AvatarLoader;
import com.nornetor.gameservices.PlayerProfile;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.AbstractValue;
import com.nornetor.d.game.IntValue;
import com.nornetor.d.l.d.c.result.LevelScene;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.ListScene;

/************************************************************************************
* An avatar card that shows the player's image and, on some cards, the player's name.
*
************************************************************************************/
public class NameplateCard extends AvatarLoader {
   /**
    * These hold the width and bottom of the square avatar area. buildCard sets them and drawCard
    * reads them, and both are 0 until buildCard runs.
    */
   private float cardWidth;
   private float offsetY;
   /**
    * These hold the text box height, its vertical centre and its width. They are set only when a
    * name is shown, and onAction reads them.
    */
   private float targetHeight;
   private float textY;
   private float targetWidth;
public NameplateCard(BaseScene inParent, int inCoordIndex, int inDataIndex, PlayerProfile inPlayer) {
   super(inParent, inCoordIndex, inDataIndex, inPlayer);
   initChildrenWithFlag(1, false);
   addFlagsAt(2, 0x80);
   }
//
// builds the card frame, the avatar image and the optional name text
//
protected SceneNode buildCard() {
   ListScene scene = (ListScene)getStage();
   TileGroup group = scene.getTileGroup(getX(), getY());
   Bitmap2 bmp = group.getFirstBitmap();

   ImageFragment background = group.getTile(2);
   ImageFragment fragment;
   float sc, unitSize;
   if(getY() == 0) {
      // normal cards
      fragment = group.getTile(0);
      sc = scene.getAverageScale();
      unitSize = 96f;
      }
   else {
      // small cards
      fragment = group.getTile(1);
      sc = scene.getScale(0);
      unitSize = 51f;
      }
   float width = sc * unitSize;

   PlayerProfile player = getTitle();
   Bitmap2 avatarImage = player.getImage();
   SpriteLayer cardLayer = scene.getSpriteLayer(); // card frame
   SpriteLayer avatarLayer = scene.getSpriteLayer();
   AbstractValue data;
   int levelId;
   int levelIconIndex; // icon for the levels slot of the card
   // The assignments inside the condition run only as far as the earlier tests pass. A
   // single-frame fragment, non-integer cached data or a level id of -1 falls back to frame 0.
   if(fragment.getCount() > 1 && (data = player.getCachedData()) instanceof IntValue
         && (levelId = ((IntValue)data).getValue()) != -1) {
      levelIconIndex = Campaign.getLayout().yOf(levelId);
      }
   else {
      levelIconIndex = 0;
      }

   // Take width 96 and ratio 1.25: height is 120, inner width 86.4, pad 4.8 and margin 33.6. So
   // offsetY = -43.2 - 16.8 + 4.8 = -55.2, and the avatar square spans y -55.2 to 31.2, which is
   // 4.8 above the card's bottom edge at -60.
   float ratio = fragment.getPrimaryRegion().getAspectRatio();
   float height = width * ratio;
   float innerWidth = width * 0.9f;
   float pad = (width - innerWidth) / 2;
   float halfHeight = height / 2;
   cardLayer.setFragment(bmp, fragment, new BoundingBox2(-width / 2, -height / 2, width / 2, halfHeight));
   cardLayer.setFrame(levelIconIndex);
   this.cardWidth = innerWidth;
   float margin = height - innerWidth;
   this.offsetY = -innerWidth / 2 - margin / 2 + pad;

   TextNode textLayer = null;
   if(avatarImage == null) {
      // no player image, show the placeholder tile
      drawCard(avatarLayer, bmp, background);
      }
   else {
      drawCard(avatarLayer, avatarImage, null);
      }

   // cards with a square image ratio get no name
   String name;
   if(ratio != 1) {
      // Falls back to NAME when NAME_FIRST is missing; an empty name produces no text node.
      name = player.getProperties().getString("NAME_FIRST");
      if(name == null) {
         name = player.getProperties().getString("NAME");
         }
      }
   else {
      name = null;
      }

   if(name != null && name.length() > 0) {
      String upperName = name.toUpperCase();
      textLayer = scene.createTextNode();
      textLayer.setFormat(scene.newNamedRef(upperName), scene.getNode(11), 36);
      // the text is scaled and placed in onAction
      targetHeight = margin - pad * 2;
      textY = halfHeight - targetHeight / 2 - pad;
      targetWidth = innerWidth;
      }

   // Slot order matters because applyImage rewrites slot 1 and onAction reads slot 2.
   SceneNode childNode = scene.createDefault(3);
   childNode.addFlagsAt(2, 128);
   childNode.setChild(0, cardLayer);
   childNode.setChild(1, avatarLayer);
   if(textLayer != null) childNode.setChild(2, textLayer);
   return(childNode);
   }
private void drawCard(SpriteLayer layer, Bitmap2 bmp, ImageFragment background) {
   // With no fragment given, one covering the whole bitmap is built, so a loaded avatar image is
   // drawn in full.
   if(background == null) {
       background = new ImageFragment(new Grid(0.0f, 0.0f, 
           bmp.getWidth(), bmp.getHeight(), 9), 
           bmp.getWidth(), bmp.getHeight());
   }
   BoundingBox2 temp = BoundingBox2.obtain();
   float left = -(this.cardWidth / 2), bottom = this.offsetY;
   // The avatar area is a square of side cardWidth, centred on x 0, with its bottom at offsetY.
   float w = this.cardWidth, h = w;
   float right = left + w, top = bottom + h;
   temp.set(left, bottom, right, top);
   layer.setFragment(bmp, background, temp);
   BoundingBox2.releaseAll();
   }
@Override
protected void applyImage(Bitmap2 image) {
   SpriteLayer layer = (SpriteLayer)getCurrentFrame().getChild(1);
   drawCard(layer, image, null);
   }
public static void addNameplate(LevelScene scene, String text, int scale) {
   Grid cardGrid = new Grid(840.0f, 1739.0f, 75.0f, 92.0f, 85.0f, 100.0f, 3, 3, 36);
   Grid scaledGrid = cardGrid.scaled(scale);
   Grid avatarGrid = new Grid(1098.0f, 1735.0f, 70.0f, 70.0f, 1, 1, 36);
   Grid avatarGrid2 = avatarGrid.scaled(scale);
   Grid levelGrid = new Grid(1460.0f, 1824.0f, 75.0f, 75.0f, 1, 1, 36);
   Grid levelGrid2 = levelGrid.scaled(scale);

   TileGroup tileGroup = new TileGroup(new int[] {598, -2}, new String[] {text},
      new ImageFragment[] {
      new ImageFragment(scaledGrid, cardGrid, 0, 8),
      new ImageFragment(levelGrid2, levelGrid),
      new ImageFragment(avatarGrid2, avatarGrid),
       });
   scene.addTileGroup(tileGroup);
}
//
// scales and places the name text:
//
@Override
protected void onAction(BoundingBox bounds) {
   SceneNode textNode = getCurrentFrame().getChild(2);
   if(textNode == null) return;
   Transform textTransform = textNode.getValidTransform();
   // Taking the smaller ratio keeps the text inside both limits. Bounds of 200 by 40 in an 86.4 by
   // 24 box give 0.432 and 0.6, so 0.432 is used.
   float scaleX = this.targetWidth / textNode.getBounds().getWidth(), scaleY = this.targetHeight / textNode.getBounds().getHeight();
   float sc = Math.min(scaleX, scaleY);
   textTransform.setUniformScale(sc);
   textTransform.setPosition(0f, this.textY, 0f);
   }
}
