/*
 * Sprite definition that keeps an animated style handle in step with its block, plus a label,
 * index, priority and flags that the copy constructor carries over.
 */
package com.nornetor.actor;

import com.nornetor.d.game.SpriteNode;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.shape.ShapeNode;

public class SpriteState extends SpriteNode
{
  /** a label for this entity */
  public String         label;
  public int                index       = -1;
  public float              priority    = Float.NEGATIVE_INFINITY;
  public int                flags;
  private AnimatedSprite     handle;

  /** Copy constructor */
  public SpriteState(SpriteState other)
  {
    super(other);
    // The handle reference is shared, not cloned, so both states point at the same AnimatedSprite.
    handle = other.handle;
    label = other.label;
    index = other.index;
    priority = other.priority;
    flags = other.flags;
  }

  public SpriteState(DecorStyle block, String label, BoundingBox2 b,
    Transform q)
  {
    super(block, q, copyOrCreateShape(b));
    this.label = label;
  }

  public SpriteState(DecorStyle block, BoundingBox2 b)
  {
    this(block, null, b, null);
  }

  public SpriteState()
  {
    this(null, null);
  }

  @Override
  public Object copy()
  {
    return new SpriteState(this);
  }

  /**
   * Each layer change resets the handle: a null block clears it, and any other block must be a
   * DecorStyle and supplies its style.
   */
  @Override
  public void setLayer(ShapeNode block)
  {
    super.setLayer(block);
    if(block == null)
    {
      setHandle((AnimatedSprite)null);
    }
    else
    {
      setHandle(((DecorStyle)block).getStyle());
    }
  }

  public final DecorStyle getBlock()
  {
    return (DecorStyle)getSprite();
  }

  public void setHandle(AnimatedSprite h)
  {
    handle = h;
  }

  public final AnimatedSprite getHandle()
  {
    return handle;
  }
}
