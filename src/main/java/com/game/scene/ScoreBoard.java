/*
 * Builds a score board node from a scene's images and up to three strings looked up by data index.
 * create lays the loaded images out left to right. When any string exists, it also adds a group
 * holding one label for each string. It returns null when neither images nor strings are found.
 * addLabel records every label in particles, and onAction rescales each label to a share of the
 * given bounds width and then aligns all recorded labels starting from the bounds' x and y.
 */
package com.game.scene;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.NodeArrayFactory;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.scene.entity.ArmNode;
import com.nornetor.engine.scene.entity.PhysicsArm;
import com.nornetor.engine.scene.layout.NodeAligner;
import com.nornetor.d.grid.RuleSet;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.a.scene.SocialScene;

public class ScoreBoard extends SceneNode {
   private static final Vector3 tint = new Vector3(0.5f, 0.65f, 0f);
   private TextNode topLabel, middleLabel, bottomLabel;
   /**
    * Every text node made by addLabel, in creation order; onAction does nothing while this is
    * empty.
    */
   private ObjectArray particles = new ObjectArray(8, 8, NodeArrayFactory.getInstance());
private ScoreBoard(SocialScene inParent, int inCoordIndex, int inDataIndex) {
   super(inParent, inCoordIndex, inDataIndex);
   }
protected static ScoreBoard create(SocialScene inParent, int inCoordIndex, int inDataIndex) {
   RuleSet images = inParent.findFirst(inCoordIndex, inDataIndex);
   StringTable strings = inParent.getStringTable();
   // Each key packs a fixed code with the data index, so every data index reads its own three
   // strings.
   String topString = strings.getLabelAt(FourCc.packWithIndex(1397239856, inDataIndex), 3);
   String middleString = strings.getLabel(FourCc.packWithIndex(1397960752, inDataIndex));
   String bottomString = strings.getLabel(FourCc.packWithIndex(1398353968, inDataIndex));
   ScoreBoard scoreBoard = null;
   int imageCount;
   if(images != null) {
      imageCount = images.countLoaded();
      if(imageCount > 0) {
         scoreBoard = new ScoreBoard(inParent, inCoordIndex, inDataIndex);
         // One slot per image plus one for the label group added below.
         int numChildren = imageCount + 1;
         scoreBoard.initChildrenWithFlag(numChildren, false);
         scoreBoard.addFlagsAt(2, 128);
         float xOffset = 0;
         for(int i = 0; i < imageCount; i++) {
            SpriteLayer layer = inParent.getSpriteLayer();
            Bitmap2 image = images.getBitmap(i);
            // The scale factor shares 3686.4 among the images, divides by each image's width and
            // multiplies by the scene scale. Two 512-wide images at scale 1 get 3686.4 / 2 / 512 =
            // 3.6 each.
            layer.setScaledFrame(image, 0, 3686.4f / imageCount / image.getWidth() * inParent.getScale(0), 0f, 0f);
            layer.refreshBounds();
            layer.getValidTransform().setPosition(xOffset, 0f, 0f);
            // Bounds are refreshed first, so each next image starts where the previous one's width
            // ends.
            xOffset += layer.getBounds().getWidth();
            scoreBoard.addChild(layer);
            }
         }
      }
   else {
      imageCount = 0;
      }
   if(topString != null || middleString != null || bottomString != null) {
      // No image was added (images was null or none were loaded), so the board is created here
      // with a single slot for the group.
      if(imageCount == 0) {
         scoreBoard = new ScoreBoard(inParent, inCoordIndex, inDataIndex);
         scoreBoard.initChildrenWithFlag(1, false);
         } 
      BoundingBox groupBounds = new BoundingBox(0f, 0.1f, 1f, 0.9f);
      PhysicsArm group = (PhysicsArm)inParent.newObjectOfType(27);
      group.initChildrenWithFlag(3, false);
      group.setLayout(groupBounds);

      if(topString != null) {
         // A width of 0 adds the top label straight to the group, with no fill wrapper.
         scoreBoard.topLabel = scoreBoard.addLabel(inParent, topString, inParent.getNode(1), 0f, group);
         scoreBoard.topLabel.addFlagsAt(3, 0x10);
         scoreBoard.topLabel.getValidTransform().setUniformScale2D(1.25f);
         }
      // At average scale 1 this is 204.8 for the middle label and 307.2 for the bottom one.
      float particleWidth = inParent.getAverageScale() * 204.8f;
      if(middleString != null) {
         TextLayout layout = inParent.createRef(inParent.getNode(2).getFont(), -3, 107.520004f);
         scoreBoard.middleLabel = scoreBoard.addLabel(inParent, middleString, layout, particleWidth, group);
         }
      if(bottomString != null) {
         scoreBoard.bottomLabel = scoreBoard.addLabel(inParent, bottomString, inParent.getNode(4), particleWidth * 1.5f, group);
         }
      scoreBoard.addChild(group);
      }
   return(scoreBoard);
   }

private TextNode addLabel(ListScene scene, String text, TextLayout textLayout, float width, SceneNode parent) {
   TextNode study = scene.createTextNode();
   study.setFormatter(scene.newNamedRef(text));
   study.setEntry(textLayout);
   study.addFlagsAt(2, 0x10);
   // A non-zero width wraps the label in a fill node of that width. particles still records the
   // label itself, not the wrapper.
   if(width != 0.0f) {
      ArmNode fillNode = (ArmNode)scene.newObjectOfType(26);
      fillNode.setFill(width, 0f);
      fillNode.initChildrenWithFlag(1, false);
      fillNode.setChild(0, study);
      parent.addChild(fillNode);
      }
   else {
      parent.addChild(study);
      }
   particles.add(study);
   return(study);
   }
/*
   facilities for scaling text in the bounding box
*/
   private void scaleLabel(TextNode node, float boxW) {
      BoundingBox bb = node.getBounds();
      // The scale is the box width over the current width: a 400-wide label in a 300-wide box gets
      // 0.75.
      float w = bb.getWidth(), proportionWide = boxW / w;
      Transform trans = node.getValidTransform();
      trans.setUniformScale2D(proportionWide);
      }
@Override
protected void onAction(BoundingBox bounds) {
   if(particles.getSize() > 0) {
      TextNode label = topLabel;
      if(label != null) {
         // The labels get 85, 75 and 65 percent of the bounds width, from top to bottom.
         scaleLabel(label, bounds.getWidth() * 0.85f);
         }
      label = middleLabel;
      if(label != null) {
         scaleLabel(label, bounds.getWidth() * 0.75f);
         }
      label = bottomLabel;
      if(label != null) {
         scaleLabel(label, bounds.getWidth() * 0.65f);
         }
      float particleX = bounds.getX(), particleY = bounds.getY();
      NodeAligner.alignChildren(particles, new Vector3(particleX, particleY, 0f), 1, Float.NEGATIVE_INFINITY, 7.68f, tint, 0f, 0);
      }
   }
}
