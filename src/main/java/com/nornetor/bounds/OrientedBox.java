/*
 * Builds a six-plane box from slope values and two distances along z, and can narrow it by
 * rotating its side planes. It takes part in overlap tests with five plane normals as axes.
 * Temporary instances come from a stack-ordered pool, and transformedCopy copies the planes into a
 * pooled box before transforming it. Its bounding sphere is made by collecting the eight corners
 * into a pooled BoundingBox first.
 */
package com.nornetor.bounds;

import com.nornetor.math.MathUtil;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.stack.Transform;

public class OrientedBox extends Box {
  private static int nextIndex;
  /**
   * Plane 4 is left out because setOrientation gives planes 4 and 5 opposite normals, and the
   * overlap on an axis equals that on its negation.
   */
  private static final int[] axisIndices = {0, 1, 2, 3, 5};
  private static float[][] axisBuffers;
  private static final ObjectPool pool = new ObjectPool(8);

  static {
    // Two buffers, each holding five normals of three floats.
    axisBuffers = new float[2][axisIndices.length * 3];
  }

  //-----------------------------------------------------
  Matrix4 transform = new Matrix4();

  //-----------------------------------------------------
  public OrientedBox() {
    super();
  }

  //--------------------------------------------
  OrientedBox(OrientedBox b) {
    super(b);
  }

  //------------------------------------------
  @Override
  public Object copy() {
    return new OrientedBox(this);
  }

  //---------------------------------------------------------------
  // Sets the four side planes from the two slope values and the two
  // end planes (4 and 5) from the two distances along z.
  //
  public void setOrientation(float direction, float elevation,
                             float topRadius, float distance) {
    // q1 and q2 scale the normals to unit length; e.g. direction 1 gives q1 = √2 and a plane 0
    // normal of (−0.707, 0, 0.707). The four side planes pass through the origin.
    float A2 = direction * direction;
    float q1 = (float) Math.sqrt(1 + A2);
    float q2 = (float) Math.sqrt(A2 + elevation * elevation);
    float nx = -(direction * (1 / q1));
    float ny = -direction / q2;
    float nz = elevation / q2;
    getPlane(0).set(nx, 0, 1 / q1, 0);
    getPlane(1).set(-nx, 0, 1 / q1, 0);
    getPlane(2).set(0, ny, nz, 0);
    getPlane(3).set(0, -ny, nz, 0);
    getPlane(4).set(0, 0, 1, -topRadius * -1);
    getPlane(5).set(0, 0, -1, distance * -1);
  }

  //--------------------------------------------
  // Rotates the side planes inward so that they cover only the given
  // fraction of the current angular range.
  //
  public void trimTo(BoundingBox2 texBounds) {
    if (texBounds.minX >= 0 || texBounds.maxX < 1) {
      // Each side's rotation is its trimmed fraction of the summed angular extent; e.g. a width of
      // 1.2 and minX 0.25 give −0.3 for plane 0.
      float width = leftExtent() + rightExtent();
      transform.setSRT(-texBounds.minX * width, 0, 1, 0);
      getPlane(0).transform(transform);
      transform.setSRT((1 - texBounds.maxX) * width, 0, 1, 0);
      getPlane(1).transform(transform);
    }
    if (texBounds.minY >= 0 || texBounds.maxY < 1) {
      float height = bottomExtent() + topExtent();
      transform.setSRT((1 - texBounds.maxY) * height, 1, 0, 0);
      getPlane(2).transform(transform);
      transform.setSRT(-texBounds.minY * height, 1, 0, 0);
      getPlane(3).transform(transform);
    }
  }

  //--------------------------------------------
  private float leftExtent() {
    // For plane 0 as set by setOrientation this is acos(direction / q1).
    return (float) MathUtil.acos(-getPlane(0).nx);
  }

  private float rightExtent() {
    return (float) MathUtil.acos(getPlane(1).nx);
  }

  private float bottomExtent() {
    return (float) MathUtil.acos(-getPlane(2).ny);
  }

  private float topExtent() {
    return (float) MathUtil.acos(getPlane(3).ny);
  }

  //--------------------------------------------------
  @Override
  public void fillBounds(BoundingSphere b) {
    // The pooled box is cleared right after use, so it must not be kept.
    BoundingBox bb = BoundingBox.obtain();
    drawFaces(bb);
    b.setFromBox(bb);
    BoundingBox.clearPool();
  }

  //---------------------------------------------------------
  // Alternates between two buffers so that two results can be held at once.
  //
  @Override
  public float[] getSeparationVector(BoundingVolume b) {
    float[] buf = axisBuffers[nextIndex++];
    if (nextIndex == axisBuffers.length) {
      nextIndex = 0;
    }
    getNormals(axisIndices, buf);
    return buf;
  }

  //-----------------------------------------------------------------
  @Override
  public int getPointCount() {
    // Five axes, so computeSeparation reads 5 × 3 = 15 floats from each buffer.
    return axisIndices.length;
  }

  //---------------------------------------
  public static OrientedBox obtain() {
    OrientedBox c = (OrientedBox) pool.acquire();
    if (c == null) {
      c = (OrientedBox) pool.putBack(new OrientedBox());
    }
    return c;
  }

  //----------------------------------------
  public static void recycle() {
    pool.pop();
  }

  //---------------------------------
  @Override
  public void release() {
    recycle();
  }

  //----------------------------------------
  @Override
  public BoundingVolume transformedCopy(Transform t) {
    // Pooled, so it should be paired with release.
    OrientedBox a = obtain();
    a.copyPlanes(this);
    a.transform(t);
    return a;
  }

  //-----------------------------------------------------
}
