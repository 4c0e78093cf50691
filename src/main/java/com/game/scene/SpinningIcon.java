/*
 * Shows an icon in child slot 1 and, when the scene provides one, a hint text in slot 0. spin sets
 * a period and an angle, and transformFromIndex then swings the two children in opposite
 * directions along a sine wave of the elapsed time. onAction fits the hint to 0.9 of the width of
 * the region that the base scene's camera fills in.
 */
package com.game.scene;

import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.Rect2D;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.node.layout.NodeLayout;

public class SpinningIcon extends SceneNode {
   private int period;
   private float amplitude;
public SpinningIcon(LevelSelectScene inParent, int x, int y, TileGroup tileGroup) {
   super(inParent, x, y);
   initChildrenWithFlag(2, false);
   addFlagsAt(2, 0x80);
   float size = inParent.getAverageScale();

   TextNode hint = inParent.buildHintBar();
   SpriteLayer icon;

   if(hint == null) {
      icon = inParent.createPath(tileGroup, size);
      }
   else {
      // the icon shares the area with the hint
      float sc = size * ((float)4 / 10);
      icon = inParent.createPath(tileGroup, sc);
      icon.refreshBounds();
      hint.refreshBounds();
      BoundingBox iconBounds = icon.getBounds();
      BoundingBox hintBounds = hint.getBounds();
      icon.getValidTransform().setY(-iconBounds.maxY);
      hint.getValidTransform().setY(-hintBounds.minY * 0.575f);
      }

   setChild(0, hint);
   setChild(1, icon);
   }
public void spin(int inPeriod, float inAngle) {
   period = inPeriod; amplitude = inAngle;
   }
@Override
public void transformFromIndex(int n) {
   super.transformFromIndex(n);
   // A period of 0 or less, or an angle of 0, applies no swing.
   if(period > 0 && amplitude != 0) {
      int elapsed = getElapsed();
      int dt = (elapsed % period);
      // For example, period 1000 and elapsed 2250 give dt 250 and fraction 0.25. Since sin(pi/2) =
      // 1, the swing equals the full angle.
      float fraction = MathUtil.wrapFloat((float)dt / period, 0f, 1f);
      float swing = (float)Math.sin(fraction * 6.2831855f) * amplitude;
      SpriteLayer icon = (SpriteLayer)getChild(1);
      if(icon != null) {
         icon.getValidTransform().setQuaternion(swing, 0f, 0f, 1f);
         }
      TextNode hint = (TextNode)getChild(0);
      if(hint != null) {
         // the hint swings the other way
         hint.getValidTransform().setQuaternion(-swing, 0f, 0f, 1f);
         }
      }
   }
@Override
protected void onAction(BoundingBox bounds) {
   super.onAction(bounds);
   TextNode hint = (TextNode)getChild(0);
   if(hint != null) {
      Rect2D region = Rect2D.obtain();
      getStage().getContext().getBaseScene().applyCamera(region);
      NodeLayout.fitWidth(hint, region.width * 0.9f);
      Rect2D.releaseAll();
      }
   }
}
