/*
 * An integer rectangle whose right and bottom edges are inclusive, so the last column is x + width
 * - 1. It supports union, overlap cropping, box-to-box interpolation and pooled temporaries. Float
 * inputs to translate, transform and interpolate are truncated to int.
 */
package com.nornetor.bounds;

import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.log.Logger;

public class Rect2D extends Shape2D implements HasAspectRatio
{
  private static ObjectPool pool = new ObjectPool(8);
  public int x, y, width, height;

  public Rect2D()
  {
    reset();
  }

  Rect2D(Rect2D bv)
  {
    copyFrom(bv);
  }

  @Override
  public Object copy()
  {
    return new Rect2D(this);
  }

  public void set(int x, int y, int w, int h)
  {
    this.x = x;
    this.y = y;
    width = w;
    height = h;
  }

  @Override
  public final void copyFrom(BoundingVolume x)
  {
    if (x instanceof Rect2D)
      copyFrom((Rect2D) x);
    else
      super.copyFrom(x);
  }

  public void copyFrom(Rect2D b1)
  {
    x = b1.x;
    y = b1.y;
    width = b1.width;
    height = b1.height;
  }

  @Override
  public float getWidth()
  {
    return width;
  }

  @Override
  public float getHeight()
  {
    return height;
  }

  public int getRight()
  {
    return x + width - 1;
  }

  public int getBottom()
  {
    return y + height - 1;
  }

  public int getMaxX()
  {
    return x + width - 1;
  }

  public int getMaxY()
  {
    return y + height - 1;
  }

  public void reset()
  {
    x = y = width = height = 0;
  }

  /**
   * Takes inclusive bounds and grows the rectangle only where they go past the current edges. The
   * old right and bottom are read before x and y move. For example, (2,2,3,3) united with
   * (0,0,5,5) first becomes width 5 at x 0, then width 6.
   */
  public void union(int x, int y, int right, int bottom)
  {
    int oldx = this.x, oldy = this.y, oldr = this.getRight(), oldb = this.getBottom();

    if (x < oldx)
    {
      width += (oldx - x);
      this.x = x;
    }
    if (y < oldy)
    {
      height += (oldy - y);
      this.y = y;
    }
    if (right > oldr)
      width += (right - oldr);
    if (bottom > oldb)
      height += (bottom - oldb);
  }

  /**
   * Turns a size into inclusive bounds, so w 3 at x 1 reaches 3.
   */
  public void unionSized(int x, int y, int w, int h)
  {
    union(x, y, w + x - 1, h + y - 1);
  }

  @Override
  public void draw(BoundingBox2 b3)
  {
    b3.includeCoords(x, y, getMaxX(), getMaxY());
  }

  @Override
  public void fillBounds(BoundingSphere sphere)
  {
    // width / 2 and height / 2 use int division, so width 5 gives a half-width of 2.
    int size = width;
    float x1 = size / 2;
    float y1 = height / 2;
    sphere.centerX = x + x1;
    sphere.centerY = y + y1;
    sphere.centerZ = 0;
    sphere.radius = (float) Math.sqrt(x1 * x1 + y1 * y1);
  }

  /**
   * Overlap test on inclusive ranges. With crop, this rectangle is cut to the overlap: (0,0,4,4)
   * against (2,2,4,4) becomes (2,2,2,2). Nothing changes when they do not overlap.
   */
  public boolean intersect(Rect2D b, boolean crop)
  {
    int x2 = getMaxX(), y2 = getMaxY();
    int w2 = b.getMaxX(), h2 = b.getMaxY();
    if (b.x <= x2 && x <= w2 && b.y <= y2 && y <= h2)
    {
      if (crop)
      {
        x = x >= b.x ? x : b.x;
        y = y >= b.y ? y : b.y;
        width = x2 < w2 ? x2 - x + 1 : w2 - x + 1;
        height = y2 < h2 ? y2 - y + 1 : h2 - y + 1;
      }
      return true;
    }
    return false;
  }

  public boolean intersect(Rect2D b1)
  {
    return intersect(b1, true);
  }

  /**
   * Goes through intersect(Rect2D) with cropping on, so a hit also shrinks this rectangle.
   */
  @Override
  public boolean intersects(BoundingVolume g)
  {
    if (g instanceof Rect2D)
    {
      return intersect((Rect2D) g);
    }
    else
    {
      Logger.unimplemented("Rect2D", "intersect");
      return false;
    }
  }

  @Override
  public void translate(float x, float y, float z)
  {
    this.x += (int) x;
    this.y += (int) y;
  }
  
  /**
   * Adds only components 0 and 1 of the transform, truncated to int.
   */
  @Override
  public void transform(Transform m3)
  {
    x += (int) m3.getComponent(0);
    y += (int) m3.getComponent(1);
  }

  public boolean equalsRect(int x, int y, int width, int height)
  {
    return this.x == x && this.y == y && this.width == width && this.height == height;
  }

  @Override
  public final float getArea()
  {
    return width * height;
  }

  /**
   * Maps the source's position from box r1 into box r2 and scales its size by the width and height
   * ratios, truncating each result.
   */
  @Override
  public final void interpolate(BoundingVolume src, BoundingBox r1, BoundingBox r2)
  {
    Rect2D b = (Rect2D) src;
    float scaleX = r2.getWidth() / r1.getWidth();
    float scaleY = r2.getHeight() / r1.getHeight();
    x = (int) (r2.minX + (b.x - r1.minX) * scaleX);
    y = (int) (r2.minY + (b.y - r1.minY) * scaleY);
    width = (int) (b.width * scaleX);
    height = (int) (b.height * scaleY);
  }

  @Override
  public void project(float dx, float dy, float dz, float[] result)
  {
    Logger.unimplemented("Rect2D", "project");
  }

  @Override
  public float[] getCenter()
  {
    Logger.unimplemented("Rect2D", "getVertices");
    return null;
  }

  @Override
  public final float getAspectRatio()
  {
    // A zero height gives Infinity or NaN under float division, not an exception.
    return ((float) width) / ((float) height);
  }

  @Override
  public final float getInverseAspectRatio()
  {
    return ((float) height) / ((float) width);
  }

  /**
   * Creates a new rectangle only when acquire returns null, and passes it through putBack.
   */
  public static Rect2D obtain()
  {
    Rect2D result = (Rect2D) pool.acquire();
    if (result == null)
      result = (Rect2D) pool.putBack(new Rect2D());
    return result;
  }

  public static void releaseAll()
  {
    pool.pop();
  }

  /**
   * Pops the static pool through releaseAll; it does not single out this instance.
   */
  @Override
  public void release()
  {
    releaseAll();
  }

  @Override
  public BoundingVolume transformedCopy(Transform m4)
  {
    Rect2D result = obtain();
    result.copyFrom((BoundingVolume) this);
    result.transform(m4);
    return result;
  }

  @Override
  public int getStride()
  {
    return 4;
  }

  @Override
  public int getPointCount()
  {
    return 4;
  }
}
