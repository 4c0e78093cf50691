/*
 * Pickup shape sized to the camera viewport: the constructor fills its entry with the viewport
 * bounds and keeps 1 / viewportHeight, createRect builds a three-child frame, and onAction
 * stretches children 2 and 1 vertically to match an activation box.
 */
package com.nornetor.actor;

import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.gfx.SceneRenderer;
import com.nornetor.d.gfx.ValueNode;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.PathNode;

public class PickupEntity extends PathNode
{
  private final float invScale;

  public PickupEntity(SceneRenderer renderer, int kind, int group, Camera view)
  {
    super(renderer, kind, group);
    addFlags(131072);
    onResize(
      0,
      PixelUtil.setChannel(0xff888888, 0, 64));
    BoundingBox2 b = new BoundingBox2();
    view.fillViewport(b);
    setEntry(b);
    // The copy constructor carries this over, so copies keep the scale of the camera that built
    // the original.
    invScale = 1.0f / view.getViewportHeight();
  }

  public PickupEntity(PickupEntity copy)
  {
    super(copy);
    invScale = copy.invScale;
  }

  @Override
  public Object copy()
  {
    return new PickupEntity(this);
  }

  @Override
  public Object getLevelSet()
  {
    return new SpriteState(null, new BoundingBox2(getBounds()));
  }

  /**
   * Child order is fixed: onAction treats child 2, the one given flag 32 in word 2, as the star
   * and child 1 as the rays.
   */
  @Override
  protected SceneNode createRect()
  {
    SceneRenderer    renderer = (SceneRenderer)getModel();
    SceneNode frames = renderer.createDefault(3);
    ValueNode mask = renderer.createRoundRect(578);
    mask.addFlagsAt(2, 32);
    frames.setChild(2, mask);
    mask = renderer.createRoundRect(578);
    frames.setChild(0, mask);
    mask = renderer.createRoundRect(578);
    frames.setChild(1, mask);
    return frames;
  }

  /**
   * Only minY and maxY are scaled. For a 160x90 activation and viewport height 480, the star's Y
   * factor is 160 / 90 / 480, about 0.0037, while the rays' factor is 160 * 0.5625 / 90 = 1, so a
   * 16:9 box leaves the rays unchanged.
   */
  @Override
  protected void onAction(BoundingBox activation)
  {
    SceneNode star = getCurrentFrame().getChild(2);
    SceneNode rays = getCurrentFrame().getChild(1);
    BoundingBox b = BoundingBox.obtain();
    float width = activation.getWidth();
    float height = activation.getHeight();
    float scaleX = invScale * width / height;
    float scaleY = width * 0.5625f / height;
    b.set(activation);
    b.minY *= scaleX;
    b.maxY *= scaleX;
    star.setBounds(b);
    b.set(activation);
    b.minY *= scaleY;
    b.maxY *= scaleY;
    rays.setBounds(b);
    // b comes from BoundingBox's pool, which is cleared here, so b is not used after this point.
    BoundingBox.clearPool();
  }
}
