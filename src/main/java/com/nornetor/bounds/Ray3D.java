/*
 * A 3D ray stored as an origin and a direction, with transforms that treat the two differently.
 * The origin is moved as a point (addVector with 1), while the direction goes through addVector
 * with 0.
 */
package com.nornetor.bounds;

import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.stack.TransformUniformScale;
import com.nornetor.d.q.vecmath.Vector3;

public class Ray3D
{
  /**
   * Shared static scratch vector used by every instance's transform methods.
   */
  private static final Vector3 tmp = new Vector3();

  /**
   * Line origin
   */
  public float x, y, z;
  /**
   * The direction
   */
  public float dx, dy, dz;

  public void set (float x, float y, float z, float dx, float dy,
      float dz)
  {
    this.x = x;
    this.y = y;
    this.z = z;
    this.dx = dx;
    this.dy = dy;
    this.dz = dz;
  }

  public void copyFrom (Ray3D v)
  {
    x = v.x;
    y = v.y;
    z = v.z;
    dx = v.dx;
    dy = v.dy;
    dz = v.dz;
  }

  public final void setOrigin (Vector3 vec)
  {
    x = vec.x;
    y = vec.y;
    z = vec.z;
  }

  public final void getOrigin (Vector3 vec)
  {
    vec.set(x, y, z);
  }

  public final void setDirection (Vector3 vec)
  {
    dx = vec.x;
    dy = vec.y;
    dz = vec.z;
  }

  public final void getDirection (Vector3 vec)
  {
    vec.set(dx, dy, dz);
  }

  /**
   * Writes the unit direction into v3 and leaves dx, dy, dz unchanged. When the squared length is
   * within 1e-6 of 1, it returns that squared value and skips the square root.
   */
  public final float normalizeDirection(Vector3 v3)
  {
    float result = dx * dx + dy * dy + dz * dz;
    if (Math.abs(result - 1) < 0.000001f)
    {
      v3.set(dx, dy, dz);
    }
    else
    {
      result = (float) Math.sqrt (result);
      float magInv = 1f / result;
      v3.set(dx * magInv, dy * magInv, dz * magInv);
    }
    return result;
  }

  public void pointAt (Vector3 result, float t)
  {
    result.x = x + dx * t;
    result.y = y + dy * t;
    result.z = z + dz * t;
  }

  public void transform (Transform m3)
  {
    transformOrigin (m3);
    transformDirection (m3);
  }

  public void transformOrigin (Transform m3)
  {
    tmp.set (x, y, z);
    m3.addVector (tmp, 1);
    x = tmp.x;
    y = tmp.y;
    z = tmp.z;
  }

  public void transformDirection (Transform m3)
  {
    tmp.set (dx, dy, dz);
    m3.addVector (tmp, 0);
    dx = tmp.x;
    dy = tmp.y;
    dz = tmp.z;
  }

  /**
   * Removes the translation first and then divides by the single scale factor. The direction is
   * only scaled.
   */
  public void toLocal (TransformUniformScale m3)
  {
    float scale = 1f / m3.getScaleX ();
    m3.getVector (tmp);
    x = (x - tmp.x) * scale;
    y = (y - tmp.y) * scale;
    z = (z - tmp.z) * scale;
    dx *= scale;
    dy *= scale;
    dz *= scale;
  }
}
