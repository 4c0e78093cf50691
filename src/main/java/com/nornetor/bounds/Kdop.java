/*
 * Models a convex volume as the intersection of a fixed number of planes. Copies duplicate each
 * Plane, and translations and transforms are passed to every plane. A sphere test compares the
 * center's signed distance to each plane with the radius. Subclasses reach planes by index through
 * getPlane, and getNormals gathers chosen normals into a flat axis array for the separation test.
 */
package com.nornetor.bounds;

import com.nornetor.d.log.Logger;
import com.nornetor.d.q.stack.Transform;

public class Kdop extends Shape3D {
  private Plane[] planes;

  //------------------------------------------
  public Kdop(int edgeCount) {
    planes = new Plane[edgeCount];
    for (int i = 0; i < edgeCount; i++) {
      planes[i] = new Plane();
    }
  }

  //------------------------------------------
  Kdop(Kdop b) {
    planes = new Plane[b.planes.length];
    for (int i = 0; i < planes.length; i++) {
      // Each plane is copied, so the two volumes never share Plane objects.
      planes[i] = (Plane) b.planes[i].copy();
    }
  }

  //------------------------------------------
  @Override
  public Object copy() {
    return new Kdop(this);
  }

  //------------------------------------------
  public void copyPlanes(Kdop b) {
    // With equal counts the planes are overwritten in place, keeping this object's Plane
    // instances.
    if (planes.length == b.planes.length) {
      for (int i = 0; i < planes.length; i++) {
        planes[i].copyFrom(b.planes[i]);
      }
    } else {
      super.copyFrom(b);
    }
  }

  //---------------------------------
  @Override
  public void translate(float x, float y, float z) {
    for (int i = 0; i < planes.length; i++) {
      planes[i].translate(x, y, z);
    }
  }

  //--------------------------------------------------------
  // Tests a sphere against all planes: 0 = outside, 1 = touching,
  // 2 = fully inside.
  //
  @Override
  public final int containmentType(float ox, float oy, float oz, float sr) {
    int result = 2;
    for (int i = 0; i < planes.length; i++) {
      Plane p = planes[i];
      // Signed distance of the center; D at or beyond the radius ends the loop. Example: normal
      // (0, 0, 1), d 0, center z 2 and radius 1 give D 2, so 0.
      float D = p.nx * ox + p.ny * oy + p.nz * oz + p.d;
      if (D >= sr) {
        result = 0;
        break;
      } else if (D > -sr) {
        result = 1;
      }
    }
    return result;
  }

  //------------------------------------------------
  @Override
  public void transform(Transform t) {
    Plane.transformAll(planes, t);
  }

  //-------------------------------------------------
  @Override
  public void fillBounds(BoundingSphere b) {
    Logger.unimplemented("KDOPF", "setSphereBounding");
  }

  //------------------------------------------------
  public final Plane getPlane(int index) {
    return planes[index];
  }

  //------------------------------------------------
  public float[] getNormals(int[] permutation, float[] result) {
    int pIndex = 0;
    // Writes three floats per listed plane, so result needs 3 × permutation.length entries.
    for (int i = 0; i < permutation.length; i++) {
      Plane p = getPlane(permutation[i]);
      result[pIndex++] = p.nx;
      result[pIndex++] = p.ny;
      result[pIndex++] = p.nz;
    }
    return result;
  }

  //------------------------------------------------
}
