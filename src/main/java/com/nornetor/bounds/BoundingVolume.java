/*
 * Defines the base type for bounding shapes. Subclasses override the hooks for growing (addPoint,
 * include), measuring, projecting and transforming, and many base versions return zero, false or
 * null. The overlap test in distance projects both volumes onto each volume's separation axes
 * through GeometryUtil.computeSeparation. A subclass therefore supplies getSeparationVector,
 * getPointCount, getDimension and project together. The static copy helpers build on copy and
 * copyFrom.
 */
package com.nornetor.bounds;

import com.nornetor.d.listeners.Copyable;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;

public abstract class BoundingVolume implements Projectable, Copyable {
  /**
   * Shared by every instance: distance keeps the first call's axis here while the second
   * computeSeparation call overwrites result.
   */
  private static final Vector3 scratch = new Vector3();

  //-----------------------------------------------
  public static BoundingVolume copyOf(BoundingVolume b) {
    return b == null ? null : (BoundingVolume) b.copy();
  }

  //-----------------------------------------------
  public static BoundingVolume copyInto(BoundingVolume b, BoundingVolume dest) {
    // A null source gives null even when dest is given; a non-null dest is refilled in place
    // instead of allocating a new copy.
    BoundingVolume result;
    if (b == null) {
      result = null;
    } else if (dest == null) {
      result = (BoundingVolume) b.copy();
    } else {
      dest.copyFrom(b);
      result = dest;
    }
    return result;
  }

  //-----------------------------------------
  public final void addVector(Vector3 v) {
    addPoint(v.x, v.y, v.z);
  }

  //----------------------------------------
  public void copyFrom(BoundingVolume b) {
  }

  //----------------------------------------
  public final void includeAll(BoundingVolume[] b) {
    for (int i = 0; i < b.length; i++) {
      include(b[i]);
    }
  }

  //-------------------------------------------------
  public void include(BoundingVolume b) {
  }

  //-------------------------------------------------
  public final void addVertices(short[] indexBuffer, float[] vertexBuffer,
                                int from, int to, int components, int stride) {
    int index = 0;
    float z = 0;
    for (int j = from; j < to; j++) {
      // Without an index buffer, vertices are read in order from 'from' up to 'to'. The stride is
      // counted in floats, so index 2 with stride 3 reads from offset 6.
      index = indexBuffer == null ? j : (int) indexBuffer[j];
      index *= stride;
      float x = vertexBuffer[index];
      float y = vertexBuffer[index + 1];
      // With fewer than three components z stays 0, so 2D vertex data yields points on the z = 0
      // plane.
      if (components >= 3) {
        z = vertexBuffer[index + 2];
      }
      addPoint(x, y, z);
    }
  }

  //-------------------------------------------------
  public void addPoint(float x, float y, float z) {
  }

  //----------------------------------------
  public abstract void transform(Transform t);

  //-------------------------------------------------------
  public abstract void fillBounds(BoundingSphere b);

  //-------------------------------------------
  public boolean intersects(BoundingVolume b) {
    return false;
  }

  //-------------------------------------------
  public float[] getSeparationVector(BoundingVolume b) {
    return null;
  }

  //-------------------------------------------
  public abstract void translate(float x, float y, float z);

  //-------------------------------------------
  public float getWidth() {
    return 0;
  }

  //-------------------------------------------
  public float getHeight() {
    return 0;
  }

  //-------------------------------------------
  public float getDepth() {
    return 0;
  }

  //-------------------------------------------
  public void begin() {
  }

  //-------------------------------------------------
  @Override
  public void project(float ax, float ay, float az, float[] range) {
  }

  //-------------------------------------------
  protected abstract int getDimension();

  //--------------------------------------------------
  public float distance(BoundingVolume b, Vector3 result) {
    float r1;
    // computeSeparation returns 0 as soon as one axis separates the projections, and otherwise the
    // smallest overlap. With zero axes it returns Float.MAX_VALUE.
    float r0 = GeometryUtil.computeSeparation(this,
      getSeparationVector(b), getPointCount(), getDimension(),
      b, result);
    if (r0 > 0) {
      float r2;
      if (result != null) {
        // Saved because the next call writes its own axis into result.
        scratch.set(result);
      }
      // Runs the same test on b's axes; the result is nonzero only if neither side finds a
      // separating axis.
      r1 = GeometryUtil.computeSeparation(b, b.getSeparationVector(this),
        b.getPointCount(), b.getDimension(), this, result);
      if (r1 > 0) {
        // The smaller overlap wins and its axis is put back into result; on a tie b's axis is
        // kept. Example: overlaps 0.5 here and 2 on b's axes give 0.5 with this volume's axis.
        if (r0 < r1) {
          r2 = r0;
          if (result != null) {
            result.set(scratch);
          }
        } else {
          r2 = r1;
        }
        return r2;
      }
    }
    // Reached when either side found a separating axis.
    return 0;
  }

  //-------------------------------------------
  public float getMeasure() {
    return 0;
  }

  //-----------------------------------------------
  public int getPointCount() {
    return 0;
  }

  //-----------------------------------------------
  public boolean randomPoint(Vector3 v) {
    return false;
  }

  //---------------------------------
  public void interpolate(BoundingVolume b0, BoundingBox oldBounds,
                          BoundingBox newBounds) {
  }

  //----------------------------------------
  public BoundingVolume transformedCopy(Transform t) {
    return null;
  }

  //----------------------------------------
  public boolean isEmpty() {
    return false;
  }

  //---------------------------------
  public void release() {
  }
}
