/*
 * Marks 3D volumes: separation axes are read as three floats each, and the default sphere
 * containment test reports through Logger.unimplemented and returns 0.
 */
package com.nornetor.bounds;

import com.nornetor.d.log.Logger;

public abstract class Shape3D extends BoundingVolume {
  public Shape3D() {

  }

  //-------------------------------------
  @Override
  protected final int getDimension() {
    return 3;
  }

  //-------------------------------------
  public int containmentType(float cx, float cy, float cz, float r) {
    Logger.unimplemented("GeometricShape3D", "getContainmentType");
    return 0;
  }

  //---------------------------------------
}
