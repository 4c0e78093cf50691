/*
 * Pairs a shape with its bounding box and a second box for the view. apply moves the shape and its
 * box by a Transform, while applyView shifts the second box and normalizes it by a view size.
 */
package com.nornetor.actor;

import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.Shape2D;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.listeners.Copyable;

public class TransformHolder implements Copyable
{
  private final Shape2D origin;
  private final float sizeX;
  private final float sizeY;
  private final float sizeZ;
  private final BoundingBox2  transform;
  private final BoundingBox2  inverse;
  private boolean dirty;

  public TransformHolder(Shape2D shape, float sizeX, float sizeY, float sizeZ)
  {
    origin = shape;
    this.sizeX = sizeX;
    this.sizeY = sizeY;
    this.sizeZ = sizeZ;
    transform = new BoundingBox2();
    // begin then include makes the box the shape's bounds, and inverse starts as a separate copy
    // of it.
    transform.begin();
    transform.include(shape);
    inverse = new BoundingBox2(transform);
  }

  protected TransformHolder(TransformHolder copy)
  {
    origin = (Shape2D)copy.origin.copy();
    this.sizeX = copy.sizeX;
    this.sizeY = copy.sizeY;
    this.sizeZ = copy.sizeZ;
    transform = BoundingBox2.copyOf(copy.transform);
    inverse = BoundingBox2.copyOf(copy.inverse);
    dirty = copy.dirty;
  }

  @Override
  public Object copy()
  {
    return new TransformHolder(this);
  }

  public final Shape2D getOrigin()
  {
    return origin;
  }

  public final BoundingBox2 getTransform()
  {
    return transform;
  }

  public static void appendTransforms(BoundingBox2 bounds, TransformHolder[] list)
  {
    for (int ii = 0; ii < list.length; ii++)
    {
      bounds.includeBox(list[ii].getTransform());
    }
  }

  protected final void applyView(
    float viewWidth, float viewHeight,
    float offsetX, float offsetY)
  {
    // inverse is shifted by the offset, then divided by the view size, so a view-wide box becomes
    // width 1: with viewWidth 400, a width of 200 becomes 0.5. A zero view size gives infinity.
    inverse.translate(offsetX, offsetY, 0);
    inverse.scale(1 / viewWidth, 1 / viewHeight);
    dirty = true;
  }

  /**
   * Only the origin and the transform box follow t, and origin's detail is reset to 0 afterward;
   * inverse is not moved and is flipped on axis 0 only when t sets component 0.
   */
  public void apply(Transform t)
  {
    origin.transform(t);
    origin.setDetail(0);
    transform.transform(t);
    if (t.isComponentSet(0))
    {
      inverse.flip(0);
    }
  }
}
