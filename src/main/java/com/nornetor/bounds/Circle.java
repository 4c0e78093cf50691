/*
 * Implements a 2D circle bounding volume held as a center and a radius, with pooled instances for
 * temporary copies. It projects onto an axis as an interval around the center's dot product. It
 * supplies one separation axis, pointing from its center toward the nearest point of the other
 * shape. It rebuilds its geometry when a layout moves from one BoundingBox to another. getCenter
 * and getSeparationVector return the same static array, so each result is overwritten by the next
 * call to either.
 */
package com.nornetor.bounds;

import com.nornetor.math.MathUtil;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector2;
import com.nornetor.d.q.vecmath.Vector3;

public class Circle extends Shape2D {
  private static final Vector3 tempVector = new Vector3();
  /**
   * Shared scratch storage for all circles; a returned array must be used before the next call
   * that fills it.
   */
  private static final float[] tempArray = new float[2];
  private static final ObjectPool pool = new ObjectPool(8);
  public float centerX;
  public float centerY;
  public float radius;
  //---------------------------------
  static {
    // Fills the pool's first eight slots with Circle objects up front, then resets the count so
    // later obtain calls reuse them.
    for (int i = 0; i < 8; i++) {
      obtain();
    }
    for (int i = 0; i < 8; i++) {
      recycle();
    }
  }
  //---------------------------------
  public Circle() {
    super();
  }
  //---------------------------------
  public Circle(float centerX, float centerY, float radius) {
    super();
    set(centerX, centerY, radius);
  }
  //---------------------------------
  public Circle(Circle b) {
    super();
    copyFrom(b);
  }
  //---------------------------------
  @Override
  public Object copy() {
    return new Circle(this);
  }
  //---------------------------------
  public void copyFrom(Circle other) {
    centerX = other.centerX;
    centerY = other.centerY;
    radius = other.radius;
  }
  //---------------------------------
  public void set(float centerX, float centerY, float radius) {
    this.centerX = centerX;
    this.centerY = centerY;
    this.radius = radius;
  }
  //--------------------------------------
  @Override
  public final void copyFrom(BoundingVolume b) {
    if (b instanceof Circle) {
      copyFrom((Circle) b);
    } else {
      super.copyFrom(b);
    }
  }
  //---------------------------------
  @Override
  public float getWidth() {
    return radius * 2;
  }
  //---------------------------------
  @Override
  public float getHeight() {
    return radius * 2;
  }
  //---------------------------------
  @Override
  public void translate(float x, float y, float z) {
    centerX += x;
    centerY += y;
  }
  //---------------------------------
  @Override
  public void transform(Transform t) {
    // reset gives flags, and 0 leaves the circle unchanged. The center is passed at z = 0, and
    // only when bit 2 is set is the radius multiplied by the z scale.
    int vf = t.reset();
    if (vf != 0) {
      Vector3 v = tempVector;
      v.x = centerX;
      v.y = centerY;
      v.z = 0;
      t.addVector(v, 1);
      centerX = v.x;
      centerY = v.y;
      if ((vf & 2) != 0) {
        radius *= t.getScaleZ();
      }
    }
  }
  //---------------------------------
  @Override
  public final float getArea() {
    return 3.1415927F * radius * radius;
  }
  //---------------------------------
  @Override
  public float[] getCenter() {
    float[] out = tempArray;
    out[0] = centerX;
    out[1] = centerY;
    return out;
  }
  //---------------------------------
  @Override
  public float[] getSeparationVector(BoundingVolume b) {
    Shape2D s2 = (Shape2D) b;
    float[] p = s2.getCenter();
    // findNearestPoint gives a point index, which is doubled to reach its x in the flat array. For
    // a circle the stride is 1, so the other circle's center is used and the axis runs between the
    // two centers after normalizing.
    int i = PointArrays.findNearestPoint(p, 0, s2.getStride(), centerX, centerY) * 2;
    float[] result = tempArray;
    result[0] = p[i + 0] - centerX;
    result[1] = p[i + 1] - centerY;
    Vector2.normalize(result);
    return result;
  }
  //---------------------------------
  @Override
  public final void interpolate(BoundingVolume bb0, BoundingBox oldBounds,
    BoundingBox newBounds) {
    Circle other = (Circle) bb0;
    // Positions are mapped relative to the box minima. Example: old minX 0 and width 10, new minX
    // 5 and width 20, center 3 gives 5 + 2 × 3 = 11. The radius is scaled by the x factor.
    float xScale = newBounds.getWidth() / oldBounds.getWidth();
    float yScale = newBounds.getHeight() / oldBounds.getHeight();
    centerX = newBounds.minX + xScale * (other.centerX - oldBounds.minX);
    centerY = newBounds.minY + yScale * (other.centerY - oldBounds.minY);
    radius = xScale * other.radius;
  }
  //----------------------------------------
  @Override
  public void draw(BoundingBox2 b) {
    b.includeCircle(centerX, centerY, radius);
  }
  //--------------------------------------------
  @Override
  public void fillBounds(BoundingSphere b) {
    b.centerX = centerX;
    b.centerY = centerY;
    b.centerZ = 0;
    b.radius = radius;
  }
  //----------------------------------------
  @Override
  public void project(float ax, float ay, float az, float[] result) {
    projectOnAxis(centerX, centerY, radius, ax, ay, result);
  }
  //----------------------------------------
  public static void projectOnAxis(float cx, float cy, float r, float ax,
    float ay, float[] result) {
    // For a unit axis the ends are center·axis ± radius; e.g. center (2, 0), radius 1 and axis (1,
    // 0) give [1, 3]. The compare keeps result[0] as the smaller end.
    float x = ax * r;
    float y = ay * r;
    float right = (cx + x) * ax + (cy + y) * ay;
    float left = (cx - x) * ax + (cy - y) * ay;
    if (right < left) {
      result[0] = right;
      result[1] = left;
    } else {
      result[0] = left;
      result[1] = right;
    }
  }
  //------------------------------------------------
  @Override
  public boolean randomPoint(Vector3 result) {
    // The angle is uniform over a full turn in radians.
    float a = MathUtil.randomFloat() * 6.2831855F;
    // Folding the sum of two uniform values spreads the points evenly over the disc's area.
    float d = MathUtil.randomFloat();
    d += MathUtil.randomFloat();
    if (d > 1) {
      d = 2 - d;
    }
    result.x = d * (float) Math.cos(a);
    result.y = d * (float) Math.sin(a);
    result.z = 0;
    return true;
  }
  //----------------------------------------
  public static Circle obtain() {
    // The pool returns null for a slot never filled; putBack then stores the new Circle in that
    // slot so the next cycle reuses it.
    Circle c = (Circle) pool.acquire();
    if (c == null) {
      c = (Circle) pool.putBack(new Circle());
    }
    return c;
  }
  //----------------------------------------
  public static void recycle() {
    // Pops the newest slot, whichever circle it holds, so obtain and recycle must pair up in stack
    // order.
    pool.pop();
  }
  //---------------------------------
  @Override
  public void release() {
    // Frees the newest pooled slot, not necessarily this instance.
    recycle();
  }
  //----------------------------------------
  @Override
  public BoundingVolume transformedCopy(Transform t) {
    // Returns a pooled circle, so it should be paired with release.
    Circle c = obtain();
    c.copyFrom(this);
    c.transform(t);
    return c;
  }
  //---------------------------------
  @Override
  public int getStride() {
    return 1;
  }
  //------------------------------------------
  @Override
  public int getPointCount() {
    return 1;
  }
  //----------------------------------------
}
