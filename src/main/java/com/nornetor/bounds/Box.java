/*
 * Represents a six-plane box whose eight corners are intersections of three planes. Projection
 * onto an axis and filling a BoundingBox both walk these corners with a pooled Vector3.
 */
package com.nornetor.bounds;

import com.nornetor.d.q.vecmath.Vector3;

public abstract class Box extends Kdop {
  /**
   * Each triple takes one plane from each of the pairs 4/5, 0/1 and 2/3, so the eight triples give
   * the eight corners.
   */
  private static final int[][] faceCorners = {{4, 0, 2}, {4, 1, 2},
    {4, 0, 3}, {4, 1, 3}, {5, 0, 2}, {5, 1, 2}, {5, 0, 3}, {5, 1, 3}};
//--------------------------------
  public Box() {
    super(6);
  }
//--------------------------------
  public Box(Box b) {
    super(b);
  }
  //---------------------------------------
  protected void fillFace(int index, Vector3 result) {
    int[] i = faceCorners[index];
    Plane.intersectThreePlanes(getPlane(i[0]), getPlane(i[1]),
      getPlane(i[2]), result);
  }

  //---------------------------------------
  @Override
  public void project(float ax, float ay, float az, float[] result) {
    // The range starts inverted so the first corner sets both ends.
    result[0] = Float.MAX_VALUE;
    result[1] = -Float.MAX_VALUE;
    int fc = getVertexCount();
    Vector3 v = Vector3.obtain();
    for (int i = 0; i < fc; i++) {
      fillFace(i, v);
      GeometryUtil.extendRange(result, v.x * ax + v.y * ay + v.z * az);
    }
    Vector3.release();
  }

  //------------------------------------------------
  public void drawFaces(BoundingBox b) {
    b.begin();
    int fc = getVertexCount();
    Vector3 v = Vector3.obtain();
    for (int i = 0; i < fc; i++) {
      fillFace(i, v);
      b.addVector(v);
    }
    Vector3.release();
  }

  //-------------------------------------------------
  protected final int getVertexCount() {
    return 8;
  }

  //-------------------------------------------------
}
