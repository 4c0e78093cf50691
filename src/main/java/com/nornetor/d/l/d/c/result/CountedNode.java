/*
 * Shows a selectable item as an image on a focus background, with an optional count label next to
 * a second image. increment and decrement rewrite the label from a shared buffer and can hide or
 * show it against a threshold. setActive chooses a scale step, and onKindSet applies it every tick
 * to grow the item toward 1.3 or shrink it back to 1.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.a.scene.SelectorView;
import com.nornetor.d.al.a.scene.SocialScene;

public class CountedNode extends SelectorView {
  
  /**
   * One buffer is shared by all instances; it is cleared and refilled before each setText call.
   */
  private static final StringBuffer countText = new StringBuffer(4);
  /**
   * A value of 0 turns off the hide and show rule in updateCountLabel.
   */
  private static int highlightThreshold = 0;
  
  private int count; 
  private boolean active;
  private float scaleStep;

  public CountedNode(final SocialScene parent, final int id, final int state, final Binding binding) {
    super(parent, id, state, binding);
  }

  /**
   * The four slots are: 0 the item image, 1 the focus background, 2 the original image, and 3 the
   * label. The original image is added only together with a label, and both are placed at (xOff,
   * yOff).
   */
  public SceneNode buildChildren(final SceneNode menuImage, final SceneNode originalImage, final TextNode label, final float xOff, final float yOff) {
    final ListScene context = (ListScene)getStage();
    final SceneNode result = context.createDefault(4);
    result.addFlagsAt(2, 1408);

    // item
    if (menuImage != null) result.setChild(0, menuImage);

    // number
    if (label != null) {
      if (originalImage != null) {
         originalImage.getValidTransform().setPosition(xOff, yOff, 0);
         result.setChild(2, originalImage);
      }
      label.getValidTransform().setPosition(xOff, yOff, 0);
      result.setChild(3, label);
    }

    // background
    result.setChild(1, context.createFocusElement());
    
    return result; 
  }
  
  @Override
  public SceneNode createView() {
    // No label goes in slot 3, so increment and decrement skip the label update for views built
    // this way.
    return buildChildren(null, null, null, 0, 0);
  }

  public void setFirstChild(final SceneNode child) {
    final SceneNode imageFrame = getCurrentFrame();
    // The child goes into slot 0 of the background node, not of the frame. The first child placed
    // raises the count from 0 to 1.
    imageFrame.getChild(1).setChild(0, child);
    if (count == 0) increment();
  }
  
  public final SceneNode getFirstChild() {
    return getCurrentFrame().getChild(1).getChild(0);
  }
  
  public void increment() {
    ++count;
    if (getCountLabelNode() != null) updateCountLabel();
  }
  
  public int decrement() {   
    // The count has no lower bound and can drop below zero.
    --count;
    if (getCountLabelNode() != null) updateCountLabel();
    return count;
  }
  
  public final int getCount() {
    return count;
  }

  private void updateCountLabel() {
    final TextNode tw = getCountLabelNode();
    StringBuffer text = countText;
    text.setLength(0);
    text.append(count);
    tw.setText(text);

    // with a threshold set, the label is shown only while the count is above it
    final int minCount = highlightThreshold;
    // With a threshold of 1, a count of 1 hides the label and slot 2. A count of 2 shows them
    // again and sends 1 << 19 down the tree.
    if (minCount != 0) {
      if (count <= minCount) {
        if (tw.hasFlag(1024)) {
          tw.setVisible(false);
          getCurrentFrame().getChild(2).setVisible(false);
        }
      } else {
        if (!tw.hasFlag(1024)) {
          tw.setVisible(true);
          getCurrentFrame().getChild(2).setVisible(true);
          NodeUtils.dispatchToTree(this, 0, 1 << 19);
        }
      }
    }
  }

  private TextNode getCountLabelNode() {
    return (TextNode)getCurrentFrame().getChild(3);
  }

  public void setActive(final boolean active, final boolean instant) {
    if (active != this.active) {
      this.active = active;
      // Changing state sets a step of ±0.015 per tick. A repeated call with the same state changes
      // nothing.
      if (active) scaleStep = 0.014999998f;
      else scaleStep = -0.014999998f;
      if (instant) {
        final Transform t = getValidTransform();
        // Jumps straight to the target scale (1.3 or 1) and keeps the z scale. scaleStep stays set.
        final float target = active ? 1.3f : 1;
        // The instant jump still leaves scaleStep set, so onKindSet keeps clamping at the target
        // afterward.
        t.scale(target, target, t.getScale(2));
      }
    }
  }

  public final boolean isSelected() {
    return active;
  }
  
  @Override
  protected void onKindSet(final int elapsed) {
    super.onKindSet(elapsed);
    // Starting from 1.0 while active, the scale grows by 0.015 per tick and reaches 1.3 after 20
    // ticks. It then stays clamped there with the step still set, so the parent is marked dirty
    // every tick. While inactive, the scale shrinks until it clamps at 1, and the step is then
    // cleared.
    final Transform t = getTransform();
    final float startScale = t.getScale(0);
    final float step = scaleStep;
    if (step != 0) {
      float newScale = startScale + step;
      if (newScale >= 1.3f) newScale = 1.3f;
      else if (newScale <= 1) {
        newScale = 1;
        scaleStep = 0;
      }
      getValidTransform().scale(newScale, newScale, t.getScale(2));
      getParent().markDirty();
    }
  }
}
